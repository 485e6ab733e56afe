/*
 * Shows the hottest circle messages as a full screen with a fixed title, a list and
 * swipe-to-refresh. loadOldData fills the list from the cache kept by QuanziDataMan. onLoad pulls
 * from the server, puts the results at the head, saves them to the database on a background thread
 * and then requests their up counts. The up-count map is merged into the adapter after either
 * load. Both loads run only on the first resume, a swipe calls onLoad, and loading more calls
 * loadOldData.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.view.EListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziMsgHotestIndexActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private boolean firstFlag = true;
    private String lastDigest = "";
    private TextView desc;
    private static int LOAD_SIZE = 20;
    private List<QuanziMsg> items;
    private EListView mListView;
    private QuanziMsgAdapter mAdapter;
    private View listViewBtn;

    private boolean isLoad = false;

    Handler handler = new Handler();

    private SwipeRefreshLayout mSwipeLayout;

    private String menuName;
    private Long menuId;
    private String channel = "index-hot";
    private int type = 1;
    private int index = 0;
    private int from = 0;


    public QuanziMsgHotestIndexActivity(){
        super();
    }

    /**
     * Sets channel and type directly; otherwise they stay "index-hot" and 1.
     */
    public QuanziMsgHotestIndexActivity(String chanel,int type){
        this.channel = chanel;
        this.type = type;
    }

    /**
     * Replaces the shown rows with the cached hottest list, then requests up counts for that same
     * list and merges them into the adapter. A null or empty cache leaves the rows alone, but the
     * up-count request is still made with that value.
     */
    private void loadOldData() {
        List<QuanziMsg> las = QuanziDataMan.getDataMan().getHotestQuanziMsg();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from+=las.size();
        }

        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener<Object>() {
            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object input, String msg) {

            }
        });
    }

    /**
     * Pulls fresh hottest messages from the server. On success they replace the rows at the head
     * and their up counts are requested. Success and failure both stop the swipe indicator.
     */
    private void onLoad() {
        isLoad = true;

        QuanziDataMan.getDataMan().pullHotestQuanziMsg( new HttpModuleHandleListener<Object>() {
            @Override
            public void onComplete(Object input, Object datas) {
                final List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las!=null){
                    refreshPullDataAtHead(las);
                    from+=las.size();

                    // The database write is handed to ThreadHelper as background work, while the
                    // up-count request below is issued right away. las is final so that this inner
                    // class can read it.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            QuanziHSQLDataMan.getDbDataManager().saveActicles(las,channel);
                        }
                    });

                    QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener<Object>() {
                        @Override
                        public void onComplete(Object input, Object datas) {
                            Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                            mAdapter.addCommentUps(upsMap);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(Object input, String msg) {

                        }
                    });
                }
                // This runs after refreshPullDataAtHead, so the view ends hidden after every
                // completed pull.
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }



            @Override
            public void onFail(Object input, String msg) {
                // Any exception from stopping the indicator is swallowed, so a failed pull has no
                // further effect.
                try {
                    mSwipeLayout.setRefreshing(false);
                }catch (Exception e){

                }
            }
        });
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * A non-empty batch replaces the rows at the head; a null or empty batch changes nothing. This
     * method does not notify the adapter itself.
     */
    public void refreshPullDataAtHead(final List<QuanziMsg> las) {

        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            items.clear();
            mAdapter.addAllAtHead(las);
        }

    }

    /**
     * A non-empty batch replaces the rows through addAll, and this method stops the indicator and
     * notifies the adapter. A null or empty batch changes nothing.
     */
    public void refreshPullData(final List<QuanziMsg> las) {

        if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing(false);

            items.clear();
            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzimsg_index_activity);


        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);

        mListView = (EListView) findViewById(R.id.xListView);
        // The items list is handed to the adapter here and must exist before onResume starts any
        // load.
        items = new ArrayList<QuanziMsg>();

        mAdapter = new QuanziMsgAdapter(this, items);

        mListView.setAdapter(mAdapter);

        // Both pull gestures of EListView are off. Refreshing comes from the SwipeRefreshLayout,
        // which calls onRefresh.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("最热动态");
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

    }


    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("indexfragment");

        // firstFlag limits loading to the first resume. On that resume, cached data and a server
        // pull both run, whether or not the cache filled the list. Later resumes only record the
        // page start.
        if(firstFlag){
            firstFlag = false;
            loadOldData();
            onLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("indexfragment");
    }

    /**
     * 上拉
     */
    @Override
    public void onLoadMore() {

        loadOldData();
    }


    /**
     * 下拉
     */
    @Override
    public void onRefresh() {
        onLoad();
    }
}
