/*
 * Lists the daily reading articles for one day, either the day passed in the "day" extra or today,
 * and mixes native ads into the list. The article adapter is wrapped by an ad adapter that places
 * ads at fixed positions taken from AdMgr. The ListView gets the wrapper, so clicks are mapped
 * back to article indices. onLoad shows any cached list for the day, then requests the list over
 * the network; it runs on the first resume and on each pull-to-refresh. Ad impressions and clicks
 * are reported to two stat services, keyed by creative id.
 */
package com.galriro.xnodu;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.read.ReadBrowserActivity;
import com.tormevex.read.ReadDataMan;
import com.tormevex.read.ReadForwardHelper;
import com.tormevex.read.ReadIndexListAdapter;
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
import java.util.Map;

public class CetReadIndexListActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private ReadIndexListAdapter mAdapter;
    private TextView desc;
    private Long menuId;
    private String menuName;
    private boolean firstFlag = true;
    /**
     * Empty until onCreate reads the extra; onLoad passes it to both the cache lookup and the
     * network request.
     */
    private String day = "";

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
    private TataAdAdapter mAdAdapter;

    View setHeadBtn;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cetbest_read_list_index_activity);

        day = getIntent().getStringExtra("day");

        View historyBtn = findViewById(R.id.historyBtn);
        TextView titleText = (TextView) findViewById(R.id.bannerTitle);

        // A missing or empty extra means today: the title has no date and the history button is
        // shown. A given day goes into the title and the button is hidden.
        if (TextUtils.isEmpty(day)) {
            day = TimeUtil.getDate(System.currentTimeMillis());
            titleText.setText("每日阅读");
            historyBtn.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("每日阅读(" + day + ")");
            historyBtn.setVisibility(View.GONE);
        }

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadIndexListHistoryActivity(CetReadIndexListActivity.this);
            }
        });

        desc = (TextView) findViewById(R.id.desc);

        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ReadIndexListAdapter(this, new ArrayList<ReadActicle>());
        ttNativeAdPositioning = getClientPosition();
        // mAdAdapter wraps mAdapter. Data changes go to mAdapter, while the list and position
        // lookups go through mAdAdapter.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);
        TTRender adRenderer = new TTRender(new ViewBinder.Builder(R.layout.read_indexlist_ad_row)
                .titleId(R.id.title)
                .textId(R.id.subtitle).build());
        mAdAdapter.registerAdRenderer(adRenderer);
        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View adView, NativeResponse ad) {
                // The creative id becomes the string key for both the monitor transfer and the
                // page stat; the map of extra fields is empty.
                String key = "" + ad.getCreativeId();
                MonitorDataMan.getDataMan().transfer(key, "read-index-impress");


                Map<String, String> map = new HashMap<String, String>();
                StatGraph.doPageStat(CetReadIndexListActivity.this, UserConfig.product + "-readilist-impress", key, map);
            }

            @Override
            public void onNativeClick(View adView, NativeResponse ad) {
                String key = "" + ad.getCreativeId();
                MonitorDataMan.getDataMan().transfer(key, "read-index-click");

                Map<String, String> map = new HashMap<String, String>();
                // Clicks use a different event name from impressions in both reports.
                StatGraph.doPageStat(CetReadIndexListActivity.this, UserConfig.product + "-click-impress", key, map);
            }
        });
        mListView.setAdapter(mAdAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The list position counts ad rows too, so it is converted to an index into
                // mAdapter before the article is fetched.
                ReadActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
                if (news != null) {
                    ReadBrowserActivity.open(news, CetReadIndexListActivity.this);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        View title_dividerline = findViewById(R.id.title_dividerline);
        // The divider shows only below API 21 and is hidden on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            title_dividerline.setVisibility(View.VISIBLE);
        } else {
            title_dividerline.setVisibility(View.GONE);
        }

    }

    private void onLoad() {

        // The cached list is shown only if it has items, so an empty cache keeps the current rows
        // until the network reply arrives.
        List<ReadActicle> las = ReadDataMan.getReadDataMan()
                .loadDuoKanDailyCache(day);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }
        ReadDataMan.getReadDataMan().listDuoKanReadArticle(day, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Both callbacks stop the refresh spinner. On failure the rows already present
                // stay, and only the description text changes.
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<ReadActicle> las = (List<ReadActicle>) datas;
                refreshPullData(las);
                mSwipeLayout.setRefreshing(false);
            }
        });

    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to what the adapter holds; a null or empty list leaves it unchanged. clearData is
     * the separate step that empties it.
     */
    public void refreshPullData(List<ReadActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    /**
     * Each index from AdMgr becomes a fixed ad slot; an empty list gives a positioning with no
     * fixed slots.
     */
    private TataNativeAdPositioning.TataClientPositioning getClientPosition() {

        List<Integer> poses = AdMgr.getAdMgr().getYingWenIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        if (poses.size() > 0) {
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }

        return builder.build();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        // firstFlag is only cleared here, so the load and the ad request run once per activity
        // instance. Later reloads come from pull-to-refresh.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
            mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
