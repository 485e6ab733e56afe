/*
 * Binds video subscriptions to list rows of two kinds: category headers, marked by id -1, and
 * subscription rows. getItemViewType and getViewTypeCount make the ListView recycle each kind
 * separately. getView can then reuse a recycled view's ViewHolder and only rebind texts and
 * listeners. Each subscription row has a follow button. For a signed-in user it calls VideoDataMan
 * to add or delete the subscription, and on success it flips the item's own flag and redraws.
 * addActicles replaces the whole backing list, which is the same list the ArrayAdapter reads.
 */
package com.tormevex.video.index;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ImageManager;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;
import com.tormevex.video.VideoForwardHelper;

import java.util.List;

public class VideoTopAdapter<T> extends ArrayAdapter<VideoSubscription> {

    /**
     * This is the same list object given to super, so getCount, getItem and getView all read the
     * same rows.
     */
    private List<VideoSubscription> items;
    /**
     * Being static, one value is shared by all instances. When it is false, the follow button is
     * hidden on every row that gets bound.
     */
    public static boolean isShowFavor = true;

    public VideoTopAdapter(Context context, List<VideoSubscription> items) {
        super(context, 0, items);
        this.items = items;
    }

    /**
     * Called only when there is no recycled view; header rows and subscription rows each inflate
     * their own layout.
     */
    public View createView(int position, ViewGroup parent) {
        VideoSubscription book = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;
        if (isCategoryLabel(book)) {
            convertView = layoutInflater.inflate(
                    R.layout.video_top_category_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.video_top_row, parent,
                    false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a header and 1 for a subscription. These values must stay within 0 to
        // getViewTypeCount() - 1, which keeps each recycled view matched to its layout.
        VideoSubscription book = items.get(position);
        return isCategoryLabel(book) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The screens build header rows with id -1, so a real subscription carrying id -1 would also
     * be drawn as a header.
     */
    private boolean isCategoryLabel(VideoSubscription lm) {
        return lm.getId() == -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            // A holder field stays null wherever the inflated layout has no view with that id, so
            // every use below checks for null first.
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.subNum = (TextView) convertView.findViewById(R.id.subNum);
                holder.subItemCount = (TextView) convertView.findViewById(R.id.subItemCount);
                holder.item = convertView.findViewById(R.id.item);
                holder.subBtn = (TextView) convertView.findViewById(R.id.subBtn);
                convertView.setTag(holder);
            }
        }
        final VideoSubscription subscription = getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Listeners are set again on every bind because a recycled view still holds the
            // previous row's listener and the item it captured.
            if (isCategoryLabel(subscription)) {
                if (holder.title != null && subscription.getTitle() != null) {
                    holder.title.setText(subscription.getTitle());
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a header opens the screen of more subscriptions, passing the
                        // header's title, which is the category name.
                        VideoForwardHelper.toMoreVideoSubscriptionActivity((Activity)getContext(), subscription.getTitle());
                    }
                });
            } else {

                if (holder.title != null) {
                    holder.title.setText(subscription.getTitle());
                }

                if (holder.mainimage != null) {
                    ImageManager.bindCircleImage(holder.mainimage, subscription.getImgUrl(), 4);
                }

                if (holder.subtitle != null) {
                    holder.subtitle.setText(subscription.getSubtitle());
                }

                if (holder.subItemCount != null) {
                    // subItemCount shows the follower count ("N people following"), while subNum
                    // shows the content count ("N items").
                    holder.subItemCount.setText(subscription.getFavorCount()+"人关注");
                }

                if (holder.subNum != null) {
                    holder.subNum.setText(subscription.getItemCount()+"条内容");
                }

                if (holder.subBtn != null) {
                    // An own value of 1 means subscribed and gets grey text with the unsubscribe
                    // background. Any other value gets the white "follow" style.
                    if (subscription.getOwn() == 1) {
                        holder.subBtn.setText("已关注");
                        holder.subBtn.setBackgroundResource(R.drawable.video_btn_unsubscription);
                        holder.subBtn.setTextColor(0xff808080);
                    } else {
                        holder.subBtn.setText("关注");
                        holder.subBtn.setBackgroundResource(R.drawable.video_btn_subscription);
                        holder.subBtn.setTextColor(0xffffffff);
                    }

                    holder.subBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a signed-in user, the tap opens the login screen and sends
                            // no request.
                            User user = UserDataMan.getUserDataMan().getUser();
                            if (user == null) {
                                UserForwardHelper.toThirdLoginActivity((Activity) getContext());
                            } else {
                                // Only 0 sends an add request; any other own value sends a delete.
                                if (subscription.getOwn() == 0) {
                                    VideoDataMan.getDataMan().addVideoSubscription(subscription.getId(), new HttpModuleHandleListener() {
                                        @Override
                                        public void onFail(Object input, String msg) {

                                        }

                                        @Override
                                        public void onComplete(Object input, Object datas) {
                                            // The flag changes only after the server confirms, and
                                            // onFail leaves the row as it was.
                                            // notifyDataSetChanged rebinds the rows so the button
                                            // redraws.
                                            subscription.setOwn(1);
                                            notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    VideoDataMan.getDataMan().deleteVideoSubscription(subscription.getId(), new HttpModuleHandleListener() {
                                        @Override
                                        public void onFail(Object input, String msg) {

                                        }

                                        @Override
                                        public void onComplete(Object input, Object datas) {
                                            subscription.setOwn(0);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    });

                    if (!isShowFavor) {
                        holder.subBtn.setVisibility(View.GONE);
                    }
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a subscription row opens its videos, passing its code and title.
                        VideoForwardHelper.toVideoBySubcriptionActivity((Activity)getContext(), subscription.getCode(), subscription.getTitle());
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Clears the backing list, then refills it and notifies the ListView. A null argument only
     * clears the list, without a notify call.
     */
    public void addActicles(List<VideoSubscription> newses) {
        items.clear();
        if (newses != null) {
            items.addAll(newses);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views as the view's tag, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView title;
        ImageView mainimage;
        TextView subtitle;
        TextView subNum;
        TextView subItemCount;
        View item;
        TextView subBtn;
    }
}
