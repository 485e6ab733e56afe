/*
 * Turns the daily radio articles into rows that carry a download button. The rows live in the list
 * passed to the constructor, which getCount, getItem and addAll all use. getView reuses recycled
 * views through a ViewHolder tag and, for each article, binds its text, its image and the state of
 * its download button. A click on the button starts DownloadUtils.download and notifies the
 * adapter, so getView runs again and asks ListenDataMan whether the article is now among the
 * downloads, hiding the button if so.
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
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.List;

public class RadioIndexAdapter extends ArrayAdapter<ListenActicle>{
	private List<ListenActicle> items;
	
	public RadioIndexAdapter(Context context, List<ListenActicle> items) {
		super(context, 0);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public ListenActicle getItem(int position) {
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}
	
	public void addAll(List<ListenActicle> lms) {
		// Replaces the rows: the list is cleared before the new articles are added, then the view
		// is told to redraw.
		items.clear();
		items.addAll(lms);
		notifyDataSetChanged();
	}
	
	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(R.layout.listen_radio_index_row, parent, false);
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (position >= 0 && position < getCount()) {
			ListenActicle news = (ListenActicle) items.get(position);
			type = 1;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListenActicle news = (ListenActicle) getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			// Subviews are looked up once here and kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView != null) {
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				Typeface typeFace = ETApplication.getTypeFace();
				if(typeFace != null){
					if(holder.subtitle != null)
						holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
					holder.title.setTypeface(typeFace, Typeface.NORMAL);
				}
				holder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);
				holder.downloadimage = (ImageView)convertView.findViewById(R.id.downloadimage);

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
		
		// An empty URL clears the image, so a recycled row does not keep the picture of the
		// article it showed before.
		if(holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl()))
			ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
		else if(holder.mainimage != null)
			holder.mainimage.setImageDrawable(null);
		
		if(holder.downloadimage != null){
			// A new listener is set on each bind so the click acts on this row's article, not on
			// the one the recycled view last showed.
			holder.downloadimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadUtils.download(news, getContext());
					// Redrawing makes getView call containDownloadListen again, which hides the
					// button once the article is among the downloads.
					RadioIndexAdapter.this.notifyDataSetChanged();
				}
			});
			boolean isContain = ListenDataMan.getListenDataMan().containDownloadListen(news);
			if(isContain){
				holder.downloadimage.setVisibility(View.GONE);
			}else{
				holder.downloadimage.setVisibility(View.VISIBLE);
			}
		}

		}
		return convertView;
	}
	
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
		/**
		 * Unlike the search adapter's holder, this one also keeps the download button; getView
		 * fills only that one and the image, title, subtitle and category.
		 */
		ImageView downloadimage;
	}

	
}
