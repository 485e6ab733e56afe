/*
 * Adapts a caller-supplied list of ListenMenu entries to a ListView. It keeps its own reference to
 * that list rather than using ArrayAdapter's internal storage, so counts, lookups and replacement
 * all go through the items field. getView inflates a row only when none is recycled and caches the
 * title and image views in a ViewHolder stored as the row's tag. It then fills those views from
 * the entry at that position. addAll replaces the contents and notifies observers, while clear
 * empties the list without notifying.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.ListenMenu;

import java.util.List;

public class ListenAdapter<T> extends ArrayAdapter<ListenMenu> {
	private List<ListenMenu> items;

	public ListenAdapter(Context context, List<ListenMenu> items) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout; the
		// superclass's own storage stays empty.
		super(context, 0);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null for an out-of-range position instead of throwing, so callers may pass
	 * header-shifted indexes such as -1.
	 */
	public ListenMenu getItem(int position) {
		ListenMenu item = null;
		if (position >= 0 && position < getCount()) {
			return items.get(position);
		}
		return item;
	}

	public View createView(int position, ViewGroup parent) {
		ListenMenu menu = items.get(position);
		View convertView = LayoutInflater.from(getContext()).inflate(R.layout.listen_cet,
				parent, false);
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Entries with a null category get type 0 and others type 1; out-of-range positions get
		// -1.
		if (position >= 0 && position < getCount()) {
			ListenMenu lm = items.get(position);
			if (lm.getCategory() == null)
				return 0;
			return 1;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void addAll(List<ListenMenu> ls) {
		// Clearing first makes this a replace rather than an append; if ls is the same object as
		// items, the list ends up empty.
		items.clear();
		items.addAll(ls);

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListenMenu news = getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				convertView.setTag(holder);
			}
		}

		if (null != convertView) {
			// A recycled row is expected to carry the ViewHolder set above as its tag.
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			if (mHolder.title != null)
				mHolder.title.setText(news.getMenuName());
			
			if (null != mHolder.mainimage) {
				// An empty or null image URL clears the image, so a recycled row never keeps a
				// previous entry's picture.
				if (!TextUtils.isEmpty(news.getImgUrl())) {
					ImageManager.bindCircleImage(mHolder.mainimage, news.getImgUrl(), 20);
				} else {
					mHolder.mainimage.setImageDrawable(null);
				}

			}
		}

		return convertView;
	}

	@Override
	public void clear() {
		items.clear();
	}

	class ViewHolder {
		TextView title;
		ImageView mainimage;
	}
}
