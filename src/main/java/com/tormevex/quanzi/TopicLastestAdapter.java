/*
 * Feeds a list view with topic posts. Each row shows the author, time, comment count and category
 * label, plus an optional picture, an optional voice clip and an optional box describing the item
 * the post points at. The adapter keeps its own reference to the caller's list and overrides
 * getCount and getItem over it, so ArrayAdapter's internal storage stays empty. getView inflates a
 * row once and caches its child views in a ViewHolder stored as the row's tag. Because rows are
 * recycled, it rebinds every field on each call, and bindData fills the target box according to
 * the target's kind.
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
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.Book;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

import java.util.List;

public class TopicLastestAdapter extends ArrayAdapter<BaikeActicle> {
    /**
     * This is the list passed to the constructor, kept by reference, so the caller, addAll and
     * addAllAtTail all share it.
     */
    private List<BaikeActicle> items;

    public TopicLastestAdapter(Context context,
                               List<BaikeActicle> items) {
        // Resource id 0 is passed because rows are inflated in createView rather than by
        // ArrayAdapter.
        super(context, 0);

        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public BaikeActicle getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView relies on this
        // through getItem.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return this.items.get(position);
    }

    public void addAll(List<BaikeActicle> lms) {
        // Appends to the end and redraws. Because it takes a List, it overloads
        // ArrayAdapter.addAll instead of replacing it.
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    private void bindData(ViewHolder holder, BaikeActicle news) {
        // The fields start empty, so a target whose value is null, or whose kind is unknown, falls
        // through to hiding the box below.
        String imgUrl = "";
        String vTitle = "";
        Long id = null;
        String type = "";
        // Kinds are tested in a fixed order (baike, book, read, radio, listen), and the first
        // match wins. A radio supplies its name as the title.
        if (news.baike()) {
            BaikeActicle ba = news.baikeValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "baike";
            }
        } else if (news.book()) {
            Book ba = news.bookValue();
            if (ba != null) {
                imgUrl = ba.getMainImage();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "book";
            }
        } else if (news.read()) {
            ReadActicle ba = news.readValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "read";
            }
        } else if (news.radio()) {
            Radio ba = news.radioValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getName();
                id = ba.getId();
                type = "radio";
            }
        } else if (news.listen()) {
            ListenActicle ba = news.listenValue();
            if (ba != null) {
                imgUrl = ba.getImgUrl();
                vTitle = ba.getTitle();
                id = ba.getId();
                type = "listen";
            }
        } else {
            holder.msgContainer.setVisibility(View.GONE);
        }

        // The http check ignores case and also accepts https. For example, an uppercase HTTPS
        // prefix passes, while a relative path does not.
        boolean hasImg = !TextUtils.isEmpty(imgUrl) && imgUrl.toLowerCase().startsWith("http");

        // With neither a title nor a usable image there is nothing to show, so the box is hidden
        // and its click handler removed. A title alone still shows the box, without the image.
        if (TextUtils.isEmpty(vTitle) && !hasImg) {
            holder.msgContainer.setVisibility(View.GONE);
            holder.msgContainer.setOnClickListener(null);
        } else {
            if (hasImg) {
                ImageManager.bindImage(holder.mainImage, imgUrl);
                holder.mainImage.setVisibility(View.VISIBLE);
            } else {
                holder.mainImage.setVisibility(View.GONE);
            }

            holder.tTitle.setText(vTitle);

            // The click handler is attached only when an id was found. The values are copied into
            // finals so the anonymous listener can use them.
            if (id != null) {
                final String targetId = String.valueOf(id);
                final String targetType = type;
                holder.msgContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNews(targetId, targetType, getContext());
                    }
                });
            }
        }
    }

    private void openNews(String id, String type, final Context context) {

    }

    public void addAllAtTail(List<BaikeActicle> lms) {
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        BaikeActicle acticle = items.get(position);
        View item = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        item = layoutInflater.inflate(R.layout.quanzi_topic_row, parent, false);


        return item;
    }

    @Override
    public int getItemViewType(int position) {
        // Every valid position reports type 1, inside the range 0 to 1 that getViewTypeCount
        // allows; -1 is returned only outside the list.
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        BaikeActicle acticle = items.get(position);

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class ViewHolder {
        TextView tTitle;
        TextView title;
        TextView userName;
        TextView commentItemTime;
        TextView dateText;
        TextView numText;
        TextView infoText;
        TextView typeText;
        ImageView userIcon;
        ImageView commentImage;
        ImageView mainImage;
        PublishAudioPlayer fayin;
        View msgContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaikeActicle news = getItem(position);

        ViewHolder holder;
        // A new row is built only when nothing can be recycled. The lookups run once and the
        // holder is stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);
                holder.mainImage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.infoText = (TextView) convertView.findViewById(R.id.info);
                holder.typeText = (TextView) convertView.findViewById(R.id.type);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
                holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
                holder.msgContainer = convertView.findViewById(R.id.msgContainer);

                // Fonts are applied once per inflated row, since recycled rows keep them.
                FontUtils.populateRobotLight(holder.title);
                FontUtils.populateRobotLight(holder.commentItemTime);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

            // Any child may be missing from the layout, so every binding checks its holder field
            // first.
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(news.getUpdateTime()));
            }

            if (holder.userName != null) {
                holder.userName.setText(news.getUserName());
            }

            if (holder.infoText != null) {
                holder.infoText.setText(news.getCommentNum() + "人评论");
            }

            if (holder.typeText != null) {
                holder.typeText.setText(news.toCategoryLabel());
            }

            if (holder.userIcon != null) {
                ImageManager.bindCircleImage(holder.userIcon, news.getPhotoUrl(),
                        DensityUtil.dip2px(getContext(),30));
            }

            if (holder.commentImage != null) {
                // The same case-insensitive http test as in bindData decides whether the post's
                // picture is shown.
                if (!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().toLowerCase().startsWith("http")) {
                    ImageManager.bindImage(holder.commentImage, news.getImgUrl());
                    holder.commentImage.setVisibility(View.VISIBLE);
                } else {
                    holder.commentImage.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind and checks the URL again at click time.
                // It captures the current post, so a recycled row never opens an earlier post's
                // image.
                holder.commentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(news.getImgUrl()) && news.getImgUrl().toLowerCase().startsWith("http")) {
                            ImageViewerHelper.imageBrower(getContext(), news.getImgUrl());
                        }
                    }
                });
            }

            if (holder.fayin != null) {
                // The player is hidden first because a recycled row may still show an earlier
                // clip. It becomes visible only with a positive speak time and an http landpage,
                // which also serves as the audio source.
                holder.fayin.setVisibility(View.GONE);
                if (news.getSpeakTime() > 0) {
                    String speakRUrl = news.getLandpage();
                    if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
                        holder.fayin.setVisibility(View.VISIBLE);
                        holder.fayin.setAudioLength(news.getSpeakTime() / 1000);
                        holder.fayin.setAudio(news.getLandpage(), true);
                    } else {
                        holder.fayin.setVisibility(View.GONE);
                    }
                }
            }

            if (holder.msgContainer != null) {
                // The box is made visible before bindData, which may hide it again when the target
                // yields neither a title nor an image.
                if (news.getTarget() != null) {
                    holder.msgContainer.setVisibility(View.VISIBLE);
                    bindData(holder, news);
                } else {
                    holder.msgContainer.setVisibility(View.GONE);
                }
            }

            // On every bind, both the name and the avatar get the author's id, as a string, for
            // QuanziUtils.
            QuanziUtils.bindToQuanziIndex(holder.userName, getContext(), String.valueOf(news.getUserId()));
            QuanziUtils.bindToQuanziIndex(holder.userIcon, getContext(), String.valueOf(news.getUserId()));
        }

        return convertView;
    }
}
