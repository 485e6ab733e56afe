/*
 * Renders article lists, drawing each article as one of three row layouts: video, image or text.
 * It reads and writes the List handed to its constructor rather than ArrayAdapter's own storage,
 * so its owner can change that list and then call notifyDataSetChanged. getItemViewType and
 * createView check the article in the same order, so a recycled row matches its article's layout,
 * and getView fills whichever views that layout has. A VideoAdRenderer must be set before video
 * rows are drawn or any row is clicked.
 */
package com.tormevex.baike;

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
import com.tormevex.base.util.ImageManager;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.video.R;
import com.tormevex.video.VideoActicle;
import com.tormevex.video.VideoAdRenderer;

import java.util.List;

public class BaikeIndexAdapter extends ArrayAdapter<BaikeActicle> {

    private List<BaikeActicle> items;
    private VideoAdRenderer videoAdRender;

    public BaikeIndexAdapter(Context context, List<BaikeActicle> items) {
        // Resource id 0 and no initial objects; the base class storage is not read, because
        // getCount and getItem use items.
        super(context, 0);
        this.items = items;
    }

    public void setVideoAdRender(VideoAdRenderer videoAdRender) {
        this.videoAdRender = videoAdRender;
    }


    public int getCount() {
        return items.size();
    }

    /**
     * Positions out of range, such as -1 or getCount(), give null instead of throwing.
     */
    public BaikeActicle getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Replaces the shared list's contents with lms rather than appending.
     */
    public void addAll(List<BaikeActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * Clears first as well, so inserting at index 0 leaves exactly lms; rows shown before are
     * dropped.
     */
    public void addAllAtHead(List<BaikeActicle> lms) {
        items.clear();
        items.addAll(0, lms);
        notifyDataSetChanged();
    }

    /**
     * Picks the layout from the article at position: video rows come from the renderer, image rows
     * use baike_row and the rest use baike_row_text.
     */
    public View createView(int position, ViewGroup parent) {
        final BaikeActicle lm = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        View convertView = null;
        if (lm.isVideoType()) {
            convertView = videoAdRender.createAdView(getContext(), parent);
        } else if (lm.isImageType()) {
            convertView = layoutInflater.inflate(R.layout.baike_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.baike_row_text, parent, false);
        }

        return convertView;
    }

    /**
     * Codes are 0 for video, 1 for image and 2 for text, following createView's order, and -1 out
     * of range. ListView hands getView a convertView only of the same type, which is why a reused
     * view is filled without rechecking its layout.
     */
    public int getItemViewType(int position) {
        int type = -1;
        if (position >= 0 && position < getCount()) {
            BaikeActicle lm = items.get(position);
            type = lm.isVideoType() ? 0 : lm.isImageType() ? 1 : 2;
        }
        return type;
    }

    /**
     * Must match the three codes 0 to 2 that getItemViewType returns.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Builds a row and its ViewHolder only when none is recycled, then binds the fields on every
     * call, because a reused row still holds an earlier article's data.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaikeActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                // Lookups give null where a layout has no such view; the binding below checks each
                // holder field before use.
                holder.userIcon = (ImageView) convertView
                        .findViewById(R.id.userIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.userName);

                // The typeface is set once when the row is created, since a recycled row keeps it.
                Typeface typeFace = ETApplication.getRobotTypeFace();
                if (typeFace != null) {
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }


        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            // Clearing the image when there is no URL stops a recycled row from showing the
            // previous article's picture; the user icon below follows the same rule.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 0);
            } else if (holder.mainimage != null) {
                holder.mainimage.setImageDrawable(null);
            }
            if (holder.userIcon != null && !TextUtils.isEmpty(news.getPhotoUrl())) {
                ImageManager.bindCircleImage(holder.userIcon, news.getPhotoUrl(), 100);
            } else if (holder.userIcon != null) {
                holder.userIcon.setImageDrawable(null);
            }

            if (holder.userName != null) {
                holder.userName.setText(news.getUserName());
            }

            // Final copy so the click listener can hand this row to the renderer.
            final View _convertView = convertView;
            // Video rows are also passed to the renderer, wrapped with the article's landing page,
            // image, title, id and user name.
            if (news.isVideoType()) {
                VideoActicle video = new VideoActicle(news.getLandpage(),
                        news.getImgUrl(), news.getTitle(), news.getId(),
                        news.getUserName());
                videoAdRender.renderAdView(convertView, new NativeResponse(video));
            }

            // A click stops this row's video in the renderer before opening the detail screen for
            // the article id; the adapter's context must be an Activity for the cast.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoAdRender.stop(_convertView);
                    BaikeDetailActivity.open(news.getId(), (Activity) getContext());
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
     * Holds the views found once per row; it is stored on the row with setTag and read back on
     * every bind.
     */
    class ViewHolder {
        ImageView mainimage;
        TextView title;
        TextView dateText;
        TextView numText;
        ImageView downloadBtn;
        ImageView readedIcon;
        TextView userName;
        TextView category;
        ImageView userIcon;
        View topSeparator;
    }
}
