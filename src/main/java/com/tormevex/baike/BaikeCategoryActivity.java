/*
 * Shows a paged list of articles for one channel named in the launching Intent, drawing first on a
 * local database table and then on the server. On the first resume loadOldData reads a page from
 * the table; when nothing is left past the current offset it falls through to onLoad. onLoad
 * fetches page 0 from the server, puts those items at the head, stores them locally and advances
 * the same offset. Load-more reuses loadOldData and swipe-to-refresh calls onLoad, so both paths
 * share `from`. onCreate must have built the adapter and views before either loader runs.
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
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.video.R;
import com.tormevex.video.VideoAdRenderer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaikeCategoryActivity extends ETActivity  implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    /**
     * Number of rows each loadOldData call asks the local table for, starting at `from`.
     */
    private static int LOAD_SIZE = 20;

    private String menuName;
    private Long menuId;
    private boolean firstFlag = true;
    private View listViewBtn;
    private TextView desc;
    Handler handler = new Handler();
    private EListView mListView;
    private BaikeIndexAdapter mAdapter;
    private String channel = "video";


    private String channelLabel = "";

    private int type = 1;
    private int index = 0;

    /**
     * Row offset for the next local read. It grows with each page read from the table and with
     * each server batch, because those are stored too; two full local pages leave it at 40.
     */
    private int from = 0;

    private SwipeRefreshLayout mSwipeLayout;

    public TitleController titleController = null;

    /**
     * Reads the next LOAD_SIZE stored rows for the channel, newest first, and appends them. An
     * empty read turns off load-more and starts a server fetch instead.
     */
    private void  loadOldData(){
        List<BaikeActicle> las = BaikeHSQLDataMan.getDbDataManager().listActicle(channel,from,LOAD_SIZE);
        if(las!=null&&las.size()>0){
            refreshPullData(las);
            from = from + las.size();
        }
        // listActicle returns a list rather than null, so an empty result here means the table has
        // no rows past `from`.
        if(las.size()<1) {
            mListView.setPullLoadEnable(false);
        }
        if(las==null||las.size()<1){
            onLoad();
        }
    }

    /**
     * Always asks for page 0, so each refresh gets the newest server items. On failure it shows
     * the empty-list text and stops the swipe spinner.
     */
    private void onLoad(){
        BaikeDataMan.getBaikeDataMan().queryBaikeByCategory(channel,0,new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BaikeActiclesList balt = (BaikeActiclesList)datas;
                List<BaikeActicle> las = balt.getDatas();
                if(las!=null){
                    // Server items go at the head and are saved under this channel, so later local
                    // reads can return them too.
                    refreshPullDataAtHead(las);
                    from = from + las.size();
                    BaikeHSQLDataMan.getDbDataManager().saveActicles(las,channel);
                }
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Prepends items; a null or empty list leaves both the adapter and listViewBtn unchanged.
     */
    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if(las==null||las.size()<1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(las);
    }

    /**
     * Appends items; a null or empty list leaves both the adapter and listViewBtn unchanged.
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if(las==null||las.size()<1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(las);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the caller sees it however this screen is closed.
        setResult(RESULT_OK);
        setContentView(R.layout.baike_category);

        // The "type" extra, set by BaikeForwardHelper.toBaikeCategoryActivity, keys both the
        // stored rows and the server category code.
        channel = getIntent().getStringExtra("type");
        channelLabel = getIntent().getStringExtra("showType");

        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView)findViewById(R.id.desc);

        // add xList
        mListView = (EListView)findViewById(R.id.xListView);

        mAdapter = new BaikeIndexAdapter(this, new ArrayList<BaikeActicle>());
        VideoAdRenderer videoAdRender = new VideoAdRenderer(
                new ViewBinder.Builder(R.layout.baike_row_video)
                        .videoId(R.id.mediaView).mainImageId(R.id.mainimage)
                        .timeId(R.id.textView_video_time)
                        .build());
        mAdapter.setVideoAdRender(videoAdRender);
        mListView.setAdapter(mAdapter);


        // The list's own pull refresh is off because the SwipeRefreshLayout handles refresh.
        mListView.setPullRefreshEnable(false);
        TextView  titleText = (TextView)findViewById(R.id.titleText);
        titleText.setText(channelLabel);

        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);

        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(
                R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        // firstFlag limits the initial load to the first resume, so coming back to this screen
        // does not append a second page.
        if(firstFlag) {
            firstFlag = false;
            loadOldData();
        }
    }

    @Override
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

    @Override
    public String getStatType() {
        return "baike_category_list";
    }

    @Override
    public String getStatValue() {
        return channel;
    }
}
