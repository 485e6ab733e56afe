/*
 * Adapts a list of category items to a ListView with two row kinds: items with a null category use
 * a header layout, and the rest use a regular row layout. The adapter keeps its own list reference
 * instead of ArrayAdapter's storage, so getCount, getItem and addAll all work on that list.
 * getView binds the title and an optional circular image. Only rows that have a category open the
 * article list for that item's code.
 */
package com.galriro.xnodu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;

import java.util.List;

public class GaokaoCategoryAdapter<T> extends ArrayAdapter<GaokaoCategoryItem> {
	private List<GaokaoCategoryItem> items;

	public GaokaoCategoryAdapter(Context context, List<GaokaoCategoryItem> list) {
		// Resource id 0 and no list are passed to ArrayAdapter, since every read goes through
		// items.
		super(context, 0);

		this.items = list;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GaokaoCategoryItem getItem(int position) {
		if (position >= 0 && position < this.getCount()) {
			return items.get(position);
		}
		return null;
	}

	public View createView(int position, ViewGroup parent) {
		View convertView = null;
		GaokaoCategoryItem item = items.get(position);

		if (item.getCategory() == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.gaokao_category_head__row, parent, false);
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.gaokao_category_row, parent, false);
		}
		return convertView;
	}

	/**
	 * Type 0 is a header, 1 a regular row and -1 an out-of-range position. With getViewTypeCount
	 * returning 2, the ListView hands back only a recycled view of the same type, so header and
	 * row layouts are not mixed.
	 */
	@Override
	public int getItemViewType(int position) {
		int t = -1;
		if (position >= 0 && position < this.getCount()) {
			GaokaoCategoryItem item = items.get(position);
			if (item.getCategory() == null) {
				return 0;
			} else {
				return 1;
			}
		}
		return t;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Replaces rather than appends: the list is cleared first, so each refresh shows only the new
	 * items.
	 */
	public void addAll(List<GaokaoCategoryItem> newses) {
		this.items.clear();
		this.items.addAll(newses);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final GaokaoCategoryItem news = getItem(position);

		View view = convertView;
		if (view == null) {
			view = this.createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (view != null) {
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.mainimage = (ImageView) view
						.findViewById(R.id.mainimage);
				view.setTag(holder);
			}
		}

		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// Title and image views are looked up by id in whichever layout was inflated, so
			// either may be null, and each is bound only if present.
			if (holder.title != null) {

				holder.title.setText(news.getTitle());
				holder.title.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(news.getCategory())) {
							ForwardHelper.toSimpleCategoryActicleActivity(
									(Activity) getContext(),
									news.getCode(), news.getTitle());
						}
					}
				});
			}

			if (holder.mainimage != null) {
				if (!TextUtils.isEmpty(news.getPrefaceImgUrl())) {
					ImageManager.bindCircleImage(holder.mainimage,
							news.getPrefaceImgUrl(), 0);
				} else {
					// Cleared when there is no URL, so a recycled row does not keep the previous
					// item's image.
					holder.mainimage.setImageDrawable(null);
				}
			}

		}
		return view;
	}

	class ViewHolder {
		TextView title;// title
		View topSeparator;// top placeholder
		ImageView mainimage;// image
	}

	@Override
	public void clear() {
		items.clear();
	}
}
