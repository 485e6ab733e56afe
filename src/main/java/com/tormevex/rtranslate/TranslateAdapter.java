/*
 * Renders the translation history that TranslateActivity owns and mutates, one row per Translate,
 * using a ViewHolder cached in the row's tag. Each row shows a relative timestamp, the input text,
 * an optional audio player for recorded speech, an optional remote image and the translated
 * meaning. Its speaker buttons build a speech URL from the input or from the meaning and play it
 * through AudioMgr. English single words get a more button, while other inputs get a play icon for
 * hearing the input spoken.
 */
package com.tormevex.rtranslate;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TranslateAdapter extends BaseAdapter {
    private List<Translate> list;

    private LayoutInflater inflater;

    private Context context;

    public TranslateAdapter(Context context, List<Translate> list) {
        // The list is kept by reference, not copied, so it reflects whatever the activity adds or
        // clears before notifyDataSetChanged.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when rows are deleted and only identify a
        // row within the current list.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Translate bean = list.get(position);

        ViewHolder holder;
        // A view is inflated and its children looked up only for new views; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.rtranslate_translate_item,
                    parent, false);

            holder.commentItemImg = (ImageView) convertView
                    .findViewById(R.id.commentItemImg);
            holder.commentItemTime = (TextView) convertView
                    .findViewById(R.id.commentItemTime);
            holder.commentItemContent = (TextView) convertView
                    .findViewById(R.id.commentItemContent);
            holder.mainimage = (ImageView) convertView
                    .findViewById(R.id.mainimage);
            holder.readBtn = (ImageView) convertView.findViewById(R.id.readBtn);
            holder.moreBtn = (ImageView) convertView.findViewById(R.id.more);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
            holder.wordBtn = convertView.findViewById(R.id.wordBtn);
            holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
            holder.translateText = (TextView) convertView.findViewById(R.id.translateText);

            // The light font is applied only when the view is created; typefaces then stay with
            // the view across recycling.
            FontUtils.populateRobotLight(holder.commentItemContent);
            FontUtils.populateRobotLight(holder.translateText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageManager.bindCircleImage(holder.commentItemImg,
                "http://images.example/avatar.png", 100);
        long time = bean.getCreateTime();
        Date d = new Date(time);
        Date today = new Date();

        String timeText;
        // Relative time: rows from today show whole hours since creation, e.g. 3h10m ago gives
        // 11,400,000 ms / 3,600,000 = 3. Anything under one hour shows the fixed just-now label.
        if (TimeUtil.isTheDay(d, today)) {
            long diffTime = today.getTime() - time;
            if (diffTime / (1000 * 60 * 60) > 0) {
                timeText = String.valueOf(diffTime / (1000 * 60 * 60)) + "小时前";
            } else {
                timeText = "刚刚";
            }
        } else if (TimeUtil.isTheDay(time + 24 * 60 * 60 * 1000, today)) {
            timeText = "昨天";
        } else {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            timeText = sdf.format(d);
        }
        holder.commentItemTime.setText(timeText);

        if (TextUtils.isEmpty(bean.getContent())) {
            holder.commentItemContent.setVisibility(View.GONE);
        } else {
            holder.commentItemContent.setVisibility(View.VISIBLE);
            holder.commentItemContent.setText(bean.getContent());
        }
        holder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);

        String speakRUrl = bean.getSpeakUrl();
        // Audio shows only for paths longer than 10 characters, matching the check in the
        // activity's upload step. The stored length is in milliseconds, e.g. 4500 becomes 4
        // seconds by integer division.
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.length() > 10) {
            holder.player.setVisibility(View.VISIBLE);
            holder.player.setAudioLength(bean.getSpeakTime() / 1000);
            holder.player.setAudio(bean.getSpeakUrl(), true);
        } else {
            holder.player.setVisibility(View.GONE);
        }

        // Only remote http images are shown; local or empty paths hide the view. Because of
        // recycling, every branch sets visibility explicitly.
        if (!TextUtils.isEmpty(bean.getImgUrl())
                && bean.getImgUrl().startsWith("http")) {
            holder.mainimage.setVisibility(View.VISIBLE);
            ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
        } else {
            holder.mainimage.setVisibility(View.GONE);
        }

        try {
            // Rows with an empty result hide translateText.
            if (!TextUtils.isEmpty(bean.getMeans())) {
                holder.translateText.setText(bean.getMeans());
                holder.translateText.setVisibility(View.VISIBLE);


            } else {
                holder.translateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        holder.readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The translation text goes into the speech URL encoded; Chinese text adds the
                // le=chn parameter.
                if (TranslateDataMan.isChinese(bean.getMeans())) {
                    playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2&le=chn");
                } else {
                    playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2");
                }

            }
        });

        if (holder.playIcon != null) {
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same URL scheme as the meaning button, but applied to the original input so
                    // the user hears what they entered.
                    if (TranslateDataMan.isChinese(bean.getContent())) {
                        playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getContent()) + "&type=2&le=chn");
                    } else {
                        playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getContent()) + "&type=2");
                    }

                }
            });
        }

        // English single words show the more button and hide the play icon, so those rows only
        // offer speech of the meaning. All other inputs get the play icon.
        if (TranslateDataMan.isEngWord(bean.getContent())) {
            holder.moreBtn.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.moreBtn.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public synchronized void playVoice(String speakUrl) {
        // Rejects anything that is not an http URL before showing the toast, so empty meanings
        // never trigger playback.
        if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void playover() {

                }
            });
        }
    }

    /**
     * Holds the child views found once at inflation, so later binds skip findViewById.
     */
    private final class ViewHolder {

        public TextView commentItemTime;
        public ImageView commentItemImg;
        public ImageView mainimage, readBtn;
        public TextView commentItemContent;
        public TextView translateText;
        public PublishAudioPlayer player;
        public ImageView moreBtn;
        public ImageView playIcon;
        public View wordBtn;

    }

}
