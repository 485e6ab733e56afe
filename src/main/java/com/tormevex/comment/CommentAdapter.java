/*
 * Binds a list of Comment objects to list rows that all use one layout. getView inflates a row
 * only when no recycled view is offered, caches its children in a ViewHolder stored as the view's
 * tag, and on every call rebinds the avatar, nickname, relative time, text, voice clip, attached
 * image, translation or follow-read score, and like count from the Comment at that position. Like
 * taps update the row and the Comment in place and pass the request to the CommentDataMan
 * singleton, whose stored flag also decides the like styling each time a row is bound.
 * setFollowRead switches the translation area into a scoring mode for rows bound after it is
 * called.
 */
package com.tormevex.comment;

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
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so count, items and ids all read it live, and
     * changes to it appear once the adapter is told to refresh.
     */
    private List<Comment> list;
    private LayoutInflater inflater;

    /**
     * Reference text for follow-read scoring; while null or empty, rows just show the comment's
     * translation text, and once set, eligible rows show a highlighted reading and a score.
     */
    private String followRead;

    public CommentAdapter(Context context, List<Comment> list, Handler handler) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setFollowRead(String followRead) {
        this.followRead = followRead;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are row positions, so the same id can belong to a different Comment after an insert
        // or removal.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Final so the click listeners created below can capture this Comment; each bind installs
        // new listeners, so a reused row never acts on the Comment it showed before.
        final Comment bean = list.get(position);
        ViewHolder viewHolder = null;
        // First use of a row: inflate without attaching to the parent, which attaches it itself,
        // and look the children up once so later binds skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.rcomment_followcomment_item, parent, false);
            viewHolder.commentItemImg = (ImageView) view.findViewById(R.id.commentItemImg);
            viewHolder.commentNickname = (TextView) view.findViewById(R.id.commentNickname);
            viewHolder.commentItemTime = (TextView) view.findViewById(R.id.commentItemTime);
            viewHolder.commentItemContent = (TextView) view.findViewById(R.id.commentItemContent);
            viewHolder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
            viewHolder.player = (PublishAudioPlayer) view.findViewById(R.id.fayin);
            viewHolder.zanImage = (ImageView) view.findViewById(R.id.zanimage);
            viewHolder.zanText = (TextView) view.findViewById(R.id.zanText);
            viewHolder.playContainer = view.findViewById(R.id.playContainer);
            viewHolder.translateBtn = (ImageView) view.findViewById(R.id.fanyiBtn);
            viewHolder.translateText = (TextView) view.findViewById(R.id.translateText);
            viewHolder.translateSource = (TextView) view.findViewById(R.id.translateSource);
            viewHolder.scoresText = (TextView) view.findViewById(R.id.scoresText);

            // Fonts set here stay with the view when it is reused, so they are applied once per
            // inflated row.
            FontUtils.populateRobotLight(viewHolder.commentNickname);
            FontUtils.populateRobotLight(viewHolder.commentItemContent);
            FontUtils.populateRobotLight(viewHolder.translateText);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only URLs starting with "http" are loaded; otherwise the bitmap is cleared so a reused
        // row does not keep the previous commenter's avatar.
        if (TextUtils.isEmpty(bean.getFromImgUrl()) || (!bean.getFromImgUrl().startsWith("http"))) {
            viewHolder.commentItemImg.setImageBitmap(null);
        } else {
            ImageManager.bindCircleImage(viewHolder.commentItemImg, bean.getFromImgUrl(), 100);
        }

        viewHolder.commentNickname.setText(bean.getFromLabel());

        long time = bean.getCreateTime();
        String timeText = "";
        Date targetTime = new Date(time);

        Date newTime = new Date();
        // Same day as now, as judged by TimeUtil.isTheDay: whole hours elapsed, e.g. 3.5 hours is
        // 12,600,000 / 3,600,000 = 3 plus a fixed suffix, and under an hour gives the zero-hours
        // label. If the creation time moved forward by 86,400,000 ms (one day) matches today, the
        // yesterday label is used; otherwise the year-month-day date is shown.
        if (TimeUtil.isTheDay(targetTime, newTime)) {
            long diff = newTime.getTime() - time;
            long hours = diff / 3600000L;
            if (hours > 0) timeText = hours + "小时前";
            else timeText = "刚刚";
        } else if (TimeUtil.isTheDay(time + 86400000L, newTime)) {
            timeText = "昨天";
        } else {
            // Locale.ENGLISH keeps the digits and format the same whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
            timeText = sdf.format(targetTime);
        }

        viewHolder.commentItemTime.setText(timeText);

        // Visibility is set in both branches because a reused row may carry the state left by the
        // previous comment.
        if (TextUtils.isEmpty(bean.getContent())) {
            viewHolder.commentItemContent.setVisibility(View.GONE);
        } else {
            viewHolder.commentItemContent.setVisibility(View.VISIBLE);
            viewHolder.commentItemContent.setText(bean.getContent());
            NewsUtils.populateComment(viewHolder.commentItemContent, bean.getContent());
        }

        // Reapplied on every bind, after populateComment, so the content always ends with this
        // typeface.
        viewHolder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);

        String speakRUrl = bean.getSpeakUrl();
        // The voice clip shows only for an "http" URL, with player and container toggled together;
        // its length uses integer division by 1000, so 4,500 becomes 4.
        if (TextUtils.isEmpty(speakRUrl) || (!speakRUrl.startsWith("http"))) {
            viewHolder.player.setVisibility(View.GONE);
            viewHolder.playContainer.setVisibility(View.GONE);
        } else {
            viewHolder.player.setVisibility(View.VISIBLE);
            viewHolder.playContainer.setVisibility(View.VISIBLE);
            viewHolder.player.setAudioLength(bean.getSpeakTime() / 1000);
            viewHolder.player.setAudio(bean.getSpeakUrl(), true);
        }

        // findViewById returns null when the layout has no such id, so the attached image is bound
        // only if the view exists.
        if (viewHolder.mainimage != null) {
            if (TextUtils.isEmpty(bean.getImgUrl()) || (!bean.getImgUrl().startsWith("http"))) {
                viewHolder.mainimage.setVisibility(View.GONE);
                // Clearing the listener keeps a reused row without an image from opening the
                // previous comment's picture.
                viewHolder.mainimage.setOnClickListener(null);
            } else {
                viewHolder.mainimage.setVisibility(View.VISIBLE);
                ImageManager.bindImage(viewHolder.mainimage, bean.getImgUrl());
                viewHolder.mainimage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(bean.getImgUrl())) {
                            ImageViewerHelper.imageBrower(context, bean.getImgUrl());
                        }
                    }
                });
            }
        }

        try {
            // Follow-read mode: translation and score show only when the comment has translation
            // text and an "http" voice URL; in every other case both stay hidden.
            if (!TextUtils.isEmpty(followRead)) {

                if (TextUtils.isEmpty(bean.getTranslateText()) || TextUtils.isEmpty(speakRUrl) || !speakRUrl.startsWith("http")) {
                    viewHolder.translateText.setVisibility(View.GONE);
                    viewHolder.scoresText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http") && !TextUtils.isEmpty(bean.getTranslateText())) {
                    viewHolder.translateText.setVisibility(View.VISIBLE);
                    viewHolder.scoresText.setVisibility(View.VISIBLE);
                    FollowReadUtils.populateReads(viewHolder.translateText, bean.getTranslateText(), followRead);
                    // The score is markReadScores' result with a fixed suffix appended.
                    viewHolder.scoresText.setText(FollowReadUtils.markReadScores(bean.getTranslateText(), followRead) + "分");
                }
            } else {
                // Without follow-read text the score is always hidden, and the translation shows
                // as plain text only when the comment has one.
                viewHolder.translateText.setVisibility(View.GONE);
                viewHolder.scoresText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.getTranslateText())) {
                    viewHolder.translateText.setText(bean.getTranslateText());
                    viewHolder.translateText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // The like count comes from the bean, which the click handler below changes in place so a
        // rebind shows the updated count.
        viewHolder.zanText.setText(bean.getUps() + "");

        // Local finals let the listener reach this row's views.
        final ImageView zanImage = viewHolder.zanImage;
        final TextView zanText = viewHolder.zanText;
        viewHolder.zanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored flag at tap time. If liked: grey style, count minus one, cancel
                // request. Otherwise: highlight style, count plus one, add request. The stored
                // flag changes only when that request completes, so isUps reports the old state
                // until then, even though the row and count have already changed.
                boolean isUps = CommentDataMan.getCommentDataMan().isUps(bean.getId() + "");

                if (isUps) {
                    zanImage.setImageResource(R.drawable.rcomment_zan_blur);
                    zanText.setTextColor(0xffaaaaaa);
                    bean.setUps(bean.getUps() - 1);
                    zanText.setText(bean.getUps() + "");
                    CommentDataMan.getCommentDataMan().cancelUpComment(bean.getId() + "");
                } else {
                    zanImage.setImageResource(R.drawable.rcomment_zan);
                    zanText.setTextColor(0xffbe1029);
                    bean.setUps(bean.getUps() + 1);
                    zanText.setText(bean.getUps() + "");
                    CommentDataMan.getCommentDataMan().addUpComment(bean.getId() + "");
                }

            }
        });

        // Like styling is reset from the stored flag on every bind, because a reused row still has
        // the style of the comment it showed before.
        boolean isUps = CommentDataMan.getCommentDataMan().isUps(bean.getId() + "");
        if (isUps) {
            zanText.setTextColor(0xffbe1029);
            viewHolder.zanImage.setImageResource(R.drawable.rcomment_zan);
        } else {
            viewHolder.zanImage.setImageResource(R.drawable.rcomment_zan_blur);
            zanText.setTextColor(0xffaaaaaa);
        }

        return view;
    }

    /**
     * Child views of one row, looked up once at inflation and reused on every later bind of that
     * view.
     */
    private final class ViewHolder {
        public ImageView commentItemImg;
        public TextView commentNickname;
        public TextView commentItemContent;
        public TextView commentItemTime;

        public ImageView mainimage;

        public PublishAudioPlayer player;

        public View playContainer;

        public ImageView translateBtn;

        public TextView translateSource;

        public TextView translateText;

        public TextView scoresText;

        public ImageView zanImage;

        public TextView zanText;
    }

}
