/*
 * Lists TataActicle rows from its own List instead of ArrayAdapter's internal storage, overriding
 * getCount and getItem to read that list. Each row falls into one of three view types: a category
 * label (id -1), a video (an isBike article whose target map converts to a BaikeActicle of video
 * type), or any other article. getView inflates the layout for a new row and caches its child
 * views in a ViewHolder tag, then binds the title, subtitle, category, image and view-count text
 * on every call. Category-label titles are treated as keys into a fixed map of Chinese display
 * labels, falling back to the key itself.
 */
package com.tormevex.video.listen;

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
import com.tormevex.base.util.DensityUtil;
import com.tormevex.video.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDailyIndexAdapter extends ArrayAdapter<TataActicle> {

   /**
    * The same list instance the caller passed in; addAll changes its contents in place, so the
    * caller sees the change as well.
    */
   private List<TataActicle> items;

    Map<String, String> categoryLabelMap = new HashMap<>();

    public VideoDailyIndexAdapter(final Context context, List<TataActicle> items) {
        // Resource id 0 because getView inflates its own layouts. ArrayAdapter's own list stays
        // unused, since the count and items come from items.
        super(context, 0);
        this.items = items;

        // Display labels for category-label rows, keyed by the row title.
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
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    public void addAll(List<TataActicle> lms) {
        // Clearing before adding makes each refresh replace the rows instead of appending
        // duplicates.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * Videos and other articles inflate the same layout but remain separate view types, so a
     * recycled view is only reused within its own type.
     */
    public View createView(int position, ViewGroup parent) {
        View convertView = null;
        TataActicle lm = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (isCategoryLabel(lm)) {
            convertView = layoutInflater.inflate(R.layout.video_tata_category, parent,
                    false);
        } else if (isVideo(lm)) {
            convertView = layoutInflater.inflate(R.layout.video_tata_big_xgnyy_nrow, parent,
                    false);
        } else {
            convertView = layoutInflater.inflate(R.layout.video_tata_big_xgnyy_nrow, parent,
                    false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView's ignore type, so ListView does not recycle views for out-of-range
        // positions. Valid types 0 to 2 must stay below getViewTypeCount.
        int type = -1;
        if (position < 0 || position >= getCount()) {
            type = -1;
        } else {
            TataActicle lm = items.get(position);
            if (isCategoryLabel(lm)) {
                type = 0;
            } else if (isVideo(lm)) {
                type = 1;
            } else {
                type = 2;
            }
        }

        return type;
    }

    private boolean isVideo(TataActicle news){
        if (news.isBike()) {
            try {
                // Converts the target map into a BaikeActicle by reflection on every call,
                // including during view-type lookups. Any exception, such as a target that is not
                // a Map, makes the row count as not a video.
                BaikeActicle ba = (BaikeActicle) ReflectionUtil.fillObjectByReflect(BaikeActicle.class,
                        (Map) news.getTarget());
                if (ba.isVideoType()) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle lm) {
        // Rows with id -1 are category-label rows, and their titles are keys into
        // categoryLabelMap.
        return lm.getId()==-1l;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three types 0, 1 and 2 returned by getItemViewType.
        return 3;
    }

    private String getCategoryLabel(String key){
        String label = categoryLabelMap.get(key);
        if(label == null){
            // Unknown keys are shown unchanged, e.g. "news" stays "news", while "book" gets its
            // mapped label.
            return key;
        }
        return label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = createView(position, parent);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                Typeface typeFace = ETApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    // title is set without a null check, so when a typeface is present every
                    // inflated layout needs an R.id.title view; subtitle is checked because a
                    // layout may lack it.
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Binding runs on every call because a recycled view still holds the previous row's
            // data.
            if (holder.title != null) {
                if (isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }
            if (holder.subtitle != null) {
                // Rows whose isBike() is false show their subtitle and a one-line title; isBike
                // rows blank the subtitle and allow two lines. Both branches set the line count,
                // so a recycled view never keeps the wrong one.
                if (!news.isBike()) {
                    holder.subtitle.setText(news.getSubtitle());
                    if (holder.title != null) {
                        holder.title.setMaxLines(1);
                    }
                } else {
                    if (holder.title != null) {
                        holder.title.setMaxLines(2);
                    }
                    holder.subtitle.setText("");
                }
            }
            if (holder.category != null && news.getTypeName() != null) {
                holder.category.setText(news.getTypeName());
            }

            if (holder.mainimage != null) {
                // When there is no URL the image is cleared, so a recycled row does not keep the
                // previous row's picture.
                if (!TextUtils.isEmpty(news.getImgUrl())) {
                    // The corner radius is 2dp converted to pixels for this screen's density.
                    ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), DensityUtil.dip2px(getContext(), 2.0F));
                } else {
                    holder.mainimage.setImageDrawable(null);
                }
            }
            if (holder.desc != null) {
                holder.desc.setText(news.toViewTimesStr());
            }

        }

        return convertView;
    }

    /**
     * Child views looked up once per inflated row; any view the layout lacks stays null and
     * binding skips it.
     */
    class ViewHolder {
        TextView title;

        TextView subtitle;

        ImageView mainimage;

        ImageView readedIcon;

        TextView dateText;

        ImageView downloadBtn;

        TextView downloadProgress;

        View topSeparator;

        TextView category;

        TextView desc;

        TextView numText;
    }
}
