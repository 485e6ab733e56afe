/*
 * Supplies rows for the category list from the caller's list instead of ArrayAdapter's own
 * storage: count and item lookup read that list, so changes the activity makes to it appear after
 * notifyDataSetChanged. getView inflates a row only when no recycled view is given, keeps its
 * child views in a ViewHolder tag, and rebinds title, image and topic count on every call.
 */
package com.tormevex.quanzi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

import java.util.List;

public class TopicCategoryAdapter extends ArrayAdapter<TopicCategory> {

	private List<TopicCategory> items;
 
	public TopicCategoryAdapter(Context context,List<TopicCategory> items) {
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Out-of-range positions give null, so callers can pass header-shifted positions such as -1
	 * safely to this lookup.
	 */
	@Override
	public TopicCategory getItem(int position) {
		return (position < 0 || position >= getCount()) ? null : items
				.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(
				R.layout.quanzi_topic_category_row, parent, false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A holder is built only for freshly inflated rows; recycled rows reuse the one in their
		// tag.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.numText = (TextView) convertView
						.findViewById(R.id.numText);
				convertView.setTag(holder);
			}
		}
		TopicCategory topic = getItem(position);

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String title = topic.getTitle();

			holder.title.setText(title);
			if (holder.mainimage != null ) {
				if(!TextUtils.isEmpty(topic.getImgUrl())){
					// Loads the image as a circle, passing 20dp converted to pixels for this
					// screen.
					ImageManager.bindCircleImage(holder.mainimage, topic.getImgUrl(),DensityUtil.dip2px(getContext(), 20));
				}else{
					// Clearing is needed on recycled rows, otherwise the image of the row shown
					// earlier would remain.
					holder.mainimage.setImageDrawable(null);
				}
			}
			if(holder.numText!=null){
				// Shows the count with a fixed suffix meaning topics, e.g. 12 becomes "12个话题".
				holder.numText.setText(topic.getTopicNum()+"个话题");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView mainimage;

		TextView numText;
		TextView label1;
		TextView label2;
	}
}
