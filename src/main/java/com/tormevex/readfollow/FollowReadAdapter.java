/*
 * Lists follow-read sentences and marks one of them as playing. selectPlay records the row in
 * playMap and playIndex, starts the row's audio download through FollowReadDownloadMgr, scrolls to
 * the row and refreshes the list. getView then colors the playing row and shows its operate bar.
 * playNext and playPrev wrap around the ends. Tapping a row or its play button toggles playback,
 * while the record button and the follow count stop playback and open the detail screen.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowReadAdapter extends ArrayAdapter<FollowRead> {

	class ViewHolder {
		public View	topSeparator;
		public TextView content, cnContent;
		public TextView followReadNumText;
		public ImageView recordBtn, playBtn;
		public TextView orderText;
		public View operateBar;
	}

	/**
	 * Backs the adapter directly; the superclass gets no list, so getCount and getItem read this
	 * one.
	 */
	private List<FollowRead> items;
	private ListView mListView;
	/**
	 * Holds at most one entry, the playing row, because selectPlay clears it first; empty means
	 * nothing is playing.
	 */
	private Map<Integer, Boolean> playMap = new HashMap<Integer, Boolean>();
	/**
	 * Kept after stopPlay, so restartPlay replays the same row.
	 */
	private int playIndex = 0;
	
    private View lastOperateBar;
	public FollowReadAdapter(Context context, List<FollowRead> list, ListView listView) {
		super(context, 0);
		items = list;
		mListView = listView;
	}

	public int getCount() {
		return items.size();
	}
	
	public int getPlayIndex(){
		return playIndex;
	}

	/**
	 * Returns null for any position outside 0 to count-1.
	 */
	public FollowRead getItem(int position) {
		if (position >= 0 && position < getCount()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView  = layoutInflater.inflate(R.layout.followread_row, parent, false);
		return convertView;
	}

	/**
	 * Valid rows are type 1, which fits in the range 0 to 1 set by getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		if (position >= 0 && position < getCount()) {
			return 1;
		} else {
			return -1;
		}
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FollowRead msg = getItem(position);
		// The holder is built only for a freshly inflated row; recycled rows reuse the one in
		// their tag.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.cnContent = (TextView) convertView.findViewById(R.id.cnContent);
				holder.recordBtn = (ImageView) convertView.findViewById(R.id.recordBtn);
				holder.playBtn = (ImageView) convertView.findViewById(R.id.playBtn);
				holder.followReadNumText= (TextView) convertView.findViewById(R.id.followReadNumText);
				holder.orderText = (TextView) convertView.findViewById(R.id.orderText);
				holder.operateBar = convertView.findViewById(R.id.operateBar);
				FontUtils.populateRobotLight(holder.content);
			    FontUtils.populateRobotLight(holder.cnContent);
				convertView.setTag(holder);
			}
		}

		if (convertView != null) {

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Skipped when the content is empty, so a recycled row keeps the text it showed
			// before.
			if (!TextUtils.isEmpty(msg.getContent())) {
				holder.content.setText(msg.getContent());
			}

			if (!TextUtils.isEmpty(msg.getContent())) {
				holder.cnContent.setText(msg.getCnContent());
			}

			// Listeners are bound again on every bind so they capture this row's position and
			// item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isPlaying(position)){
						selectPlay(position);
					}else {
						stopPlay();
					}
				}
			});
			
			holder.playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isPlaying(position)){
						selectPlay(position);
					}else {
						stopPlay();
					}
				}
			});
			
			holder.recordBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is stopped before the detail screen opens, so the two don't play at
					// once.
					FollowReadDataMan.getDataMan().stop();
					FollowReadDetailActivity.open(msg, getContext());
				}
			});
			
			holder.followReadNumText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FollowReadDataMan.getDataMan().stop();
					FollowReadDetailActivity.open(msg, getContext());
				}
			});
			
			

			boolean isPlay = isPlaying(position);
			if(isPlay){
				holder.content.setTextColor(0xFF01A7F1);
				holder.cnContent.setTextColor(0xFF01A7F1);
				holder.playBtn.setImageResource(R.drawable.readfollow_followplaybtn);
				holder.operateBar.setVisibility(View.VISIBLE);
			} else {
				holder.content.setTextColor(0xFF191919);
				holder.cnContent.setTextColor(0xFF808080);
				holder.playBtn.setImageResource(R.drawable.readfollow_followpausebtn);
				holder.operateBar.setVisibility(View.GONE);
			}
			
			// A null or zero count still shows the label, as "0人跟读".
			if ((msg.getCommentNum() != null && msg.getCommentNum() > 0)) {
				holder.followReadNumText.setVisibility(View.VISIBLE);
				holder.followReadNumText.setText(msg.getCommentNum()+"人跟读");
			} else {
				holder.followReadNumText.setVisibility(View.VISIBLE);
				holder.followReadNumText.setText("0人跟读");
			}
			
			
			if (holder.orderText != null) {
				// Order numbers are 1-based.
				holder.orderText.setText(String.valueOf(position + 1));
			}

		}

		return convertView;
	}
	
	/**
	 * Wraps around: with 5 items at index 4, the next call selects 0, and selectPlay sets
	 * playIndex to 0.
	 */
	public void playNext(){
		if(playIndex < items.size() - 1){
			playIndex++;	
			selectPlay(playIndex);
		} else {
			selectPlay(0);
		}
	}

	
	/**
	 * From index 0 this selects the last item; on an empty list it selects -1, which plays
	 * nothing.
	 */
	public void playPrev(){
		if(playIndex > 0){
			playIndex--;
			selectPlay(playIndex);
		} else {
			selectPlay(items.size() - 1);
		}
	}
	
	public void restartPlay(){
		selectPlay(playIndex);
	}
	
	/**
	 * The mark is stored before the range check, so an out-of-range position leaves no valid row
	 * marked, and playIndex, playback and the list stay unchanged.
	 */
	public void selectPlay(final int position) {
		playMap.clear();
		playMap.put(position, true);
		
		
		
		final FollowRead msg = getItem(position);
		if (msg != null) {
			playIndex = position;
			play(msg);
			mListView.smoothScrollToPosition(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the mark and stops the player but keeps playIndex.
	 */
	public void stopPlay(){
		playMap.clear();
		FollowReadDataMan.getDataMan().stop();
		notifyDataSetChanged();
	}
	
	private boolean isPlaying(int position) {
		Boolean play = playMap.get(position);
		return play == null ? false : play;
	}

	/**
	 * The download finishes later, so load plays only if this same item is still the marked,
	 * selected row. This drops audio that arrives after the user moved to another row or stopped
	 * playback.
	 */
	private void play(final FollowRead followRead) {
		FollowReadDownloadMgr.loadAudio(followRead.getSpeakUrl(), new FollowReadDownloadMgr.AudioLoadListener() {
			@Override
			public void fail(String err, String url) {
				ToastUtils.show("读取数据失败，请检查网络");
			}

			@Override
			public void load(String path, String url) {
				if (isPlaying(playIndex) && getItem(playIndex) == followRead) {
					FollowReadDataMan.getDataMan().startMediaPlayer(path);
				}
			}
		});
	}
	
	/**
	 * Replaces the list view that selectPlay scrolls.
	 */
	public void setList(ListView listView) {
		mListView = listView;

	}

}
