/*
 * Adapter that draws each Msg as a msg_new_row view. It holds the caller's list itself, so the
 * caller's in-place changes show after notifyDataSetChanged. getView inflates a row once, caches
 * its child views in a ViewHolder stored as the view's tag, and then binds content, sender avatar
 * and name, source label, time and an unread marker. Tapping a row marks that message read in the
 * database by update time. Up counts live only in an in-memory map keyed by the id as a string:
 * getUps reads it, while setUps and cancelUps change it.
 */
package com.tormevex.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {
    private List<Msg> items;
    private Context context;
    private LayoutInflater inflater;
    private Map<String, Integer> commentMaps = new HashMap<String, Integer>();

    public MsgListAdapter(Context context, List<Msg> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Msg getItem(int position) {
        return (Msg) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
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


    /**
     * The position is not used. Inflating against parent with attachToRoot false gives correct
     * layout params and leaves attaching to the ListView.
     */
    public View createView(int position, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View convertView = layoutInflater.inflate(R.layout.msg_new_row, parent, false);

        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Msg news = getItem(position);

        // Recycled views arrive with a holder already in their tag, so lookups and font setup
        // happen once per inflated row.
        if (convertView == null) {
            convertView = createView(position,parent);

            ViewHolder holder = new ViewHolder();

            if (convertView != null) {

                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tipIcon = (TextView) convertView.findViewById(R.id.tipIcon);

                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.source = (TextView) convertView.findViewById(R.id.source);

                holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);

                FontUtils.populateRobotLight(holder.userName);
                FontUtils.populateRobotLight(holder.title);


                convertView.setTag(holder);
            }
        }

        if (convertView != null) {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                // The title is hidden first so that a recycled row whose message has no content
                // does not show the previous text.
                holder.title.setVisibility(View.GONE);
                try {
                    if (news.getContent() != null) {
                        holder.title.setText(news.toFormatContent());
                        holder.title.setVisibility(View.VISIBLE);
                    }

                    if (holder.commentImage != null) {
                        holder.commentImage.setVisibility(View.GONE);
                    }

                    // zanText is not null-checked, but an exception here is caught and printed, so
                    // the rest of the row still binds.
                    holder.zanText.setText(getUps(news.getId()));

                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }

            // The avatar is bound only when the sender image URL is non-empty.
            if (holder.userIcon != null && !TextUtils.isEmpty(news.getFromImgUrl())) {

                ImageManager.bindCircleImage(holder.userIcon, news.getFromImgUrl(), 100);

            }

            if (holder.userName != null) {
                holder.userName.setText(news.getFromLabel());
            }

            if (holder.source != null) {
                holder.source.setText(EToolUtils.getTypeLabel(news.getSource()));
            }

            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(news.getUpdateTime()));
            }

            if (holder.tipIcon != null) {
                // The marker shows while isReaded is false, i.e. the message is still unread.
                if (!news.isReaded())
                    holder.tipIcon.setVisibility(View.VISIBLE);
                else
                    holder.tipIcon.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so that it captures this row's message. It
            // updates only the database; the marker changes after the list is reloaded.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgSQLDataMan.getDbDataManager().setMsgReadedByTime(news.getUpdateTime());
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }

        return convertView;
    }

    /**
     * A missing id reads as "0". For example, a map holding "7" mapped to 2 gives "2" for id 7.
     */
    private String getUps(Long id) {
        Integer num = commentMaps.get(String.valueOf(id));
        if(num == null)
            num = 0;
        return String.valueOf(num)  ;
    }

    /**
     * An absent id is left absent. A present count drops by one with no lower bound, so 0 becomes
     * -1.
     */
    private void cancelUps(Long id){
        Integer num = commentMaps.get(String.valueOf(id));
        if(num == null)
            num = 0;
        else
            commentMaps.put(String.valueOf(id), num-1);
    }

    /**
     * An absent id starts from 0, so the first call stores 1.
     */
    private void setUps(Long id){
        Integer num = commentMaps.get(String.valueOf(id));
        if(num == null)
            num = 0;

        commentMaps.put(String.valueOf(id), num+1);
    }

    /**
     * Caches the child views of one inflated row so that rebinding skips findViewById.
     */
    class ViewHolder {

        ImageView mainimage;
        ImageView commentImage;
        TextView source;
        public TextView commentItemTime;
        public TextView userName;
        public TextView title;
        public TextView dateText;
        public TextView numText;
        public TextView tipIcon;
        public ImageView readedIcon;
        public ImageView downloadBtn;
        public ImageView userIcon;
        public View topSeparator;

        public TextView zanText;
        public ImageView zanImage;
    }
}
