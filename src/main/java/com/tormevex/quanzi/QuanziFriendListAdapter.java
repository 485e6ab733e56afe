/*
 * Binds Friend records to rows that show an avatar, a name, a place and a follow button. The
 * friendlist flag picks which side of each record is shown and sent: true uses the to-user fields,
 * false the user fields. Rows are inflated once and reused through a ViewHolder stored as the view
 * tag. The button asks QuanziDataMan to add or delete the friend and, on success, asks the
 * FriendRefreshListener to reload, so the label changes only when new data is bound.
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

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;

import java.util.List;

public class QuanziFriendListAdapter extends ArrayAdapter<Friend> {


    /**
     * getCount and getItem read this list instead of ArrayAdapter's own storage, so the list's
     * owner must call notifyDataSetChanged after changing it.
     */
    private List<Friend> items;
    /**
     * Read on every bind and on every button click, so a change affects only rows bound
     * afterwards.
     */
    public boolean friendlist = true;

    public QuanziFriendListAdapter(Context context, List<Friend> items, ListView listView) {
        // Resource 0 is passed because getView is overridden and inflates rows through createView.
        super(context, 0);
        this.items = items;
    }

    /**
     * With no listener set, a successful add or delete is not shown until the list is reloaded
     * some other way.
     */
    private FriendRefreshListener friendRefreshListener;

    public void setFriendRefreshListener(FriendRefreshListener friendRefreshListener){
        this.friendRefreshListener = friendRefreshListener;
    }

    interface FriendRefreshListener {
        void refreshFriends();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Friend getItem(int position) {
        // An out-of-range position gives null instead of an exception, so a caller can pass an
        // offset position and test the result.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View convertView = layoutInflater.inflate(R.layout.quanzi_friend_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCount()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Friend msg = getItem(position);
        // A new row is inflated only when no recycled view is offered; the holder caches the child
        // lookups so later binds skip findViewById.
        if (convertView == null) {
            convertView = createView(position, parent);
            final ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.addFriendBtn = (TextView) convertView.findViewById(R.id.addFriendBtn);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.mainimage != null) {
                // Recycled rows are cleared when the URL, place or name is empty, so such a
                // row does not keep the previous row's image or text.
                if(friendlist){
                    if (!TextUtils.isEmpty(msg.getToUserImageUrl())) {
                        ImageManager.bindCircleImage(holder.mainimage, msg.getToUserImageUrl(), DensityUtil.dip2px(getContext(), 80));
                    } else {
                        holder.mainimage.setImageDrawable(null);
                    }
                }else {
                    if (!TextUtils.isEmpty(msg.getUserImageUrl())) {
                        ImageManager.bindCircleImage(holder.mainimage, msg.getUserImageUrl(), DensityUtil.dip2px(getContext(), 80));
                    } else {
                        holder.mainimage.setImageDrawable(null);
                    }
                }


            }
            if (!TextUtils.isEmpty(msg.getPlace())) {
                if (friendlist) {
                    holder.subtitle.setText(msg.getToUserPlace());
                }else {
                    holder.subtitle.setText(msg.getPlace());
                }
            } else {
                holder.subtitle.setText("");
            }
            if(friendlist){
                if (!TextUtils.isEmpty(msg.getToUserName())) {
                    holder.title.setText(msg.getToUserName());
                } else {
                    holder.title.setText("");
                }
            }else {
                if (!TextUtils.isEmpty(msg.getUserName())) {
                    holder.title.setText(msg.getUserName());
                } else {
                    holder.title.setText("");
                }
            }
            // The listener is set again on each bind because a recycled view may have shown
            // another position; the closure holds this row's Friend.
            if (holder.addFriendBtn != null) {
                holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.friend()) {
                            deleteFriend(msg, holder.addFriendBtn);
                        } else {
                            addFriend(msg, holder.addFriendBtn);
                        }
                    }
                });

                // The label and colour come only from the Friend's state: grey 已关注 (following) or
                // red 关注 (follow).
                if (msg.friend()) {
                    holder.addFriendBtn.setText("已关注");
                    holder.addFriendBtn.setTextColor(0xff808080);
                } else {
                    holder.addFriendBtn.setText("关注");
                    holder.addFriendBtn.setTextColor(0xffbe1029);
                }
            }
        }
        return convertView;
    }

    /**
     * The row's Friend is not changed here. On success the listener reloads the list; on failure a
     * toast reads 操作失败 (operation failed).
     */
    private void deleteFriend(Friend friend, TextView addFriendBtn) {
        // The id is taken from the same side as the displayed row: the to-user id in friend-list
        // mode, the user id otherwise.
        String userId = "" + friend.getToUserId();
        if(!friendlist){
            userId = "" + friend.getUserId();
        }
        QuanziDataMan.getDataMan().deleteFriend(userId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object in, String msg) {
                ToastUtils.show("操作失败");
            }

            @Override
            public void onComplete(Object intput, Object data) {
                if(friendRefreshListener != null){
                    friendRefreshListener.refreshFriends();
                }
            }
        });
    }

    /**
     * Works like deleteFriend but sends an add request, with the same id choice, failure toast and
     * reload on success.
     */
    private void addFriend(Friend friend, TextView addFriendBtn) {
        String userId = "" + friend.getToUserId();
        if(!friendlist){
            userId = "" + friend.getUserId();
        }
        QuanziDataMan.getDataMan().addFriend(userId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object in, String msg) {
                ToastUtils.show("操作失败");
            }

            @Override
            public void onComplete(Object intput, Object data) {
                if(friendRefreshListener != null){
                    friendRefreshListener.refreshFriends();
                }
            }
        });
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView mainimage;
        View topSeparator;
        TextView addFriendBtn;
    }
}
