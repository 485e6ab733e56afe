/*
 * Shows the highest-scored circle messages in a swipe-to-refresh list backed by QuanziMsgAdapter.
 * On the first resume it shows the cached list from QuanziDataMan and then pulls a fresh list from
 * the network. Either list replaces the current rows, and a follow-up request fetches up counts
 * that are merged into the adapter. The activity and the adapter share the items list, so clearing
 * items here empties the adapter before new rows are added. A swipe refresh repeats the network
 * pull, and the list's load-more callback reloads the cached list.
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

public class QuanziMsgHighestScoresIndexActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {
    private QuanziMsgAdapter mAdapter;

    private EListView mListView;
    private TextView desc;
    /**
     * Makes onResume load only once, so returning to the screen keeps the current rows.
     */
    private boolean firstFlag = true;
    private View listViewBtn;
    
    private String lastDigest = "";
 
    private boolean isLoad = false;
    Handler handler = new Handler();

    private List<QuanziMsg> items;
    private static int LOAD_SIZE = 20;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Key under which pulled messages are saved to the local database.
     */
    private String channel = "index-hot";
    private int type = 1;
    private int index = 0;
    /**
     * Running total of received rows; each load adds its batch size.
     */
    private int from = 0;

    private String menuName;
    private Long menuId;

    public QuanziMsgHighestScoresIndexActivity(){

  	}

  	public QuanziMsgHighestScoresIndexActivity(String chanel, int type ){
  		this.channel = chanel;
  		this.type = type;
  	}

    /**
     * Cached rows are shown only when the list is non-empty, but the up-count request is sent for
     * whatever the cache returned, even null or empty. On completion the counts are merged and the
     * list is redrawn, and failures are ignored.
     */
    private void loadOldData() {
        List<QuanziMsg> las = QuanziDataMan.getDataMan().getHighestQuanziMsg();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from += las.size();
        }

        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener(){
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * On success a non-null list replaces the rows, is saved on a background thread under channel,
     * and gets its up counts fetched. The empty-list button is then hidden and the spinner
     * stopped. On failure only the spinner is stopped.
     */
    private void onLoad(){
        isLoad = true;
        QuanziDataMan.getDataMan().pullHighestQuanziMsg(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                try {
                    mSwipeLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(Object input, Object datas) {
                final List<QuanziMsg> las = (List<QuanziMsg>)datas;
                if(las!=null) {
                    refreshPullDataAtHead(las);
                    from += las.size();
                    
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                            @Override
                            public void background() {
                                QuanziHSQLDataMan.getDbDataManager().saveActicles(las, channel);
                            }
                        });

                    QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener(){
                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                            mAdapter.addCommentUps(upsMap);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces rather than prepends: items is cleared first, so addAllAtHead leaves only the new
     * batch. Null or empty input keeps the old rows.
     */
    public void refreshPullDataAtHead(List<QuanziMsg> las){
    	if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);

            items.clear();

            mAdapter.addAllAtHead(las);
    	}
    }

    /**
     * Replaces the rows the same way as refreshPullDataAtHead, but appends to the cleared list and
     * also stops the refresh spinner.
     */
    public void refreshPullData(List<QuanziMsg> las){
    	
    	if (las != null && las.size() >= 1) {
            listViewBtn.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing( false );

            items.clear();

            mAdapter.addAll(las);
            mAdapter.notifyDataSetChanged();
    	}
    }
    
    
    
    

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzimsg_index_activity);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (EListView) findViewById(R.id.xListView);

        // The adapter receives this list by reference, and the refresh methods clear it directly.
        items = new ArrayList<QuanziMsg>();

        mAdapter = new QuanziMsgAdapter(this, items);

        mListView.setAdapter(mAdapter);
        // The list's own pull gestures are off, so refreshing comes only from the
        // SwipeRefreshLayout.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        ((TextView) findViewById(R.id.titleText)).setText("最强动态");

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        if (firstFlag) {
            firstFlag = false;
            // Cache first, then network: the cached rows appear at once and are replaced when the
            // network list arrives.
            loadOldData();
            onLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Load more reloads the cached list rather than fetching the next page.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        // A swipe pulls the newest list from the network again.
        onLoad();
    }
}
