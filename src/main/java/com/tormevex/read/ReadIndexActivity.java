/*
 * Shows the bilingual reading list for one day, with native ads mixed into the rows. The day comes
 * from the launching intent and defaults to today. Cached articles for that day are shown on
 * resume while the list is empty, and articles fetched through ReadDataMan.listDailyActicle then
 * replace them. The ListView is given a TataAdAdapter that wraps the ReadIndexAdapter, so list
 * positions include ad slots and must be mapped back before reading articles. Pulling the
 * SwipeRefreshLayout fetches again.
 */
package com.tormevex.read;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ReadIndexActivity extends ETActivity implements
		SwipeRefreshLayout.OnRefreshListener {

    private ReadIndexAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private TataAdAdapter mAdAdapter;

    private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;
    private View indexRightBtn;
	View setHeadBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_index2_activity);

		// May be null when the intent carries no extra; the isEmpty check below covers null and
		// empty alike.
		this.day = this.getIntent().getStringExtra("day");

        View historyBtn = findViewById(R.id.historyBtn);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (TextUtils.isEmpty(day)) {
            day = "";
            // With no day given, today's date is used for loading and cache lookups, while the
            // title stays without a date and the history button is offered.
            day = TimeUtil.getDate(System.currentTimeMillis());
            titleText.setText("双语阅读");
            historyBtn.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("双语阅读(" + day + ")");
            historyBtn.setVisibility(View.GONE);
        }

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadIndexHistoryActivity(ReadIndexActivity.this);
            }
        });

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        // The items field is initialised at declaration, before onCreate runs, so the adapter gets
        // the same list object this activity checks in onResume.
        mAdapter = new ReadIndexAdapter(this, items);

        ttNativeAdPositioning = getClientPosition();
        // Ad slots come from the fixed positions returned by getClientPosition.
        mAdAdapter = new TataAdAdapter(this, mAdapter, ttNativeAdPositioning);

        TTRender adRenderer = new TTRender(
                new ViewBinder.Builder(R.layout.read_index_ad_row)
                        .titleId(R.id.title)
                        .textId(R.id.subtitle)
                        .build());

        mAdAdapter.registerAdRenderer(adRenderer);

        mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                // The creative id is sent both to MonitorDataMan and to StatGraph, with the
                // product name prefixed to the event key.
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "radio-index-impress");
                StatGraph.doPageStat(ReadIndexActivity.this, UserConfig.product + "-readindex-impress", id, new HashMap<>());
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                String id = "" + nativeResponse.getCreativeId();
                MonitorDataMan.getDataMan().transfer(id, "radio-index-click");
                StatGraph.doPageStat(ReadIndexActivity.this, UserConfig.product + "-readindex-click", id, new HashMap<>());
            }
        });

        mListView.setAdapter(mAdAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // i counts ad rows too, so it is converted to the content position before looking
                // up the article. getItem returns null for an out-of-range index.
                ReadActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(i));
                if (news != null) {
                    ReadBrowserActivity.open(news, ReadIndexActivity.this);
                }
            }

        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

    }

	private boolean firstFlag = true;

	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headerView = layoutInflater.inflate(R.layout.read_index_head,
				parent, false);

		return headerView;
	}

    private boolean isLoad = false;
	private void loadOldData() {
		// Reads the stored list for the current day; nothing is added when the cache has no
		// articles.
		List<ReadActicle> articles = ReadDataMan.getReadDataMan().loadDailyCache(day);
		if (articles != null && articles.size() > 0) {
			refreshPullData(articles);
        }
	}

    private String lastDigest = "";
	
	private void onLoad() {
		isLoad = true;
		// The request is asynchronous, and both callbacks stop the swipe spinner so it does not
		// keep spinning after the result.
		ReadDataMan.getReadDataMan().listDailyActicle(day, new HttpModuleHandleListener(){

			@Override
			public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				// The result is cast unchecked to a list of articles.
				List<ReadActicle> articles = (List<ReadActicle>)datas;
				refreshPullData(articles);
				mSwipeLayout.setRefreshing(false);
			}
			
		});

        mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
	}
	
	private TextView desc;

    private List<ReadActicle> items = new ArrayList<ReadActicle>();

    public void clearData(){
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

	public void refreshPullData(List<ReadActicle> articles) {
        // A null or empty result leaves the current rows in place, so cached articles survive an
        // empty fetch.
        if (articles != null && articles.size() >= 1) {
            mSwipeLayout.setRefreshing(false);
            // ReadIndexAdapter.addAll clears before adding, so this replaces the rows rather than
            // appending.
            mAdapter.addAll(articles);
        }
	}

	private boolean isFirst = true;

    private String day;

    private String menuName;
    private Long menuId;

    private TataNativeAdPositioning.TataClientPositioning getClientPosition(){
        List<Integer> poses = AdMgr.getAdMgr().getShuangyuIndexPos();
        TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
        // Each configured position becomes a fixed ad slot, e.g. positions 3 and 8 give two fixed
        // ads. An empty list builds a positioning with no fixed slots.
        if(poses.size() > 0) {
            for (Integer pos : poses) {
                builder.addFixedPosition(pos);
            }
        }
        return builder.build();
    }

    @Override
	public void onResume() {
		super.onResume();
        // Paired with onPageEnd in onPause for page statistics under the same page name.
        MobclickAgent.onPageStart("indexfragment");

        // The cache is read only while the list is empty, so it never overwrites fetched data.
        if (items.size() < 1) {
            loadOldData();
        }
        // The network fetch and ad loading happen on the first resume only; later loads rely on
        // pull-to-refresh.
        if (isFirst) {
            isFirst = false;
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
