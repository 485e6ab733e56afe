/*
 * Supplies rows for the daily article list; each row shows an article's title, subtitle, image and
 * a line of difficulty, word count and category text. Articles live in a list held by the adapter
 * rather than in ArrayAdapter's own storage, and getCount, getItem and addAll all work on that
 * list. getView inflates a row once, caches its views in a ViewHolder tag, and fills them on each
 * bind.
 */
package com.tormevex.read;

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
import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.ReadActicle;

import java.util.List;

public class ReadIndexListAdapter extends ArrayAdapter<ReadActicle> {
    /**
     * The same list object passed to the constructor, so the caller's list changes whenever addAll
     * runs.
     */
    private List<ReadActicle> items;
    /**
     * getView looks up only the subtitle, title, category and mainimage views; the other fields
     * stay null.
     */
    class ViewHolder {
        TextView subtitle;
        TextView title;
        TextView category;
        TextView dateText;
        TextView numText;
        ImageView mainimage;
        ImageView readedIcon;
        TextView downloadProgress;
        ImageView downloadBtn;
        View topSeparator;

    }

    public ReadIndexListAdapter(Context context, List<ReadActicle> items) {
        // The base adapter gets no data; counts and items come from the items field instead.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        // Positions outside 0 to count minus one return null instead of throwing, which lets
        // callers test a mapped position.
        if( position>=0 && position < getCount()){
            return items.get(position);
        }
        return null;
    }

    /**
     * Replaces rather than appends: the list is emptied before the new articles are added, and
     * then the list view is told to redraw.
     */
    public void addAll(List<ReadActicle> lms){
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent){
        ReadActicle acticle = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.read_indexlist_row, parent, false);
        return convertView;
    }

    /**
     * Every valid position reports type 1, inside the 0 to 1 range that getViewTypeCount allows;
     * an out-of-range position gets -1, which ListView treats as a view type it does not recycle.
     */
    @Override
    public int getItemViewType(int position) {
        if( position>=0 && position < getCount()){
            ReadActicle acticle = items.get(position);
            return 1;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadActicle news = getItem(position);
        // Inflation, view lookup and typeface setup happen only for a new row; recycled rows keep
        // their holder in the view tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if(convertView!=null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                Typeface typeFace = ETApplication.getRobotTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }

        if(convertView!=null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Each text view may be absent from the layout, so a missing one is skipped rather
            // than dereferenced.
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.subtitle != null) {
                holder.subtitle.setText(news.getSubtitle());
            }

            if (holder.category != null) {
                holder.category.setText(readExtraInfo(news));
            }

            if (holder.mainimage != null) {
                if (!TextUtils.isEmpty(news.getImgUrl())) {
                    // Views are reused, so a row whose item has no image is cleared below.
                    ImageManager.bindCircleImageCenterCrop(holder.mainimage, news.getImgUrl(), 20, 1.25F);
                } else {
                    holder.mainimage.setImageDrawable(null);
                }
            }
        }

        return convertView;
    }



    /**
     * Builds the info line. With levels shown, level "B", 350 words and channel "News" give "难度：B
     * |  单词数：350 | 类别： News"; without levels, the difficulty part is dropped.
     */
    private String readExtraInfo(ReadActicle news){
        String info;
        if( ReadConfig.isShowLevel ){
            info = "难度：" + news.getLevelStr() + "  |  " + "单词数：" + news.getWordNum() + " | 类别： " + news.getChannelLabel();
        }else{
            info = "单词数：" + news.getWordNum() + " | 类别： " + news.getChannelLabel();
        }
        return info;
    }
}
