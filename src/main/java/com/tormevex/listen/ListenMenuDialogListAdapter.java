/*
 * Binds listen articles to rows of the menu popup list and highlights the row of the article given
 * at construction. Items live in the adapter's own list rather than in ArrayAdapter's storage, so
 * getCount, getItem and addAll all work on that list. getView creates each row once with a
 * ViewHolder, then rebinds the title, duration and highlight on every call.
 */
package com.tormevex.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class ListenMenuDialogListAdapter extends ArrayAdapter<ListenActicle> {
	/**
	 * List supplied by the caller; addAll changes it in place.
	 */
	private List<ListenActicle> items;
	private ListenActicle listenActicle;
	
	public ListenMenuDialogListAdapter(Context context,List<ListenActicle> items,ListenActicle listenActicle) {
		// Resource id 0 and no array are passed because row inflation happens in createView
		// instead of in ArrayAdapter.
		super(context, 0);
		this.items = items;
		this.listenActicle = listenActicle;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null instead of throwing for an out-of-range position, which the dialog's click
	 * handler relies on.
	 */
	public ListenActicle getItem(int position) {
		return position >= 0 && position < getCount() ? items.get(position)
				: null;
	}

	/**
	 * Replaces the contents: the list is cleared first, so calling this twice with the same list
	 * leaves one copy.
	 */
	public void addAll(List<ListenActicle> lms) {
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mainimage;
		TextView title;
		TextView subtitle;
		ImageView icon; 
	}

	/**
	 * Both branches inflate the same row layout; the branch only follows the view-type split by
	 * menu id.
	 */
	public View createView(int position, ViewGroup parent) {
		ListenActicle lm = items.get(position);
		View convertView;
		if(lm.getMenuId() == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
			convertView = layoutInflater.inflate(R.layout.listen_menu_dialog_list_row, parent,false);
		}
		else
		{
			LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
			convertView = layoutInflater.inflate(R.layout.listen_menu_dialog_list_row,parent,false);
		}
		return convertView;
	}

	// 这里的type与getItemViewType的返回值相关
	public int getItemViewType(int position) {
		// Type 0 is for articles with no menu id and 1 for the rest, with -1 outside the range;
		// these must stay in line with the count of 2 below.
		if (position >= 0 && position < getCount()) {
			ListenActicle lm = items.get(position);
			return lm.getMenuId() == null ? 0 : 1;
		}
		return -1;
	}

	// 返回多少种类型，这里也要与getItemViewType关联起来
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListenActicle news = getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				// Applies the app-wide typeface when one is set; the subtitle may be missing from
				// the layout, so it is checked first.
				Typeface typeFace = ETApplication.getTypeFace();
				if(typeFace!=null)
				{
					if(holder.subtitle!=null)
					{
						holder.subtitle.setTypeface(typeFace,Typeface.NORMAL);
					}
					holder.title.setTypeface(typeFace,Typeface.NORMAL);
				}
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
		}
		if (convertView != null) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder.subtitle != null) {
				// The subtitle shows the article's duration, formatted by TimeUtil.
				holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
			}
			if(holder.title != null){
				holder.title.setText(news.getTitle());
				// Colour and icon are reset on every bind, so a recycled row that was highlighted
				// does not keep its highlight.
				holder.title.setTextColor(0xff6d6d6d);
				holder.icon.setVisibility(View.GONE);
			}
			if(listenActicle != null){
				Long listenId = listenActicle.getId();
				Long nId = news.getId();
				// A matching id marks the current article with a green title and a visible icon.
				if(listenId!=null && listenId.equals(nId))
				{
					holder.title.setTextColor(0xff30c50f);
					holder.icon.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

}
