/*
 * Binds video article cards from a list owned by the caller, reading it directly instead of the
 * ArrayAdapter's own storage; addAll replaces its contents and updateTailNews appends. getView
 * inflates one row layout per new view, caches its child views in a ViewHolder, then on every bind
 * sets text, images, time and category from the article and wires a follow button. A follow click
 * either opens login or asks VideoDataMan to add or delete the subscription, and on success setOwn
 * updates every card from the same user and redraws the list.
 */
package com.tormevex.video.index;

import android.app.Activity;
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
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;
import com.tormevex.video.VideoForwardHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBigCardAdapter extends ArrayAdapter<BaikeActicle> {
    Map<String, String> categoryLabelMap = new HashMap<String, String>();
    private List<BaikeActicle> items ;
    public VideoBigCardAdapter(Context context, List<BaikeActicle> items) {
        // No list is given to the superclass, so its own storage stays empty; getCount and getItem
        // read items instead, and the inherited add, insert or clear would not change the rows.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaikeActicle getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        if(position < 0 || position >= getCount())
            return null;

        return items.get(position);
    }

    public void addAll(List<BaikeActicle> lms) {
        // The caller's list is emptied and refilled, so any other holder of it sees the new
        // contents too.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        BaikeActicle acticle = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
        convertView = layoutInflater.inflate(R.layout.video_index_video_row, parent, false);

        return  convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every real row shares type 0, so any recycled view fits any row.
        if (position < 0 || position >= getCount()) {
            return -1;
        } else {
            return 0;
        }
    }

    public void updateTailNews(List<BaikeActicle> newses) {
        // A null list appends nothing, but the adapter still redraws.
        if (newses != null)
            items.addAll(newses);
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaikeActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);


                holder.category = (TextView) convertView.findViewById(R.id.category);

                // The typeface is set only when a view is first inflated; recycled views already
                // carry it.
                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.mainimage = (ImageView)convertView.findViewById(R.id.mainimage);
                holder.userIcon = (ImageView)convertView.findViewById(R.id.userIcon);

                holder.desc = (TextView)convertView.findViewById(R.id.desc);
                holder.favorBtn = (TextView)convertView.findViewById(R.id.favorBtn);
                holder.timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
                holder.headBar = convertView.findViewById(R.id.headBar);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (VideoBigCardAdapter.ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            if (holder.subtitle != null) {
                    holder.subtitle.setText(news.getContent());
                // When the layout has a subtitle for the content, the title is limited to one
                // line.
                if (holder.title != null)
                    holder.title.setMaxLines(1);
            }

            if (holder.userName != null && news.getUserName() != null) {
                holder.userName.setText(news.getUserName());
            }

            // With an empty URL the call is skipped and the ImageView keeps whatever it last
            // showed.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindImage(holder.mainimage, news.getImgUrl());
            }
            if (holder.userIcon != null && !TextUtils.isEmpty(news.getPhotoUrl())) {
                // The last argument is 30dp converted to pixels for this screen.
                ImageManager.bindCircleImage(holder.userIcon, news.getPhotoUrl(),
                        DensityUtil.dip2px(getContext(), 30));
            }

            if (holder.headBar != null) {
                // A new listener on each bind captures this row's article; the cast needs the
                // adapter to be built with an Activity context.
                holder.headBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoForwardHelper.toVideoBySubcriptionActivity((Activity) getContext(),
                                news.getSourceSite(), news.getUserName());
                    }
                });
            }


            if (holder.timeLabel != null) {
                holder.timeLabel.setText(TimeUtil.getVideoTimestr(news.getSpeakTime()));
            }

            if (holder.category != null) {
                holder.category.setText(news.getCategory());
            }

            if (holder.favorBtn != null) {
                // An own value of 1 marks a followed user, whose button is styled as followed but
                // hidden; any other value shows the follow button.
                if (news.getOwn() == 1) {
                    holder.favorBtn.setText("已关注");
                    holder.favorBtn.setBackgroundResource(R.drawable.video_btn_unsubscription);
                    holder.favorBtn.setTextColor(0xff808080);
                    holder.favorBtn.setVisibility(View.GONE);
                } else {
                    holder.favorBtn.setText("关注");
                    holder.favorBtn.setBackgroundResource(R.drawable.video_btn_subscription);
                    holder.favorBtn.setTextColor(0xffffffff);
                    holder.favorBtn.setVisibility(View.VISIBLE);
                }


                // Attached on every bind so the click acts on the article now shown in this row.
                holder.favorBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = UserDataMan.getUserDataMan().getUser();
                        // Without a user the click only opens the login screen and changes
                        // nothing.
                        if (user == null) {
                            UserForwardHelper.toThirdLoginActivity((Activity)getContext());
                        } else {
                            // own is read at click time; 0 subscribes and any other value
                            // unsubscribes, both by the article's user id.
                            if (news.getOwn() == 0) {
                                VideoDataMan.getDataMan().addVideoSubscription(news.getUserId(), new HttpModuleHandleListener() {
                                    @Override
                                    public void onFail(Object input, String msg) {

                                    }

                                    @Override
                                    public void onComplete(Object input, Object datas) {
                                        // On success setOwn marks all cards with this user id as
                                        // followed; onFail does nothing, so a failed request
                                        // leaves the button as it was.
                                        setOwn(news, 1);
                                    }
                                });
                            } else {
                                VideoDataMan.getDataMan().deleteVideoSubscription(news.getUserId(), new HttpModuleHandleListener() {
                                    @Override
                                    public void onFail(Object input, String msg) {

                                    }

                                    @Override
                                    public void onComplete(Object input, Object datas) {
                                        // Likewise marks all of this user's cards as not followed,
                                        // and only on success.
                                        setOwn(news, 0);
                                    }
                                });
                            }
                        }
                    }
                });

                // Checked last, so when the static flag on VideoTopAdapter is false the button is
                // hidden whatever own is.
                if (!VideoTopAdapter.isShowFavor)
                    holder.favorBtn.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Matches cards by user id, not by object, so following from one card updates all of that
     * user's cards: with three cards, two from user u1, following either sets own on both. Cards
     * with a null user id are never changed, and an article whose user id is null matches none.
     */
    public void setOwn(BaikeActicle acticle, int own) {
        if (items != null) {
            for (BaikeActicle ba : items) {
                if (ba.getUserId() != null && ba.getUserId().equals(acticle.getUserId())) {
                    ba.setOwn(own);
                }
            }
        }

        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;

        TextView dateText;

        ImageView downloadBtn;
        TextView downloadProgress;
        View topSeparator;

        TextView category;

        TextView numText;
        ImageView readedIcon;

        TextView userName;
        TextView timeLabel;
        ImageView mainimage, userIcon;
        TextView desc;
        TextView favorBtn;

        View headBar;
    }


}
