/*
 * Binds follow-read sentences to list rows and keeps track of one playing row. A row tap calls
 * selectPlay or stopPlay. selectPlay records the position in playMap, starts the sentence audio,
 * scrolls to the row and redraws, so getView shows the operate bar only on that row. playNext and
 * playPrev step playIndex with wrap-around. setList must run before any selectPlay, because
 * selectPlay scrolls mListView and the constructor does not store its list view argument.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.view.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NewFollowReadAdapter extends ArrayAdapter<FollowRead> {

    private List<FollowRead> items;
    /**
     * Holds at most one entry, the playing position, because selectPlay clears it before adding
     * and stopPlay empties it.
     */
    private Map<Integer, Boolean> playMap = new HashMap<>();
    private ListView mListView;
    /**
     * Index of the last selected row, used by playNext, playPrev and restartPlay.
     */
    private int playIndex = 0;

    private Map<String, RoundProgressBar> viewMap = new WeakHashMap<>();

    public NewFollowReadAdapter(Context context, List<FollowRead> items, ListView aListView) {
        // The ArrayAdapter's own list is left empty. getCount and getItem are overridden to read
        // the items list passed in here.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getPlayIndex() {
        return playIndex;
    }

    @Override
    public FollowRead getItem(int position) {
        // Returns null for a position outside 0..size-1 instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public View createView(final int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.followread_new_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every valid row uses type 1. -1 is AdapterView's ignore type, so such a view is not
        // recycled.
        return position >= 0 && position < getCount() ? 1 : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FollowRead msg = getItem(position);

        // A holder is created only for a newly inflated row. Recycled rows bring their holder back
        // through the view tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            final ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.cnContent = (TextView) convertView.findViewById(R.id.cnContent);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.followReadNumText = (TextView) convertView.findViewById(R.id.followReadNumText);
                holder.orderText = (TextView) convertView.findViewById(R.id.orderText);

                holder.operateBar = convertView.findViewById(R.id.operateBar);
                holder.kouyuBtn = (FollowKouyuView) convertView.findViewById(R.id.kouyuBtn);
                holder.scoresText = (TextView) convertView.findViewById(R.id.scoresText);

                FontUtils.populateRobotLight(holder.content);
                FontUtils.populateRobotLight(holder.cnContent);
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (!TextUtils.isEmpty(msg.getContent())) {
                holder.content.setText(msg.getContent());
            }

            if (!TextUtils.isEmpty(msg.getCnContent())) {
                holder.cnContent.setText(msg.getCnContent());
            }

            // Tapping the playing row stops it, and tapping any other row makes it the only
            // playing row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPlaying(position)) {
                        selectPlay(position);
                    } else {
                        stopPlay();
                    }
                }
            });

            holder.followReadNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Audio is stopped before the detail screen opens.
                    AudioMgr.stop();
                    FollowReadDetailActivity.open(msg, getContext());
                }
            });

            // Only the playing row shows the operate bar. Redraws after selectPlay or stopPlay
            // update this for every visible row.
            if (isPlaying(position)) {
                holder.operateBar.setVisibility(View.VISIBLE);
            } else {
                holder.operateBar.setVisibility(View.GONE);
            }

            if (holder.orderText != null) {
                // The shown order is 1-based, so position 0 reads "1".
                holder.orderText.setText(String.valueOf(position + 1));
            }

            if (holder.scoresText != null) {
                holder.scoresText.setVisibility(View.GONE);
            }

            String speakUrl = msg.getSpeakUrl();

            // The record view gets the sentence text, its audio URL and duration, and a content
            // type built from the item id. It also gets the content and score views, which
            // compareText works with.
            if (holder.kouyuBtn != null) {
                holder.kouyuBtn.setSpeakTime(msg.getSpeakTime());
                holder.kouyuBtn.setSpeakUrl(speakUrl);
                holder.kouyuBtn.setSpeakText(msg.getContent());
                holder.kouyuBtn.setContentType(msg.getId() + "#followread");
                holder.kouyuBtn.setCompareTextView(holder.content);
                holder.kouyuBtn.setScoresText(holder.scoresText);
                holder.kouyuBtn.compareText();
            }
        }

        return convertView;
    }

    public void playNext() {
        // Wraps around at the end. With 3 items and playIndex 2, selectPlay(0) runs, and it resets
        // playIndex to 0.
        if (playIndex < items.size() - 1) {
            playIndex = playIndex + 1;
            selectPlay(playIndex);
        } else {
            selectPlay(0);
        }
    }

    public void playPrev() {
        // Wraps to the last item when playIndex is 0. With an empty list this selects -1, which
        // getItem maps to null, so nothing plays.
        if (playIndex > 0) {
            playIndex = playIndex - 1;
            selectPlay(playIndex);
        } else {
            selectPlay(items.size() - 1);
        }
    }

    public void restartPlay() {
        selectPlay(playIndex);
    }

    public void selectPlay(int position) {
        // Clearing first keeps only one row marked as playing. The position is recorded even when
        // it has no item.
        playMap.clear();
        playMap.put(position, true);
        FollowRead msg = getItem(position);
        if (msg != null) {
            playIndex = position;
            play(msg);
            mListView.smoothScrollToPosition(position);
            notifyDataSetChanged();
        }
    }

    public void stopPlay() {
        playMap.clear();
        FollowReadDataMan.getDataMan().stop();
        notifyDataSetChanged();
    }

    /**
     * A position missing from the map counts as not playing.
     */
    private boolean isPlaying(int position) {
        Boolean play = playMap.get(position);
        return play == null ? false : play;
    }

    private void play(FollowRead followRead) {
        // Both callbacks are empty, so the end of playback neither moves to the next row nor
        // clears the playing mark.
        AudioMgr.startPlayVoice(followRead.getSpeakUrl(), new AudioMgr.SuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void playover() {
            }
        });
    }

    public void setList(ListView l) {
        mListView = l;
    }

    class ViewHolder {
        TextView content;
        TextView followReadNumText;
        TextView cnContent;
        TextView orderText;

        TextView scoresText;
        View topSeparator;
        View operateBar;

        FollowKouyuView kouyuBtn;
    }

}
