/*
 * Shows the articles of one category in a pull-to-refresh list, using the "category" intent extra
 * as the title and "code" as the key for cache and requests. On the first resume it fills the list
 * from the local cache and then requests fresh data. Each successful non-empty response replaces
 * the rows, is written back to the cache on a background thread, and leaves listViewBtn hidden. A
 * swipe repeats the request, and tapping a row opens BaikeDetailActivity only for articles whose
 * isBike() is true.
 */
package com.tormevex.video.listen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VideoCategoryActicleActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;

    private SwipeRefreshLayout mSwipeLayout;

    private VideoDailyIndexAdapter mAdapter;

    private String category;

    private String code;

    private TextView desc;

    BaseVisualizerView mBaseVisualizerView;
    View setHeadBtn;
    Timer timer;

    private View listViewBtn;

    private TextView titleText;

    private boolean firstFlag = true;

    /**
     * Reads the cache on the calling thread; an empty or missing cache leaves the list as it is.
     */
    private void loadLocal() {
        List<TataActicle> las = VideoDataMan.getDataMan().loadDailyCacheByCategory(code);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }
    }

    private void onLoad() {
        VideoDataMan.getDataMan().listVideoActicleByCategory(code,
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object data, String error) {
                        // On failure the existing rows stay; desc shows a "current list has no
                        // content" message and the refresh spinner stops.
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // Unchecked cast: a response that is not a List would throw
                        // ClassCastException here.
                        final List<TataActicle> las = (List<TataActicle>) datas;
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                            @Override
                            public void background() {
                                VideoDataMan.getDataMan().saveDailyCacheByCategory(code, las);
                            }
                        });



                        // refreshPullData sets listViewBtn VISIBLE for non-empty data, so the GONE
                        // that follows must come after it; after a successful load the button ends
                        // up hidden.
                        refreshPullData(las);
                        listViewBtn.setVisibility(View.GONE);
                        mSwipeLayout.setRefreshing(false);
                    }
                });

    }

    Handler handler = new Handler();


    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only non-empty lists replace the adapter contents. Empty or null results leave the current
     * rows, and the listViewBtn visibility, unchanged.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las != null && las.size() > 0) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAll(las);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_categoryacticle);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView) findViewById(R.id.xListView);

        // The adapter keeps this list as its own backing list, so rows live only there.
        mAdapter = new VideoDailyIndexAdapter(this, new ArrayList<TataActicle>());
        titleText = (TextView) findViewById(R.id.titleText);
        mListView.setAdapter(mAdapter);

        category = getIntent().getStringExtra("category");
        code = getIntent().getStringExtra("code");

        // This local shadows the titleText field, but both refer to the same view.
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (category != null) {
            titleText.setText(category);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem returns null for out-of-range positions, so the null check skips those
                // taps.
                TataActicle news = mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    private void openTarget(TataActicle news) {

        if (news != null) {
            if (news.isBike()) {
                // Failures while opening are swallowed, and taps on articles whose isBike() is
                // false do nothing.
                try {
                    BaikeDetailActivity.open(news.getId(), this);
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // firstFlag limits the cache load and first request to the first resume of this instance,
        // so returning from a detail screen keeps the current rows.
        if (firstFlag) {
            firstFlag = false;
            loadLocal();
            onLoad();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe only repeats the network request; the cache is not reread.
        onLoad();
    }

    @Override
    public String getStatType() {
        return "video_bycategory_acticle";
    }

    @Override
    public String getStatValue() {
        // E.g. code "c1" and category "News" give "c1-News"; a missing extra appears as "null".
        return code + "-" + category;
    }
}
