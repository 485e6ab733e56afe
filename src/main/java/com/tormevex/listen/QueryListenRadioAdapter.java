/*
 * Turns search-result articles into rows for a ListView, keeping the rows in the list given to the
 * constructor instead of ArrayAdapter's own storage. getCount and getItem read that list, and
 * addAll replaces its contents and notifies the view. getView inflates a row layout only when no
 * recycled view is given and caches its subviews in a ViewHolder stored as the view's tag. On
 * every call it then binds the title, duration text, type name and image.
 */
package com.tormevex.listen;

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
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class QueryListenRadioAdapter extends ArrayAdapter<ListenActicle>{
	private List<ListenActicle> items;
	
	public QueryListenRadioAdapter(Context context, List<ListenActicle> items) {
		// The resource id 0 is never used for inflating, because getView inflates its row through
		// createView.
		super(context, 0);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public ListenActicle getItem(int position) {
		// Out-of-range positions give null; with three items, position 3 or -1 returns null.
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}
	
	public void addAll(List<ListenActicle> lms) {
		// Clearing first makes this a replace, not an append: passing two articles after five
		// leaves two rows.
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}
	
	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.listen_query_listen_row, parent, false);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (position >= 0 && position < getCount()) {
			type = 1;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListenActicle news = (ListenActicle) getItem(position);
		// The holder is built once per inflated view and kept in its tag, so a recycled row skips
		// the findViewById lookups.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				// The shared typeface is set only when the view is created, since a recycled view
				// keeps it.
				Typeface typeFace = ETApplication.getTypeFace();
				if(typeFace != null){
					if(holder.subtitle != null)
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}
				holder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);

				convertView.setTag(holder);
			}
		}
		
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(holder.title != null){
				holder.title.setText(news.getTitle());
		}
			
		if(holder.subtitle != null)
			holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
		
		if(holder.category != null){
			holder.category.setText(news.getTypeName());
		}
		
		// The last argument is 4 dp converted to pixels for the current screen density.
		if(holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl()))
			ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(), 4));

		}
		return convertView;
	}
	
	/**
	 * getView fills only mainimage, title, subtitle and category.
	 */
	class ViewHolder{
		View topSeparator;
		ImageView mainimage;
		TextView title;
		TextView subtitle;
		TextView category;
		TextView dateText;
		TextView numText;
		TextView downloadProgress;
		ImageView downloadBtn;
		ImageView readedIcon;
	}

	
}
