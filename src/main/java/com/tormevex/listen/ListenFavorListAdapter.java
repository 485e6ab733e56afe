/*
 * Binds favourite articles to list rows and tracks download progress for rows whose audio file is
 * not yet on disk. A row uses one of two layouts, chosen by whether the article has a menu id, and
 * the view-type methods report the same split. This lets ListView recycle a row only into the
 * layout it was inflated with. getView caches child views in a ViewHolder tag and records
 * undownloaded rows in a weak map. refreshProgress, driven by the activity's one-second timer,
 * walks that map and updates each row's progress text and download button.
 */
package com.tormevex.listen;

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
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ListenActicle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ListenFavorListAdapter extends ArrayAdapter<ListenActicle> {
    /**
     * Caller-owned list. Counts and lookups read it directly rather than ArrayAdapter's own
     * storage, and addAll refills it in place so the caller's reference stays in sync.
     */
    private List<ListenActicle> items;
    /**
     * Maps a row view to the article it currently shows. Weak keys let views the ListView discards
     * drop out. A recycled view keeps a single entry because put replaces the value for the same
     * key.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

    public ListenFavorListAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Returns null for any position outside 0 to getCount()-1 instead of throwing.
        if (position >= 0 && position < getCount()){
            return items.get(position);
        }

        return null;
    }

    /**
     * Clears before adding, so the call replaces the contents rather than appending;
     * notifyDataSetChanged then redraws.
     */
    public void addAll(List<ListenActicle> articles){
        items.clear();
        items.addAll(articles);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        View v;
        final ListenActicle article = items.get(position);
        // A null menu id selects the head-text layout (view type 0); any other value selects the
        // file row (type 1).
        if (article.getMenuId() == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v =  inflater.inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.listen_file_row, parent, false);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is ListView's ignore type, so a view for such a position is not recycled.
        if(position < 0 || position >= getCount()){
            return -1;
        }
        final ListenActicle article = items.get(position);
        if (article.getMenuId() == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of non-negative types getItemViewType returns, which are 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListenActicle news = getItem(position);

        // Only a freshly inflated row gets a holder; reused views already carry one in their tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                // The typeface is applied once at inflation, and recycled rows keep it.
                Typeface typeFace = ETApplication.getTypeFace();
                if(typeFace != null){
                    // findViewById returns null for children absent from the inflated layout,
                    // hence the checks before use.
                    if(holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.downloadBtn = (ImageView) convertView.findViewById(R.id.downloadBtn);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.categoryText = (TextView) convertView.findViewById(R.id.category);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.downloadProgress = (TextView)convertView.findViewById(R.id.downloadProgress);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if(holder.subtitle != null)
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            if(holder.title != null)
                holder.title.setText(news.getTitle());
            if(holder.dateText != null)
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime().longValue()));
            if(holder.numText != null)
                holder.numText.setText(""+news.getDownloadCount());
            if(holder.categoryText != null && news.getTypeName() != null)
                holder.categoryText.setText(news.getTypeName());
            if(holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())){
                // The corner radius is 4dp converted to pixels for the current screen density.
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(),4.0F));
            }else if(holder.mainimage != null){
                // Clearing stops a recycled row from showing the image of the article it held
                // before.
                holder.mainimage.setImageDrawable(null);
            }

            // Set on every bind so the click downloads the article now in this row, not the one
            // bound when the view was first used.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadUtils.download(news, getContext());
                }
            });

            // Rows whose file already exists are not added to tempNewsMap, so refreshProgress
            // never touches them.
            if(FileDownload.isExistFile(news.getMp3path())){
                holder.downloadBtn.setVisibility(View.GONE);
            }else {
                holder.downloadBtn.setVisibility(View.VISIBLE);
                tempNewsMap.put(convertView, news);
            }
        }

        return convertView;
    }

    /**
     * For each tracked row: progress 1 to 99 shows the percentage text and hides the download
     * button. Progress of 100 or more hides both. Progress of 0 or less only hides the text,
     * leaving the button as getView set it. For example, a progress of 42 shows the text with 42%
     * and the button disappears.
     */
    public void refreshProgress(){
        Iterator<Map.Entry<View, ListenActicle>> iterator = tempNewsMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<View, ListenActicle> entry = iterator.next();
            ListenActicle clientNews = entry.getValue();
            int downloadProgress = DownloadMgr.getAdAppMgr().getProgress(clientNews.getMp3path());
            // The holder comes from the view's tag, which getView set before putting the view into
            // the map.
            ViewHolder viewHolder = (ViewHolder) entry.getKey().getTag();
            if(downloadProgress > 0 && downloadProgress < 100){
                viewHolder.downloadProgress.setText("已下载："+downloadProgress+"%");
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadBtn.setVisibility(View.GONE);
            }else if(downloadProgress >= 100){
                viewHolder.downloadProgress.setVisibility(View.GONE);
                viewHolder.downloadBtn.setVisibility(View.GONE);
            }else{
                viewHolder.downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Child views cached per row so getView avoids repeated findViewById lookups.
     */
    class ViewHolder {
        TextView subtitle;
        TextView title;
        TextView numText;
        TextView dateText;
        ImageView mainimage;
        View topSeparator;
        ImageView readedIcon;
        TextView categoryText;
        ImageView downloadBtn;
        TextView downloadProgress;
    }

}
