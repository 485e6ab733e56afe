/*
 * Builds list rows for reading categories from a list the caller supplies. Each new row is
 * inflated from read_category_row, and its child views are kept in a ViewHolder tag so recycled
 * rows skip findViewById. A row shows the category name with its first letter upper-cased and
 * binds its image through ImageManager.
 */
package com.tormevex.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.ReadCategory;

import java.util.List;

public class ReadCategoryAdapter extends ArrayAdapter<ReadCategory> {
	List<ReadCategory> items;

	public ReadCategoryAdapter(Context context, List<ReadCategory> items) {
		// The superclass gets no list; getCount and getItem read items directly, so that list is
		// the only data source.
		super(context, 0);
		this.items = items;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View convertView = mInflater.inflate(R.layout.read_category_row, parent, false);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView mainimage;
		TextView label1;
		TextView label2;
		View bgPanel;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ReadCategory getItem(int position) {

		// A position out of range returns null instead of throwing.
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.bgPanel = convertView.findViewById(R.id.bgpanel);

				convertView.setTag(holder);
			}
		}
		ReadCategory topic = getItem(position);
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			String title = topic.getCategory();
			String t = title;
			// Names of length 0 or 1 stay as they are; "travel" becomes "Travel".
			if (title.length() > 1) {
				t = Character.toUpperCase(title.charAt(0)) + title.substring(1);
			}
			holder.title.setText(t);

			// The image is bound only when the row layout has a mainimage view.
			if (holder.mainimage != null) {
				ImageManager.bindImage(holder.mainimage, topic.getImgUrl());
			}
		}

		return convertView;
	}
}
