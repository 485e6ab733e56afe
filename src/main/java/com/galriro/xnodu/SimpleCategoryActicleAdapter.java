/*
 * Backs the category list with its own list instead of ArrayAdapter's storage: the constructor
 * passes no data to the superclass, and getCount, getItem and addAll work on items. Rows come in
 * three kinds, each with its own layout: a category label (id -1), a baike entry whose target is a
 * video, and an ordinary article. This lets the ListView recycle rows only within the same kind.
 * getView binds title, subtitle, image and view-count text through a cached ViewHolder.
 */
package com.galriro.xnodu;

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
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.TataActicle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCategoryActicleAdapter extends ArrayAdapter<TataActicle> {
    private List<TataActicle> items;

    /**
     * Maps category keys to display labels for label rows; keys not in the map are shown as they
     * are.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public SimpleCategoryActicleAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions give null, which the activity's click listener checks for.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Replaces rather than appends, because the list is cleared first: calling it twice with two
     * articles each leaves two rows.
     */
    public void addAll(List<TataActicle> articles) {
        items.clear();
        items.addAll(articles);
        this.notifyDataSetChanged();
    }

    /**
     * The layout chosen here must match getItemViewType for the same position, since ListView
     * hands a recycled view back only to a row of the same type.
     */
    public View createView(int position, ViewGroup parent) {
        View convertView;
        TataActicle article = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (isCategoryLabel(article)) {
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        } else if (isVideo(article)) {
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for labels, 1 for videos and 2 otherwise, all below the count of 3 from
        // getViewTypeCount. Out of range it returns -1, the value AdapterView treats as a type to
        // ignore when recycling.
        if (position >= 0 && position < getCount()) {
            TataActicle article = items.get(position);
            if (isCategoryLabel(article))
                return 0;

            if (isVideo(article))
                return 1;
            else
                return 2;
        }
        return -1;
    }

    /**
     * The target Map is filled into a BaikeActicle by reflection. Any failure, such as a target
     * that is not a Map, counts as not a video.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBike()) {
            try {
                BaikeActicle ba = (BaikeActicle) ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
                if (ba.isVideoType())
                    return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle article) {
        return article.getId() == -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private String getCategoryLabel(String key) {
        String label = categoryLabelMap.get(key);
        return label != null ? label : key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);

        ViewHolder holder;
        // Views are looked up once per new row and kept in the tag; recycled rows skip the lookups
        // and read the holder back.
        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = convertView.findViewById(R.id.subtitle);
                holder.title = convertView.findViewById(R.id.title);
                holder.category = convertView.findViewById(R.id.category);

                // The app font is applied only when one is loaded.
                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = convertView.findViewById(R.id.mainimage);
                holder.desc = convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                // A label row stores its category key in the title: "read" shows its mapped label,
                // and an unknown key is shown unchanged.
                if (isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }

            if (holder.subtitle != null) {
                // Max lines is set on every bind because a recycled title keeps the value from its
                // last row. Rows with a subtitle get one line; baike rows, whose subtitle is
                // cleared, get two.
                if (!news.isBike()) {
                    holder.subtitle.setText(news.getSubtitle());
                    if (holder.title != null)
                        holder.title.setMaxLines(1);
                } else {
                    if (holder.title != null)
                        holder.title.setMaxLines(2);
                    holder.subtitle.setText("");
                }
            }

            // The category text is always hidden in this list.
            if (holder.category != null) {
                holder.category.setVisibility(View.GONE);
            }

            // With an empty image URL the recycled image view is cleared.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImageCenterCrop(holder.mainimage, news.getImgUrl(), 4, 1.43f);
            } else if (holder.mainimage != null) {
                holder.mainimage.setImageDrawable(null);
            }
            if (holder.desc != null) {
                holder.desc.setText(news.toViewTimesStr());
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView category;
        TextView dateText;
        TextView desc;
        ImageView mainimage;

        TextView numText;

        ImageView downloadBtn;
        TextView downloadProgress;
        ImageView readedIcon;

        View topSeparator;
    }
}
