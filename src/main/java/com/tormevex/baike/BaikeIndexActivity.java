/*
 * Shows one channel's articles in a list that fills first from the local store and falls back to a
 * network pull. onResume reads a page from the store through loadOldData and calls onLoad only
 * when that left the list empty. Swipe-to-refresh reruns onLoad, and reaching the list end reruns
 * loadOldData. The items list is shared with BaikeIndexAdapter, so changes made here show once
 * notifyDataSetChanged runs, and from records how far the paging has read into the store.
 */
package com.tormevex.baike;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.video.R;
import com.tormevex.video.VideoAdRenderer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主列表
 */
public class BaikeIndexActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Passed as the page size for each store read in loadOldData.
     */
    private static int LOAD_SIZE = 20;
    private View listViewBtn;
    private TextView desc;
    private BaikeIndexAdapter mAdapter;
    private EListView mListView;
    private Long menuId;
    private String menuName;
    private boolean firstFlag = true;
    Handler handler = new Handler();
    private String channel = "index";
    private int type = 1;

    private int index = 0;
    /**
     * Offset for the next store read, raised by each row count added; after two full pages of 20
     * it is 40.
     */
    private int from = 0;

    private boolean isLoad = false;
    public TitleController titleController = null;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * The adapter reads this same list by reference; it starts empty, so onResume's size checks
     * trigger loading until something arrives.
     */
    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    public BaikeIndexActivity() {
    }

    public BaikeIndexActivity(String chanel, int type) {
        this.channel = chanel;
        this.type = type;
    }

    /**
     * Reads the next page of this channel's stored articles after from and appends it; an empty
     * page turns off the list's load-more, so paging stops once the store has nothing further.
     */
    private void loadOldData() {
        List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager()
                .listActicle(channel, from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from = from + las.size();
        }

        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Pulls articles for type and channel from the network; the spinner is switched on here and
     * switched off in both callbacks.
     */
    private void onLoad() {
        isLoad = true;
        mSwipeLayout.setRefreshing(true);

        BaikeDataMan.getBaikeDataMan().pullData(type, channel,
                new HttpModuleHandleListener() {
                    public void onFail(Object input, String msg) {
                        // Only the message text changes on failure; rows already shown stay as
                        // they were.
                        desc.setText("当前列表没有内容");
                        mSwipeLayout.setRefreshing(false);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object input, Object datas) {
                        List<BaikeActicle> las = (List<BaikeActicle>) datas;

                        if (las != null) {
                            // addAllAtHead clears the list before inserting, so the pulled
                            // articles replace the rows shown.
                            refreshPullDataAtHead(las);
                            from = from + las.size();

                            // Saving under channel lets later loadOldData calls read these
                            // articles back from the store.
                            BaikeHSQLDataMan.getDbDataManager().saveActicles(
                                    las, channel);
                        }

                        // Runs after refreshPullDataAtHead, which may have shown the button, so
                        // the button ends hidden after every completed pull.
                        listViewBtn.setVisibility(View.GONE);
                        mSwipeLayout.setRefreshing(false);

                    }
                });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mAdapter.addAllAtHead(las);
        }
    }

    /**
     * Appends a page read from the store after the rows shown (BaikeIndexAdapter.addAll would
     * replace them).
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_index_activity);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (EListView) findViewById(R.id.xListView);
        // The adapter keeps this same items list, so refreshPullData can add to it directly.
        mAdapter = new BaikeIndexAdapter(BaikeIndexActivity.this, items);
        // Video rows are built and filled by this renderer from the baike_row_video layout and its
        // media, image and time view ids.
        VideoAdRenderer videoAdRender = new VideoAdRenderer(new ViewBinder.Builder(R.layout.baike_row_video)
                .videoId(R.id.mediaView)
                .mainImageId(R.id.mainimage)
                .timeId(R.id.textView_video_time)
                .build());
        mAdapter.setVideoAdRender(videoAdRender);

        mListView.setAdapter(mAdapter);

        // Pull-down on the list is off because the surrounding SwipeRefreshLayout handles refresh.
        mListView.setPullRefreshEnable(false);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menuName != null)
            titleText.setText(menuName);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so analytics times each visit.
        MobclickAgent.onPageStart("indexfragment");

        // Loads only when nothing is shown, so coming back to the screen keeps the rows and the
        // paging offset; the network is tried only if the store gave nothing.
        if (items.size() < 1) {
            loadOldData();
            if (items.size() < 1)
                onLoad();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        loadOldData();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
