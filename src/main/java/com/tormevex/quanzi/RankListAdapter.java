/*
 * Adapts the externally owned list of Rank entries for a ListView, bypassing ArrayAdapter's own
 * storage. Count and lookup read the supplied list directly. Each row shows the rank number, taken
 * from the row position, together with photo, home, name and score. Inflated rows are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.tormevex.quanzi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;

import java.util.List;

public class RankListAdapter extends ArrayAdapter<Rank> {
	/**
	 * Owned and mutated by the caller; this adapter only reads it, so the caller must call
	 * notifyDataSetChanged after each change.
	 */
	private List<Rank> items;

	interface FriendRefreshListener {
		public void refreshFriends();
	}

	public RankListAdapter(Context context, List<Rank> items, ListView mListView) {
		// No resource and no list are passed to the superclass, so its internal list stays empty;
		// every count and lookup goes through the overrides below.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Rank getItem(int position) {
		// Out-of-range positions give null instead of throwing, e.g. -1 when a list header is
		// tapped.
		return position >= 0 && position < getCount() ? items.get(position):null;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		View convertView = layoutInflater.inflate(
				R.layout.quanzi_rank_user_row, parent, false);
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Out-of-range positions report -1, the adapter constant for views that must not be
		// recycled.
		return position >= 0 && position < getCount() ? 1:-1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		TextView title;
		ImageView mainimage;
		TextView subtitle;
		TextView orderText;
		TextView scores;
		View topSeparator;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView expects an in-range position; msg is used below without a null check.
		final Rank msg = getItem(position);

		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.orderText = (TextView) convertView
						.findViewById(R.id.orderText);
				holder.scores = (TextView) convertView.findViewById(R.id.scores);
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			{
				// Fields with empty text are cleared, so a recycled row does not keep the previous
				// user's photo, home or name.
				if (holder.mainimage != null && !TextUtils.isEmpty(msg.getPhotoUrl())) {
					// The circular photo is requested at 80 dp converted to pixels for the current
					// screen density.
					ImageManager.bindCircleImage(holder.mainimage, msg.getPhotoUrl(), DensityUtil.dip2px(getContext(), 80));
				} else if (holder.mainimage != null) {
					holder.mainimage.setImageDrawable(null);
				}
				if (!TextUtils.isEmpty(msg.getHome())) {
					holder.subtitle.setText(msg.getHome());
				} else {
					holder.subtitle.setText("");
				}
				if (!TextUtils.isEmpty(msg.getName())) {
					holder.title.setText(msg.getName());
				} else {
					holder.title.setText("");
				}
			}

			if (holder.orderText != null) {
				// The displayed rank is the list position plus one, so position 0 shows "1"; the
				// rows must already be in rank order.
				holder.orderText.setText(String.valueOf(position+1));
			}

			if (holder.scores != null) {
				holder.scores.setText(msg.getScores()+"分");
			}
		}

		return convertView;
	}
}
