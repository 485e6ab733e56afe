/*
 * Binds circle messages (QuanziMsg) to list rows and keeps a count of ups for each comment shown
 * in those rows. The adapter reads and writes the caller's list directly, so getCount and getItem
 * follow that list rather than ArrayAdapter's own storage, and the add methods change it and then
 * redraw. getView inflates a row once and caches its child views in a ViewHolder, then on each
 * call resets and refills them from the message. The embedded comment ("say") drives the text,
 * audio, picture and up button, while the message itself supplies the title, images, user, source
 * label, time and follow-read score. Up counts arrive through addCommentUps and change locally
 * when the up icon is tapped, while CommentDataMan separately records which comments the user has
 * upped.
 */
package com.tormevex.quanzi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.readfollow.FollowReadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuanziMsgAdapter extends ArrayAdapter<QuanziMsg> {

    /**
     * The caller's list, held by reference. The activity clears it directly and the add methods
     * fill it, and every count and lookup here reads it.
     */
    private List<QuanziMsg> items;

    /**
     * Up counts keyed by String.valueOf(comment id). Server results are merged in by
     * addCommentUps, and each tap changes one entry by one. An id with no key reads as 0.
     */
    private Map<String, Integer> commentMaps = new HashMap<String, Integer>();

    /**
     * putAll overwrites counts for ids already present, so a later server result replaces any
     * local change for that id. The caller must call notifyDataSetChanged to redraw.
     */
    public void addCommentUps(Map<String, Integer> commentUpMap) {
        commentMaps.putAll(commentUpMap);
    }

    /**
     * Passes 0 as the layout resource because rows are inflated by createView, not by
     * ArrayAdapter.
     */
    public QuanziMsgAdapter(Context context, List<QuanziMsg> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public QuanziMsg getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void addAll(List<QuanziMsg> lms) {
        items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * Inserts the batch before the existing rows and keeps the batch's own order.
     */
    public void addAllAtHead(List<QuanziMsg> lms) {
        items.addAll(0, lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        QuanziMsg msg = items.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Inflates with attachToRoot false because the ListView attaches the row itself.
        return layoutInflater.inflate(
                R.layout.quanzimsg_row,
                parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Every valid position reports type 1 and any other position reports -1. getViewTypeCount
        // reports 2, so type 1 falls within the allowed range 0..1.
        if (position >= 0 && position < getCount()) {
            QuanziMsg msg = items.get(position);
            return 1;
        }
        return -1;
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuanziMsg news = getItem(position);
        // A row is built and its ViewHolder attached only when no recycled view is passed in. A
        // recycled view already carries its holder in the tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);

                holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);

                holder.source = (TextView) convertView.findViewById(R.id.source);
                holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
                holder.imageContainer = convertView.findViewById(R.id.mainimageContainer);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);

                holder.translateText = (TextView) convertView.findViewById(R.id.translateText);
                holder.scoresText = (TextView) convertView.findViewById(R.id.scoresText);

                // Fonts are applied once, when the row is created, because recycled rows keep
                // them.
                FontUtils.populateRobotLight(holder.title);
                FontUtils.populateRobotLight(holder.tTitle);
                FontUtils.populateRobotLight(holder.zanText);
                FontUtils.populateRobotLight(holder.source);
                FontUtils.populateRobotLight(holder.commentItemTime);
                FontUtils.populateRobotLight(holder.translateText);
                FontUtils.populateRobotLight(holder.scoresText);

                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Comment-related views are refreshed only when the layout has a title view.
            if (holder.title != null) {
                // Title and audio player start hidden, so a recycled row shows them only when this
                // message's comment has text or audio.
                holder.title.setVisibility(View.GONE);
                holder.fayin.setVisibility(View.GONE);
                if (news.getSay() != null) {
                    try {
                        // The say payload is a map of field names to values, and it is copied into
                        // a new Comment by reflection. A failure here or anywhere below jumps to
                        // the catch, and the row is left only partly bound.
                        final Comment comment = (Comment) ReflectionUtil.fillObjectByReflect(Comment.class, (Map<String, Object>) news.getSay());
                        if (!TextUtils.isEmpty(comment.getContent())) {
                            holder.title.setText(comment.getContent());
                            holder.title.setVisibility(View.VISIBLE);
                        }
                        // Audio is shown only when the speak time is positive and the URL starts
                        // with "http". Otherwise the player stays hidden from the reset above.
                        if (comment.getSpeakTime() > 0) {
                            String speakRUrl = comment.getSpeakUrl();
                            if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
                                holder.fayin.setVisibility(View.VISIBLE);
                                holder.fayin.setAudioLength(comment.getSpeakTime() / 1000);
                                holder.fayin.setAudio(comment.getSpeakUrl(), true);
                            } else {
                                holder.fayin.setVisibility(View.GONE);
                            }
                        }
                        if (holder.commentImage != null) {
                            // With no http URL the picture is hidden and its bitmap cleared, so a
                            // recycled row drops the previous comment's picture.
                            if (!TextUtils.isEmpty(comment.getImgUrl()) && comment.getImgUrl().startsWith("http")) {
                                holder.commentImage.setVisibility(View.VISIBLE);
                                ImageManager.bindCircleImage(holder.commentImage,
                                        comment.getImgUrl(), 0);
                            } else {
                                holder.commentImage.setVisibility(View.GONE);
                                holder.commentImage.setImageBitmap(null);
                            }
                        }
                        // The icon and text color show whether CommentDataMan records this comment
                        // as upped. The number shown comes from commentMaps, not from
                        // CommentDataMan.
                        boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(comment.getId()));
                        if (isUps) {
                            holder.zanImage.setImageResource(R.drawable.quanzi_zan);
                            holder.zanText.setTextColor(0xffbe1029);
                        } else {
                            holder.zanImage.setImageResource(R.drawable.quanzi_zan_blur);
                            holder.zanText.setTextColor(0xffaaaaaa);
                        }
                        holder.zanText.setText(getUps(comment.getId()));
                        final ImageView zanImage = holder.zanImage;
                        final TextView zanText = holder.zanText;
                        // The listener reads the upped state again at tap time instead of using
                        // isUps from binding, so repeated taps keep toggling. Each tap swaps the
                        // icon, changes the local count by one and records the change in
                        // CommentDataMan. Example: with a count of 3 and not upped, one tap shows
                        // 4 and records an up, and a second tap shows 3 and cancels it.
                        holder.zanImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(comment.getId()));
                                if (isUps) {
                                    zanImage.setImageResource(R.drawable.quanzi_zan_blur);
                                    zanText.setTextColor(0xffaaaaaa);
                                    cancelUps(comment.getId());
                                    zanText.setText(getUps(comment.getId()));
                                    CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(comment.getId()));
                                } else {
                                    zanImage.setImageResource(R.drawable.quanzi_zan);
                                    zanText.setTextColor(0xffbe1029);
                                    setUps(comment.getId());
                                    zanText.setText(getUps(comment.getId()));
                                    CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(comment.getId()));
                                }
                            }
                        });
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    // With no comment, the listener is removed and the up widgets are reset, so a
                    // recycled row cannot act on the previous row's comment.
                    holder.zanImage.setOnClickListener(null);
                    holder.zanImage.setImageResource(R.drawable.quanzi_zan_blur);
                    holder.zanText.setTextColor(0xffaaaaaa);
                    holder.zanText.setText("");
                    if (holder.commentImage != null) {
                        holder.commentImage.setVisibility(View.GONE);
                        holder.commentImage.setImageBitmap(null);
                    }
                }
            }
            if (holder.tTitle != null && !TextUtils.isEmpty(news.getTitle())) {
                holder.tTitle.setText(news.getTitle());
            } else if (holder.tTitle != null) {
                holder.tTitle.setText("");
            }
            if (holder.mainimage != null) {
                // An image URL must be longer than four characters to be loaded, so "a.png"
                // passes. Otherwise the whole image container is hidden.
                if (!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().length() > 4) {
                    ImageManager.bindCircleImage(holder.mainimage,
                            news.getImgUrl(), 0);
                    if (holder.imageContainer != null) {
                        holder.imageContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.imageContainer != null) {
                        holder.imageContainer.setVisibility(View.GONE);
                    }
                }
            }
            // The icon is cleared when this item has no photo URL, so a recycled row does not
            // keep the previous user's icon.
            if (holder.userIcon != null && !TextUtils.isEmpty(news.getPhotoUrl())) {
                ImageManager.bindCircleImage(holder.userIcon,
                        news.getPhotoUrl(), 100);
            } else if (holder.userIcon != null) {
                holder.userIcon.setImageDrawable(null);
            }
            if (holder.userName != null) {
                holder.userName.setText(news.getUserName());
            }

            if (holder.source != null) {
                // Shows a label derived from the message type, not the raw type string.
                holder.source.setText(getType(news));
            }
            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(news.getUpdateTime()));
            }
            // Click and long-click listeners are replaced on every bind so that they capture this
            // position's message.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews(news, (Activity) getContext());
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            try {
                boolean isScores = false;
                // Follow-read text and score appear only for a baike item whose article is
                // follow-read and whose comment has both a read-back text and a speak URL. The
                // score is computed from the read-back text against the message title, and "分" is
                // appended to it.
                if (news.isBike()) {
                    Comment comment = news.toComment();
                    BaikeActicle baike = news.toBaike();

                    if (comment != null && baike != null && baike.followRead()) {
                        if (TextUtils.isEmpty(comment.getTranslateText())) {
                            holder.translateText.setVisibility(View.GONE);
                            holder.scoresText.setVisibility(View.GONE);
                        } else {
                            if (!TextUtils.isEmpty(comment.getTranslateText()) && !TextUtils.isEmpty(comment.getSpeakUrl())) {
                                holder.translateText.setVisibility(View.VISIBLE);
                                holder.scoresText.setVisibility(View.VISIBLE);

                                FollowReadUtils.populateReads(holder.translateText, comment.getTranslateText(), news.getTitle());

                                holder.scoresText.setText(FollowReadUtils.markReadScores(comment.getTranslateText(), news.getTitle()) + "分");

                                isScores = true;
                            }
                        }
                    }
                }
                // isScores alone decides both views, overriding any visibility set inside the
                // branch above.
                if (isScores) {
                    holder.scoresText.setVisibility(View.VISIBLE);
                    holder.translateText.setVisibility(View.VISIBLE);
                } else {
                    holder.scoresText.setVisibility(View.GONE);
                    holder.translateText.setVisibility(View.GONE);
                }
                // The score is hidden whenever the audio player is hidden. The player's visibility
                // comes from the say comment bound earlier, not from the comment returned by
                // toComment.
                if (holder.fayin.getVisibility() == View.GONE) {
                    holder.scoresText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            // The user name and icon are linked to the sender's circle page through getFromId on
            // every bind.
            QuanziUtils.bindToQuanziIndex(holder.userName, getContext(), news.getFromId());
            QuanziUtils.bindToQuanziIndex(holder.userIcon, getContext(), news.getFromId());
        }
        return convertView;
    }

    /**
     * An id with no entry in commentMaps reads as "0".
     */
    private String getUps(Long id) {
        Integer integer = commentMaps.get(String.valueOf(id));
        if (integer == null) {
            integer = 0;
        }
        return String.valueOf(integer);
    }

    /**
     * An id with no entry is left absent, so it still reads 0. A stored count drops by one, so 3
     * becomes 2.
     */
    private void cancelUps(Long id) {
        Integer integer = commentMaps.get(String.valueOf(id));
        if (integer == null) {
            integer = 0;
        } else {
            commentMaps.put(String.valueOf(id), integer - 1);
        }
    }

    /**
     * An id with no entry starts from 0, so the first up stores 1.
     */
    private void setUps(Long id) {
        Integer integer = commentMaps.get(String.valueOf(id));
        if (integer == null) {
            integer = 0;
        }
        commentMaps.put(String.valueOf(id), integer + 1);
    }

    /**
     * Matches the type case-insensitively, so "Audio" and "AUDIO" get the same label. A null
     * message, a null type or any other type gives the unknown label.
     */
    private String getType(QuanziMsg msg) {
        if (msg == null) {
            return "未知";
        }
        return "audio".equalsIgnoreCase(msg.getType()) ? "听力" :
                "read".equalsIgnoreCase(msg.getType()) ? "阅读" :
                        "radio".equalsIgnoreCase(msg.getType()) ? "电台" :
                                "book".equalsIgnoreCase(msg.getType()) ? "图书" :
                                        "baike".equalsIgnoreCase(msg.getType()) ? "百科" : "未知";
    }

    private void openNews(QuanziMsg msg, Context context) {
    }

    /**
     * Fields are filled only by getView's lookups. A view the layout lacks leaves its field null,
     * which is why most binding steps check for null first.
     */
    class ViewHolder {
        TextView dateText;
        ImageView readedIcon;
        TextView title;
        TextView numText;
        TextView category;

        View topSeparator;
        ImageView userIcon;
        TextView userName;
        TextView commentItemTime;

        TextView tTitle;
        ImageView mainimage;
        PublishAudioPlayer fayin;
        TextView source;
        TextView zanText;
        ImageView zanImage;
        ImageView downloadBtn;

        TextView scoresText;
        ImageView commentImage;

        View imageContainer;
        TextView translateText;

    }
}
