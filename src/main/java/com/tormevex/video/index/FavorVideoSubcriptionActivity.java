/*
 * Shows the favorite video subscriptions from VideoDataMan in a pull-to-refresh list. onCreate
 * fills the list at once from synchronously loaded favorites, then every onResume and every swipe
 * asks VideoDataMan again through onLoad. A non-empty result replaces the contents of items, the
 * list the adapter was built on, and notifies the adapter; an empty or null result keeps the
 * current rows, and a failure only sets desc and stops the spinner.
 */
package com.tormevex.video.index;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class FavorVideoSubcriptionActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private boolean firstFlag = true;

    private ListView mListView;
    /**
     * Handed to the adapter in onCreate; refreshes edit this list in place and then notify the
     * adapter, so it must not be reassigned.
     */
    private ArrayList<VideoSubscription> items = new ArrayList();
    private VideoTopAdapter<VideoSubscription> mAdapter;
    private TextView desc;
    View setHeadBtn;
    Handler handler = new Handler();
    private View listViewBtn;

    private SwipeRefreshLayout mSwipeLayout;

    private void onLoad() {
        VideoDataMan.getDataMan().listMyFavoriteVideoSubscriptions(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The callback data is cast unchecked; a null result reaches refreshPullMenuData,
                // which ignores it.
                List<VideoSubscription> las  = (List<VideoSubscription>) datas;
                refreshPullMenuData(las);
                // Runs after refreshPullMenuData, so the view it made visible for a non-empty
                // result ends hidden on every completion.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void refreshPullMenuData(List<VideoSubscription> las) {
        if (las != null && las.size() >= 1) {
            this.refreshPullActicleData(las);
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshPullActicleData(List<VideoSubscription> las) {
        if (las != null && las.size() >= 1) {
            this.listViewBtn.setVisibility(View.VISIBLE);
            // Clearing first makes each refresh replace the rows rather than append a second copy.
            items.clear();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_favor);

        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView)findViewById(R.id.xListView);
        mAdapter = new VideoTopAdapter(this, items);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VideoSubscription news = (VideoSubscription) mAdapter.getItem(position);
                if (news != null) {
                    openTarget(news);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        // Favorites returned without a request are shown before onResume runs the first network
        // load.
        List<VideoSubscription> las = VideoDataMan.getDataMan().loadFavorVideoSubscriptions();
        if (las != null && las.size() > 0) {
            refreshPullMenuData(las);
        }
    }


    private void openTarget(VideoSubscription news) {
    }

    public void onResume() {
        super.onResume();
        // onResume follows onCreate, so the list is requested on first show and again on each
        // return to the activity.
        onLoad();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe runs the same load; both callbacks stop the spinner, so it does not stay on
        // after a reply.
        onLoad();
    }
}
