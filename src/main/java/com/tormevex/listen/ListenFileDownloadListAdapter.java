/*
 * Binds downloadable listening articles to list rows and shows live download progress. A row uses
 * the head-text layout when the article has no menu id and the file layout otherwise.
 * getItemViewType reports matching types 0 and 1, so ListView recycles views only within a layout.
 * getView caches children in a ViewHolder stored as the view's tag and records rows whose mp3 file
 * is not yet on disk in a weak map. refreshProgress scans that map to update the progress text and
 * download button, and it must run on the UI thread because it changes views.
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

public class ListenFileDownloadListAdapter extends ArrayAdapter<ListenActicle> {
    /**
     * Shared with the caller and read directly by getCount and getItem instead of ArrayAdapter's
     * internal list.
     */
    private List<ListenActicle> items;
    /**
     * Maps a row view to its displayed article, only for rows still needing a download. Weak keys
     * drop views once nothing else references them, and rebinding a view overwrites its entry.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();

    public ListenFileDownloadListAdapter(Context context, List<ListenActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Out-of-range positions give null rather than an exception.
        if (position >= 0 && position < getCount()){
            return items.get(position);
        }

        return null;
    }

    /**
     * Replaces the contents in place with clear then add, so the list object the caller holds
     * shows the new items too.
     */
    public void addAll(List<ListenActicle> articles){
        items.clear();
        items.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * The layout choice must agree with getItemViewType, or a recycled view could be handed to an
     * article that needs the other layout.
     */
    public View createView(int position, ViewGroup parent) {
        View v;
        final ListenActicle article = items.get(position);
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
        // Returns -1, ListView's ignore type, for out-of-range positions, so such views are not
        // recycled.
        if(position < 0 || position >= getCount()){
            return -1;
        }
        final ListenActicle article = items.get(position);
        // A null article falls through to type 0, as does one without a menu id.
        if (article != null && article.getMenuId() != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListenActicle news = getItem(position);

        // Holders are built only for newly inflated rows; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                // Applied once per inflation, so recycled rows keep the typeface.
                Typeface typeFace = ETApplication.getTypeFace();
                if(typeFace != null){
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
            // findViewById returns null for ids absent from the inflated layout, so optional
            // children are checked before use.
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
                // The corner radius is 4dp converted to pixels through DensityUtil.
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(),4.0F));
            }

            // Registered again on each bind so a reused row downloads its current article.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadUtils.download(news, getContext());
                }
            });

            // Rows whose file already exists are left out of tempNewsMap, so refreshProgress does
            // not update them.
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
     * Reads each tracked article's progress from DownloadMgr by its mp3 path. Between 1 and 99,
     * the text shows the percentage and the button is hidden. At 100 or above, both are hidden. At
     * 0 or below, only the text is hidden. For example, a value of 75 shows the download text
     * ending in 75%.
     */
    public void refreshProgress(){
        Iterator<Map.Entry<View, ListenActicle>> iterator = tempNewsMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<View, ListenActicle> entry = iterator.next();
            ListenActicle clientNews = entry.getValue();
            int downloadProgress = DownloadMgr.getAdAppMgr().getProgress(clientNews.getMp3path());
            // The tag is the ViewHolder that getView attached before adding the view to the map.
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
     * Cache of a row's child views, stored as the row's tag.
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
