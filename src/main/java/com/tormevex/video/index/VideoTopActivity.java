/*
 * Shows a pull-to-refresh list of video subscriptions, grouped under category header rows. On the
 * first resume it fills the list from the stored copy returned by
 * VideoDataMan.loadVideoSubscriptions and then asks the server through listVideoSubscriptions. A
 * swipe or a toTop call repeats that request. Both sources pass through refreshPullMenuData, which
 * inserts the header rows, and then refreshData, which stops the spinner and replaces the
 * adapter's contents.
 */
package com.tormevex.video.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class VideoTopActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    private VideoTopAdapter<VideoSubscription> mAdapter;
    private ArrayList<VideoSubscription> items = new ArrayList<VideoSubscription>();
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set up front, so the caller gets RESULT_OK whenever this screen closes,
        // unless a later call sets it again.
        setResult(RESULT_OK);
        setContentView(R.layout.video_top_activity);

        listView = (ListView) this.findViewById(R.id.topicList);
        setOverScrollMode();

        mAdapter = new VideoTopAdapter<VideoSubscription>(this, items);
        // isShowFavor is static, so this hides the follow button on every VideoTopAdapter row
        // bound from now on, not only in this activity.
        mAdapter.isShowFavor = false;
        listView.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // The guard runs the cached-then-network load once per activity instance; later resumes
        // leave the list as it is.
        if (isFirst) {
            isFirst = false;
            this.loadOld();
            onLoad();
        }
    }

    /**
     * The stored copy is shown at once so the list has rows while the request runs. A null return
     * means nothing is stored, and the list is left unchanged.
     */
    private void loadOld() {
        List<VideoSubscription> tas = VideoDataMan.getDataMan().loadVideoSubscriptions();
        if (tas != null) {
            refreshPullMenuData(tas);
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    public void toTop() {
        if (listView != null) {
            listView.setSelection(0);
            onLoad();
        }
    }

    private void onLoad() {
        // With no network nothing is requested and the refresh spinner is cleared.
        if (AndroidUtils.isNetworkConnected(this)) {
            VideoDataMan.getDataMan().listVideoSubscriptions(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<VideoSubscription> las = (List<VideoSubscription>) datas;
                    refreshPullMenuData(las);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Walks the list in order and adds a header row each time an item's category differs from the
     * previous one, ignoring case. A header has id -1, the category as its title and the code of
     * the first item in its run. For example, categories A, a, B, A give: header A, item, item,
     * header B, item, header A, item. A category that comes back later therefore gets a second
     * header. Null or empty input returns early, so the current rows stay.
     */
    private void refreshPullMenuData(List<VideoSubscription> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        String category = "";
        List<VideoSubscription> vses = new ArrayList<VideoSubscription>();
        for (int i = 0; i < las.size(); i++) {
            VideoSubscription vs = las.get(i);
            String ct = vs.getCategory();
            if (category != null && !category.equalsIgnoreCase(ct)) {
                VideoSubscription tempVs = new VideoSubscription();
                tempVs.setTitle(ct);
                tempVs.setId(-1);
                tempVs.setCode(vs.getCode());
                vses.add(tempVs);
                category = ct;
            }
            vses.add(vs);
        }
        this.refreshData(vses);
    }

    /**
     * Unlike refreshPullMenuData, this adds no header rows; it only stops the spinner and replaces
     * the adapter's contents.
     */
    public void refreshData(List<VideoSubscription> las) {
        if (las != null) {
            mSwipeLayout.setRefreshing(false);
            mAdapter.addActicles(las);
        }
    }
}
