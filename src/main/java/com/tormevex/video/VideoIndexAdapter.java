/*
 * Adapter for the video index list: each row shows a category name and a horizontal strip of
 * article tiles with images. Rows are inflated once and reused through a ViewHolder kept as the
 * view's tag. Tapping a tile wraps the article in a NativeResponse and stores its video ad in
 * VideoTransitionCache under the landing page. It then opens TTVideoActivity with that same
 * landing page.
 */
package com.tormevex.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeCategory;
import com.tormevex.sdk.nativeads.NativeResponse;

import java.util.List;

public class VideoIndexAdapter<T> extends ArrayAdapter<BaikeCategory> {

	/**
	 * The same list object given to ArrayAdapter, so clearing and refilling it in addBooks changes
	 * what getCount and getItem return.
	 */
	List<BaikeCategory> items;

	public VideoIndexAdapter(Context context, List<BaikeCategory> objects) {
		super(context, 0, objects);
		this.items = objects;
	}

	public View createView(int position, ViewGroup parent) {

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		View convertView = layoutInflater.inflate(
				R.layout.video_index_list_row, parent, false);
		return convertView;
	}
	@SuppressLint("NewApi")
    public void setOverScrollMode(HorizontalScrollView hs){
        hs.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A holder is attached only to freshly inflated rows; a recycled convertView already
			// carries one from its first use.
			convertView = createView(position, parent);

			ViewHolder holder = new ViewHolder();

			if (convertView != null) {

				holder.title = (TextView) convertView.findViewById(R.id.title);

				holder.bookContainer = (LinearLayout) convertView
						.findViewById(R.id.bookContainer);
				holder.moreBtn = convertView.findViewById(R.id.item);
				HorizontalScrollView hs = (HorizontalScrollView) convertView
						.findViewById(R.id.horizon_listview);
				hs.setHorizontalScrollBarEnabled(false);
				setOverScrollMode(hs);

				convertView.setTag(holder);
			}
		}

		BaikeCategory category = getItem(position);
		if (convertView != null) {

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.title.setText(category.showType());

			initalBook(holder.bookContainer, category);
			
			holder.moreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}

	private void initalBook(LinearLayout bookContainer, BaikeCategory category) {
		if (category != null) {
			// Clearing is needed because a reused row's container still holds the previous
			// category's tiles.
			bookContainer.removeAllViews();
			List<BaikeActicle> books = category.getBaikeIds();

			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			int i = 0;
			for (final BaikeActicle baike : books) {
				View itemView = layoutInflater.inflate(
						R.layout.video_index_list_item_row, bookContainer,
						false);

				TextView title = (TextView) itemView.findViewById(R.id.title);

				String titleStr = baike.getTitle();

				title.setText(titleStr);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView
						.getLayoutParams();
				// Margins are in pixels: 3 on the left and right, none on top and bottom.
				layoutParams.setMargins(3, 0, 3, 0);
				itemView.setLayoutParams(layoutParams);

				bookContainer.addView(itemView);

				ImageView mainImage = (ImageView) itemView
						.findViewById(R.id.mainimage);

				ImageManager.bindImage(mainImage, baike.getImgUrl());

				if (itemView != null) {

					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NativeResponse nr = new NativeResponse(
									new VideoActicle(baike.getLandpage(), baike
											.getImgUrl(), baike.getTitle(),
											baike.getId(), baike.getUserName()));
							
							// The ad is cached before the activity starts, under the same landpage
							// string passed to openVideo.
							VideoTransitionCache.getVideoTransitionCache().put(baike.getLandpage(), nr.getVideoAd());
		 					TTVideoActivity.openVideo(  getContext(),baike.getLandpage());
						}
					});
				}

				// The strip stops at four tiles: i becomes 1, 2, 3 after the first three tiles,
				// and the fourth tile is added before i < 3 fails and the loop breaks.
				if (i < 3) {
					i++;
				} else {
					break;
				}
			}
		}
	}

	class ViewHolder {
		ImageView mainimage;

		TextView title;

		TextView label1;
		TextView label2;

		View moreBtn;

		LinearLayout bookContainer;

	}

	/**
	 * Replaces all items; on null the list is cleared.
	 */
	public void addBooks(List<BaikeCategory> newses) {
		items.clear();
		if (newses != null) {
			items.addAll(newses);
		}
		notifyDataSetChanged();
	}
}
