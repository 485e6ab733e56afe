/*
 * Shows one day's reading articles in a full-screen activity, with swipe-to-refresh and native ads
 * at configured list positions. The day comes from the launching intent; without one, today's date
 * is used and a button to the history screen is shown. onCreate builds the views and the
 * ad-wrapping adapter, the first onResume runs onLoad once, and later loads come only from
 * pull-to-refresh. Each onLoad shows the cached list for the day, then replaces it with the
 * network result when that result is non-empty.
 */
package com.tormevex.read;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriro.xnodu.TTRender;
import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadIndexListActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    View setHeadBtn;
    private boolean firstFlag = true;
    private SwipeRefreshLayout mSwipeLayout;
    private Long menuId;
    private String menuName;
    Handler handler = new Handler();

    private ListView mListView;
    private TextView desc;

    private ReadIndexListAdapter mAdapter;
    private TataAdAdapter mAdAdapter;
    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

    /**
     * Date key for the cache and network lookups; onCreate replaces an empty or missing intent
     * extra with today's date, so loads use a concrete date.
     */
    private String day = "";

    /**
     * Cached articles for the day are shown at once, and then the network request runs. Because
     * refreshPullData replaces the adapter's contents, a non-empty network reply overwrites the
     * cached rows, while an empty one leaves them in place.
     */
    private void onLoad(){
        List<ReadActicle> las = ReadDataMan.getReadDataMan().loadDuoKanDailyCache(day);
        if(las!=null && las.size()>0){
            refreshPullData(las);
        }
        ReadDataMan.getReadDataMan().listDuoKanReadArticle(day, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Failure keeps any cached rows but shows a no-content message and stops the
                // spinner.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ReadActicle> las = (List<ReadActicle>)datas;
                refreshPullData(las);
                // The spinner is stopped here rather than in refreshPullData, so it also stops
                // when the reply is empty.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored; otherwise the adapter's addAll clears its rows and adds
     * these, so this replaces the list rather than appending to it.
     */
    public void refreshPullData(List<ReadActicle> las){
        if(las==null || las.size()<1)
            return;

        mAdapter.addAll(las);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_list_index_activity);
        day = getIntent().getStringExtra("day");

        View historyBtn = findViewById(R.id.historyBtn);
        TextView titleText = (TextView)findViewById( R.id.bannerTitle);
        // No day extra means the current day, shown with a plain title and a visible history
        // button; a given day is shown in parentheses after the title, and the history button is
        // hidden.
        if(TextUtils.isEmpty(day)){
            day = TimeUtil.getDate(System.currentTimeMillis());
            titleText.setText("每日阅读");
            historyBtn.setVisibility(View.VISIBLE);
        }else{
            titleText.setText("每日阅读(" + day + ")");
            historyBtn.setVisibility(View.GONE);
        }

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadIndexListHistoryActivity(ReadIndexListActivity.this);
            }
        });

        desc = (TextView)findViewById(R.id.desc);
        mListView = (ListView)findViewById(R.id.xListView);
        // The adapter gets its own new list, which its addAll clears and refills on every load.
        mAdapter = new ReadIndexListAdapter(this, new ArrayList<ReadActicle>());
        ttNativeAdPositioning = getClientPosition();
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        TTRender adRenderer = new TTRender(
                new ViewBinder.Builder(R.layout.read_indexlist_ad_row)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

            @Override
            public void onNativeImpression(View adView, NativeResponse response) {
                String creativeId = ""+response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(creativeId, "read-index-impress");
                StatGraph.doPageStat(ReadIndexListActivity.this, UserConfig.product + "-readilist-impress", creativeId, new HashMap<String, String>());
            }

            @Override
            public void onNativeClick(View adView, NativeResponse response) {
                String creativeId = ""+response.getCreativeId();
                MonitorDataMan.getDataMan().transfer(creativeId, "read-index-click");
                StatGraph.doPageStat( ReadIndexListActivity.this, UserConfig.product + "-click-impress", creativeId, new HashMap<String, String>());
            }
        });
        mListView.setAdapter(mAdAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position includes ad rows, so it is mapped back to an article index.
                // ReadIndexListAdapter.getItem returns null for an index outside its list, and
                // such clicks do nothing.
                ReadActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if( news != null ){
                    ReadBrowserActivity.open(news, ReadIndexListActivity.this);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        View title_dividerline = findViewById(R.id.title_dividerline);
        // The divider under the title is shown only below Lollipop and is hidden from Lollipop on.
        if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ){
            title_dividerline.setVisibility(View.VISIBLE);
        }else{
            title_dividerline.setVisibility(View.GONE);
        }
    }

    /**
     * One fixed ad slot for each position in AdMgr's getYingWenIndexPos list; an empty list means
     * no fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        List<Integer> poses = AdMgr.getAdMgr().getYingWenIndexPos();
        if(poses.size() >0){
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        // firstFlag makes the initial article and ad load happen once, on the first resume;
        // returning to the activity later does not reload.
        if( firstFlag ){
            firstFlag = false;
            onLoad();
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the cache-then-network load but requests no new ads.
        onLoad();
    }

}
