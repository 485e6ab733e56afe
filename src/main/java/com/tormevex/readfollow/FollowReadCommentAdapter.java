/*
 * Binds each follow-read comment to a reused row view: avatar, nickname, a relative post time,
 * text, optional voice clip and picture, and an optional transcript with a score. The transcript
 * and score are computed against the FollowRead passed to setFollowRead. Each bind also wires the
 * like icon so that a tap flips the liked state in CommentDataMan, adjusts the comment's own like
 * count and redraws the count. Because rows are recycled, every optional view is set to shown or
 * hidden on each bind so that no state carries over from an earlier comment.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FollowReadCommentAdapter extends BaseAdapter {
	 
	private LayoutInflater inflater;
	
	/**
	 * Holds the caller's list by reference, not a copy, so changes to it appear once the adapter
	 * is told to refresh.
	 */
	private List<Comment> list;
	
	private Context context;
	
	/**
	 * Must be set through setFollowRead before any row with transcript text is bound, because
	 * getView reads its content for highlighting and scoring.
	 */
	private FollowRead followRead;
	
	public FollowReadCommentAdapter(Context context, List<Comment> list, Handler handler) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}
 
	public Object getItem(int position) {
		return list.get(position);
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	public int getViewTypeCount() {
		return 1;
	}
 
	public int getItemViewType(int position) {
		return 1;
	}
	
	public void setFollowRead(FollowRead followRead){
		this.followRead = followRead;
	}
 
	/**
	 * Inflates and caches the child views only when no recycled view is passed in; otherwise it
	 * reuses the holder stored in the view's tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		final ViewHolder holder;
		final Comment bean = list.get(position);
		 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.followcomment_item, parent, false);
			holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
			holder.commentNickname = (TextView) convertView.findViewById(R.id.commentNickname);
			holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
			holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
			holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
			holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
			holder.zanImage = (ImageView) convertView.findViewById(R.id.zanimage);
			holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
			holder.playContainer = convertView.findViewById(R.id.playContainer);
			holder.translateBtn = (ImageView) convertView.findViewById(R.id.fanyiBtn);
			holder.translateText = (TextView) convertView.findViewById(R.id.translateText);
			holder.translateSource = (TextView) convertView.findViewById(R.id.translateSource);
			holder.scoresText = (TextView) convertView.findViewById(R.id.scoresText);
			FontUtils.populateRobotLight(holder.commentNickname);
			FontUtils.populateRobotLight(holder.commentItemContent);
			FontUtils.populateRobotLight(holder.translateText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only values starting with "http" are loaded (this also admits https); any other value
		// clears the bitmap so a recycled row does not keep the previous avatar.
		if(!TextUtils.isEmpty(bean.getFromImgUrl()) && bean.getFromImgUrl().startsWith("http")){
			ImageManager.bindCircleImage(holder.commentItemImg, bean.getFromImgUrl(), 100);
		}else{
			holder.commentItemImg.setImageBitmap(null);
		}
		holder.commentNickname.setText(bean.getFromLabel());
		String time = "";
		long createTime = bean.getCreateTime();
		Date date = new Date(createTime);
		Date today = new Date();
		// Same-day posts show whole elapsed hours: one posted 2.5 hours ago gives 9,000,000 ms /
		// 3,600,000 = 2, so "2小时前"; anything under an hour gives "刚刚".
		boolean day = TimeUtil.isTheDay(date, today);
		if(day){
			long ms = today.getTime() - createTime;
			long hours = ms / (1000*3600);
			if(hours > 0){
				time += hours + "小时前";
			}else{
				time = "刚刚";
			}
		}else{
			// Shifts the creation time forward by 86,400,000 ms (one day) and asks TimeUtil again,
			// so a post from the previous day shows "昨天"; older posts fall back to a yyyy-MM-dd
			// date.
			long yesterday = 1000 * 3600 * 24;
			boolean except = TimeUtil.isTheDay(yesterday + createTime, today);
			if(except){
				time = "昨天";
			}else{
				time = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(date);
			}
		}
		
		holder.commentItemTime.setText(time);
		if(TextUtils.isEmpty(bean.getContent())){
			holder.commentItemContent.setVisibility(View.GONE);
		}else{
			holder.commentItemContent.setVisibility(View.VISIBLE);
			holder.commentItemContent.setText(bean.getContent());
			NewsUtils.populateComment(holder.commentItemContent, bean.getContent());
		}
		// Typeface is applied on every bind, even when the content view is hidden.
		holder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);
		
		String speakRUrl = bean.getSpeakUrl();
		if(!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")){
			holder.player.setVisibility(View.VISIBLE);
			holder.playContainer.setVisibility(View.VISIBLE);
			// Integer division drops the remainder, so a speakTime of 4500 is shown as 4.
			holder.player.setAudioLength(bean.getSpeakTime() / 1000);
			holder.player.setAudio(bean.getSpeakUrl(), true);
		}else{
			holder.player.setVisibility(View.GONE);
			holder.playContainer.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(bean.getImgUrl()) && bean.getImgUrl().startsWith("http")){
			holder.mainimage.setVisibility(View.VISIBLE);
			ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
		}else{
			holder.mainimage.setVisibility(View.GONE);
		}
		
		// The transcript views are touched only when the layout provides the button; without it,
		// their visibility and text are left as they were.
		if(holder.translateBtn != null) {//翻译不为空 
			if(TextUtils.isEmpty(bean.getTranslateText())){
				holder.translateText.setVisibility(View.GONE);
				holder.scoresText.setVisibility(View.GONE);
			}else{
				holder.translateText.setVisibility(View.VISIBLE);
				holder.scoresText.setVisibility(View.VISIBLE);
				holder.translateText.setText(bean.getTranslateText());
				FollowReadUtils.populateReads(holder.translateText, bean.getTranslateText(), followRead.getContent());
				// The score is whatever markReadScores returns for the transcript against the
				// article content, with "分" appended.
				holder.scoresText.setText(FollowReadUtils.markReadScores(bean.getTranslateText(), followRead.getContent()) + "分");
			}
			
		}
		
		holder.zanText.setText(String.valueOf(bean.getUps()));
		
		
		final ImageView zanImage =holder.zanImage;
		final TextView zanText = holder.zanText;
		// The listener is replaced on every bind, so a recycled view's icon always acts on the
		// comment it currently shows; the liked state is read fresh from CommentDataMan at tap
		// time rather than from the row.
		holder.zanImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()));
				if(isUps){
					zanImage.setImageResource(R.drawable.readfollow_zan_blur);
					zanText.setTextColor(0xffaaaaaa);
					// Changes the count on the Comment object itself, so the new number survives
					// scrolling the row away and back.
					bean.setUps(bean.getUps() - 1);
					zanText.setText(String.valueOf(bean.getUps()));
					CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(bean.getId()));
				}else{
					zanImage.setImageResource(R.drawable.readfollow_zan);
					zanText.setTextColor(0xffbe1029);
					bean.setUps(bean.getUps() + 1);
					zanText.setText(String.valueOf(bean.getUps()));
					CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(bean.getId()));
				}
			}
		});
		
		// Sets the icon and colour from the stored liked state on every bind, overwriting whatever
		// a recycled row last showed.
		boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()));
		if(isUps){
			zanText.setTextColor(0xffbe1029);
			holder.zanImage.setImageResource(R.drawable.readfollow_zan);
		}else{
			holder.zanImage.setImageResource(R.drawable.readfollow_zan_blur);
			zanText.setTextColor(0xffaaaaaa);
		}
		
		return convertView;
	}
 
	private final class ViewHolder {
		public ImageView commentItemImg;
		public TextView commentNickname;
		public TextView commentItemTime;
		public TextView commentItemContent;
		public ImageView mainimage;
		public PublishAudioPlayer player;
		public ImageView zanImage;
		public TextView zanText;
		public View playContainer;
		public ImageView translateBtn;
		public TextView translateText;
		public TextView translateSource;
		public TextView scoresText;
	}
}
