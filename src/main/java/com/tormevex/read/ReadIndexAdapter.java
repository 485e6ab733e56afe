/*
 * Supplies article rows built from the read_index_row layout, using a list passed in by the caller
 * as its data in place of ArrayAdapter's own storage. addAll swaps the list contents and notifies
 * the list. getView reuses recycled rows through a ViewHolder tag and fills title, subtitle,
 * category and image for the article at that position.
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
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.ReadActicle;

import java.util.List;

public class ReadIndexAdapter extends ArrayAdapter<ReadActicle> {
    private List<ReadActicle> items;

    public ReadIndexAdapter(Context context,
                            List<ReadActicle> items) {
        // No layout id or data goes to ArrayAdapter; count, items and row views are all overridden
        // below.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        // Returns null for positions outside the list, e.g. -1 or getCount().
        return position >= 0 && position < getCount() ? items.get(position)
                : null;
    }

    /**
     * Overloads rather than replaces ArrayAdapter.addAll. A List argument picks this version,
     * which clears the shared list first, so the call replaces the rows. The argument must not be
     * null, since ArrayList.addAll throws on null.
     */
    public void addAll(List<ReadActicle> articles){
        items.clear();
        items.addAll(articles);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        ReadActicle acticle = items.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.read_index_row,
                parent, false);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // In-range rows are type 1; others return -1, which AdapterView treats as ignored and does
        // not recycle. A count of 2 keeps type 1 within range.
        int ret = -1;
        if (position >= 0 && position < getCount()) {
            ReadActicle acticle = items.get(position);
            ret = 1;

        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ReadActicle news = getItem(position);
        if (convertView == null) {
            // Lookups and the Robot typeface run only for a freshly inflated row; recycled rows
            // already carry them in the tag.
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.subtitle);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.category = (TextView) convertView
                        .findViewById(R.id.category);

                Typeface typeFace = ETApplication.getRobotTypeFace();
                if (typeFace != null) {
                    if(holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace,
                            Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            if (holder.subtitle != null) {
                holder.subtitle.setText(news.getSubtitle());
            }
            if (holder.category != null) {
                holder.category.setText(news.getChannelLabel());
            }
            if (holder.mainimage != null) {
                // With no image URL the recycled image view is cleared.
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
     * Holds the subviews of one row. Fields not found in the layout stay null and are skipped when
     * binding.
     */
    class ViewHolder {
        ImageView readedIcon;
        ImageView mainimage;
        ImageView downloadBtn;
        View topSeparator;

        TextView subtitle;
        TextView title;
        TextView category;
        TextView dateText;
        TextView numText;
        TextView downloadProgress;
    }


}
