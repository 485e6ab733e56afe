/*
 * Shows a paged list of articles for the topic code passed in the launching intent, with native
 * ads mixed into the rows. ListenDataMan fetches the pages: onLoadOnFirst restarts at page 0 and
 * replaces the list, while onLoad appends the next page. Both share the isLoading flag and the
 * page counter. Results land in items, the list given to ListenFileDownloadListAdapter, which
 * TataAdAdapter wraps to place ads at fixed positions from AdMgr. The first load and the ad
 * request wait for the first onResume, and a timer refreshes download progress every second until
 * onDestroy.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenTopicActicleActivity extends ETActivity implements EListView.IXListViewListener {
	private EListView mListView;
	private ListenFileDownloadListAdapter mAdapter;
	private TataAdAdapter mAdAdapter;
	private View listViewBtn;
	private TextView desc;

	private String title;
	private String code;

	/**
	 * Index of the next page to request. It is reset to 0 for a first load and increased only
	 * after a successful response, so after loads of pages 0 and 1 it holds 2.
	 */
	int page = 0;
	/**
	 * Blocks a second request while one is in flight; both callbacks clear it.
	 */
	private boolean isLoading = false;
	Handler handler = new Handler();

	private boolean isFirstFlag = true;

	private List<ListenActicle> items = new ArrayList<>();

	private boolean isFirst = true;
	private TataNativeAdPositioning.TataClientPositioning youDaoNativeAdPositioning;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_radio_topic_acticle_list);

		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc);
		mListView = (EListView) findViewById(R.id.xListView);

		mAdapter = new ListenFileDownloadListAdapter(this, items);

		title = getIntent().getStringExtra("name");
		code = getIntent().getStringExtra("code");

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		youDaoNativeAdPositioning = getClientPosition();
		mAdAdapter = new TataAdAdapter(this, mAdapter, youDaoNativeAdPositioning);

		TTRender adRenderer = new TTRender(new ViewBinder.Builder(R.layout.listen_radio_index_ad_row).titleId(R.id.title)
				.textId(R.id.subtitle).build());
		mAdAdapter.registerAdRenderer(adRenderer);
		mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {

			@Override
			public void onNativeImpression(View view, NativeResponse nativeResponse) {
				// Concatenating with an empty string turns whatever getCreativeId returns into the
				// id string sent to both statistics calls.
				String id = "" + nativeResponse.getCreativeId();
				MonitorDataMan.getDataMan().transfer(id, "diantai-index-impress");
				StatGraph.doPageStat(ListenTopicActicleActivity.this, UserConfig.product + "-index-impress", id,
						new HashMap<>());
			}

			@Override
			public void onNativeClick(View view, NativeResponse nativeResponse) {
				String id = "" + nativeResponse.getCreativeId();
				MonitorDataMan.getDataMan().transfer(id, "diantai-index-click");
				StatGraph.doPageStat(ListenTopicActicleActivity.this, UserConfig.product + "-index-click", id,
						new HashMap<>());
			}
		});

		mListView.setAdapter(mAdAdapter);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		if (title != null) {
			titleText.setText(title);
		}
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so the refresh is posted to the handler
		// created with the activity. It starts at once and repeats every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshDownload();
					}
				});
			}
		}, 0, 1000);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Removes one slot when the list has a header view, so position 0 after the header
				// maps to the first article; ad rows are then mapped out by getOriginalPosition.
				int pos = 1;
				if (mListView.getHeaderViewsCount() < 1) {
					pos = 0;
				}
				ListenActicle news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position - pos));
				if (news != null)
					ListenerBrowserActivity.open(news, ListenTopicActicleActivity.this);
			}
		});
	}

	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		// Each index from AdMgr is registered as a fixed ad slot; an empty list yields a
		// positioning with no slots.
		List<Integer> poses = AdMgr.getAdMgr().getRadioIndexPos();

		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
		for (Integer pos : poses) {
			builder.addFixedPosition(pos);
		}
		return builder.build();
	}

	Timer timer;

	public void refreshDownload() {
		mAdapter.refreshProgress();
	}

	public void onResume() {
		super.onResume();
		// isFirstFlag makes the initial load and the ad request happen on the first resume only,
		// not on every return to the screen.
		if (isFirstFlag) {
			isFirstFlag = false;
			onLoadOnFirst();
			// Ads are requested only when AdMgr lists at least one position.
			if (AdMgr.getAdMgr().getRadioIndexPos().size() > 0) {
				mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
			}
		}

	}

	/**
	 * The View parameter fits the signature Android uses for click handlers named in layouts; the
	 * method closes the screen.
	 */
	public void loginBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		onLoadOnFirst();
	}

	private void onLoadOnFirst() {
		if (!isLoading) {
			desc.setText("正在加载...");
			isLoading = true;
			page = 0;
			ListenDataMan.getListenDataMan().listActicleByTopic(code, page, new HttpModuleHandleListener() {
				@Override
				public void onFail(Object input, String err) {
					desc.setText("当前列表没有内容");
					isLoading = false;
					mListView.stopLoadMore();
				}

				@Override
				public void onComplete(Object input, Object data) {
					// Old rows are cleared only once the new first page arrives, so a failed
					// reload leaves the previous list on screen.
					items.clear();
					refreshPullData((List<ListenActicle>) data);
					desc.setText("正在加载...");
					listViewBtn.setVisibility(View.GONE);
					isLoading = false;
					page++;
					mListView.stopLoadMore();
				}
			});
		}
	}

	private void onLoad() {
		// While a request is running, a load-more gesture just ends the footer's loading state
		// instead of issuing another request.
		if (isLoading) {
			mListView.stopLoadMore();
		} else {
			desc.setText("正在加载...");
			isLoading = true;
			ListenDataMan.getListenDataMan().listActicleByTopic(code, page, new HttpModuleHandleListener() {
				@Override
				public void onFail(Object input, String err) {
					desc.setText("当前列表没有内容");
					isLoading = false;
					mListView.stopLoadMore();
				}

				@Override
				public void onComplete(Object input, Object data) {
					refreshPullData((List<ListenActicle>) data);
					desc.setText("正在加载...");
					listViewBtn.setVisibility(View.GONE);
					isLoading = false;
					page++;
					mListView.stopLoadMore();
				}
			});
		}
	}

	public void clearData() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A null batch changes nothing. Any other batch, even an empty one, is appended to items and
	 * the adapter is told to redraw.
	 */
	public void refreshPullData(final List<ListenActicle> news) {

		if (news != null) {
			if (news.size() > 0) {
				listViewBtn.setVisibility(View.VISIBLE);
			}
			items.addAll(news);
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further progress refreshes once the activity is gone.
		if(timer != null){
			timer.cancel();
		}
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
}
