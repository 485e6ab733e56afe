/*
 * Binds articles to small video cards with a title, image, time label and category, reading them
 * from its own list field rather than from ArrayAdapter's storage. Because the base adapter is
 * built with no data, getCount and getItem are overridden to read that field. addAll replaces its
 * contents, updateTailNews appends, and setOwn updates the own value for every article by one
 * user, and each of these redraws the list.
 */
package com.tormevex.video.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.video.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSmallCardAdapter extends ArrayAdapter<BaikeActicle> {
    /**
     * Holds the same list object the caller passed in, and addAll, updateTailNews and setOwn
     * change it in place.
     */
    private List<BaikeActicle> items;
    Map<String,String> categoryLabelMap=new HashMap<String,String>();
    class ViewHolder {

        TextView title;
        TextView timeLabel;
        TextView category;
        View headBar;
        ImageView mainimage;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaikeActicle getItem(int position) {

        // A position outside 0..getCount()-1 gives null instead of an exception; with 3 items,
        // positions -1 and 3 both return null.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public VideoSmallCardAdapter(Context context, List<BaikeActicle> items) {
        super(context, 0);
        this.items = items;

    }

    /**
     * Replaces rather than appends: the list is cleared first, so 4 articles passed after 10 leave
     * exactly 4.
     */
    public void addAll(List<BaikeActicle> lms) {
        items.clear();
        items.addAll(lms);

        this.notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(this.getContext());
        View convertView = li.inflate(R.layout.video_index_video_small_row, parent, false);
        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // In-range rows use type 0; -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the ListView does not
        // recycle a view given that type.
        return position >= 0 && position < getCount() ? 0 : -1;
    }

    public void updateTailNews(List<BaikeActicle> newses) {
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

        BaikeActicle news = this.getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = createView(position, parent);

            holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                ETApplication.getTypeFace();

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.timeLabel=(TextView)convertView.findViewById(R.id.timeLabel);
                holder.headBar=convertView.findViewById(R.id.headBar);

                convertView.setTag(holder);


            }
        }
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            if (holder.mainimage != null) {
                if (!TextUtils.isEmpty(news.getImgUrl()))
                    ImageManager.bindImage(holder.mainimage, news.getImgUrl());
            }
            if (holder.timeLabel != null) {
                // TimeUtil turns the article's speak time into the text for the card's time label.
                holder.timeLabel.setText(TimeUtil.getVideoTimestr(news.getSpeakTime()));
            }
            if(holder.category!=null) {
                holder.category.setText(news.getCategory());
            }
        }



        return convertView;
    }

    /**
     * Sets own on every article whose user id equals the given article's, skipping those with a
     * null id; with ids a, null, a and an article from a, items 0 and 2 change. The list is
     * redrawn even when nothing matched.
     */
    public void setOwn(BaikeActicle acticle, int own) {
        if(items!=null){
            for(BaikeActicle ba : items){
                if(ba.getUserId()!=null && ba.getUserId().equals(acticle.getUserId())){
                   ba.setOwn(own);
                }
            }
        }
        notifyDataSetChanged();
    }
}
