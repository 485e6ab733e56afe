/*
 * Binds favorite articles to rows of the read_favor_item_row layout. It reads them from a list
 * supplied by the caller instead of ArrayAdapter's own storage, so getCount and getItem follow
 * whatever that list holds. getView inflates a row only when no recycled view is given and caches
 * its subviews in a ViewHolder stored as the view tag. It then fills title, subtitle, date,
 * category and image from the article.
 */
package com.tormevex.read;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ReadActicle;

import java.util.List;

public class ReadFavorListAdapter extends ArrayAdapter<ReadActicle> {
	private List<ReadActicle> items;

    /**
     * The ArrayAdapter is built with no layout resource and no data because rows are inflated by
     * createView and the items come from the given list.
     */
    public ReadFavorListAdapter(Context context,
            List<ReadActicle> items, ListView listView) {
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ReadActicle getItem(int position) {
		// Out-of-range positions give null instead of throwing, e.g. position 5 when the list
		// holds 5 items.
		return position >= 0 && position < getCount() ? items.get(position)
				: null;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.read_favor_item_row,
				parent, false);
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows in range report type 1 and anything else reports -1, the value AdapterView treats
		// as an ignored type whose views are not recycled. Type 1 is valid only because
		// getViewTypeCount returns 2.
		return position >= 0 && position < getCount() ? 1 : -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ReadActicle news = getItem(position);
		if (convertView == null) {
			// Typefaces and holder lookups are done only here, once per inflated row, so recycled
			// rows keep them.
			convertView = createView(position, parent);

			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);

                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace,
                            Typeface.NORMAL);
                }

				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);


                holder.dateText = (TextView) convertView
                        .findViewById(R.id.dateText);

				holder.downloadProgress = (TextView) convertView
						.findViewById(R.id.downloadProgress);

                holder.category = (TextView) convertView
                        .findViewById(R.id.category);

				convertView.setTag(holder);
			}
		}

		if (convertView != null) {

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.subtitle != null) {
				holder.subtitle.setText(news.getSubtitle());
			}
			if (holder.title != null) {
				holder.title.setText(news.getTitle());
			}
			if (holder.dateText != null) {
				holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
			}
            if (holder.category != null) {
                holder.category.setText(news.getChannelLabel());
            }
			if (holder.mainimage != null) {
				// With an empty URL the image is cleared, so a recycled row does not keep the
				// previous article's picture.
				if(!TextUtils.isEmpty(news.getImgUrl())) {
					ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
				} else {
					holder.mainimage.setImageDrawable(null);
				}
			}
		}

		return convertView;
	}

	/**
	 * Subview cache for one row. A field stays null when its id is missing from the layout, which
	 * is why binding checks each one.
	 */
	class ViewHolder {
		TextView subtitle;
		TextView title;
		ImageView readedIcon;
		ImageView mainimage;
		View topSeparator;
        TextView dateText;

		TextView category;
		TextView downloadProgress;
	}

}
