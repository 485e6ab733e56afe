/*
 * Renders category index entries as two kinds of rows. An entry with no category is a header, and
 * any other entry is a simple row that can also show a second entry held in its right field. The
 * list given to the constructor is used directly for count and lookup in place of ArrayAdapter's
 * own storage, and addAll replaces its contents. Tapping a category row's title, or its right
 * title, opens the category activity for that title.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.List;

public class ListenCategoryAdapter<T> extends ArrayAdapter<ListenCategoryItem> {

	private List<ListenCategoryItem> items;

	/**
	 * Passes 0 as the resource id because createView inflates its own layouts. The list is held by
	 * reference, so the caller and the adapter share it.
	 */
	public ListenCategoryAdapter(Context c, List<ListenCategoryItem> items) {
		super(c, 0);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public ListenCategoryItem getItem(int position) {
		if(position<0||position>=getCount()) return null;
		return items.get(position);
	}

	public View createView(int p, ViewGroup parent) {
		ListenCategoryItem lm = items.get(p);
		View v;
		// This uses the same null-category test as getItemViewType, so a recycled view always has
		// the layout for its row type.
		if (lm.getCategory() == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.listen_head_category_row, parent,
					false);
		} else {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.listen_file_category_simple_row,
					parent, false);
		}
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		// Returns -1 outside the list, 0 for header entries and 1 for the rest, which fits
		// getViewTypeCount's 2.
		if(position<0||position>=getCount()) return  type;
		ListenCategoryItem lm = items.get(position);
		if(lm.getCategory()==null)type = 0;
		else type = 1;
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	};
	
	public void addAll(List<ListenCategoryItem> lms) {
		// Clearing first leaves the list holding exactly lms afterwards.
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}

	public View getView(final int pos, View v, ViewGroup g) {
		final ListenCategoryItem news = getItem(pos);

		// A fresh view gets a new holder, and recycled views reuse the holder in their tag. The
		// header layout may lack title2, so each field is null-checked below.
		if (v == null) {
			v = createView(pos, g);
			ViewHolder holder = new ViewHolder();
			if (v != null) {
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.title2 = (TextView) v.findViewById(R.id.title2);
				v.setTag(holder);
			}
		}
		if (v != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder.title != null) {
				holder.title.setText(news.getTitle());
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String title = news.getTitle();
						// Headers have no category, so tapping a header's title does nothing.
						if(!TextUtils.isEmpty(news.getCategory())){
							ListenForwardHelper.toListenCategoryActivity(
								(Activity) getContext(), title);
						}
					}
				});
			}
			if (holder.title2 != null&&news.right!=null) {
				holder.title2.setText(news.right.getTitle());
				holder.title2.setVisibility(View.VISIBLE);
				holder.title2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String title = news.right.getTitle();
						ListenForwardHelper.toListenCategoryActivity(
								(Activity) getContext(), title);
					}
				});
			}else if(holder.title2!=null){
				holder.title2.setVisibility(View.GONE);
				holder.title2.setOnClickListener(null);
			}
		}
		return v;
	}

	/**
	 * This does not call notifyDataSetChanged, so callers must refresh the list themselves.
	 */
	public void clear() {
		items.clear();
	}

	class ViewHolder {
		TextView title;
		TextView title2;
		View topSeparator;
	}
}
