/*
 * Shows the daily radio list in a pull-to-refresh view, with native ads mixed in by a
 * TataAdAdapter that wraps a ListenFileDownloadListAdapter. The first onResume after the view is
 * created, and each pull, call onLoad. onLoad requests ads, shows the cached daily list at once,
 * then asks ListenDataMan for the list and shows the reply through refreshPullData. A Timer
 * started in onCreateView posts refreshDownload to the handler every second so the content adapter
 * can update download progress, and onDestroyView cancels it and resets isFirst so that a
 * recreated view loads again. Ad slots come from AdMgr, and a tapped row's list position is mapped
 * back to a content position before the article opens.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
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

public class RadioIndexFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{
	private ListView mListView;
	private ListenFileDownloadListAdapter mAdapter;
	/**
	 * The ListView is given this wrapper, not mAdapter, so list positions count ad rows as well as
	 * articles.
	 */
	private TataAdAdapter mAdAdapter;

	private SwipeRefreshLayout mSwipeLayout;
	private View listViewBtn;
	private String menuName;
	private Long menuId;
	private boolean firstFlag = true;
	Timer timer;
	Handler handler = new Handler();
    private View headerBar;
	private TextView desc;
	View setHeadBtn;
	private ImageView headerImage;
	private TataNativeAdPositioning.TataClientPositioning youDaoNativeAdPositioning;
	
	private boolean isFirst = true;

	private void onLoad(){
		mAdAdapter.loadAds("YOUR_AD_UNIT_ID");
		//加载缓存
    	List<ListenActicle> las = ListenDataMan.getListenDataMan().loadRadioDailyCache();
    	if (las != null && las.size() > 0) {
    		refreshPullData(las);
    	} 
		ListenDataMan.getListenDataMan().listDailyRadioActicle(new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");
                // The spinner is stopped on failure as well as on success; otherwise a pull would
                // leave it spinning.
                mSwipeLayout.setRefreshing(false);
			}
			@Override
			public void onComplete(Object input, Object datas) {
				List<ListenActicle> las = (List<ListenActicle>) datas;
				refreshPullData(las);
				// The empty-state view is hidden on every completion, even when the reply is null
				// or empty and refreshPullData changed nothing.
				listViewBtn.setVisibility(View.GONE);

                mSwipeLayout.setRefreshing(false);
			}
		});
	}
	
	public void clearData() {
		this.mAdapter.clear();
		this.mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<ListenActicle> las) {
		// Null or empty input is ignored, so an empty reply keeps whatever rows the cache or an
		// earlier load put there.
		if (las != null && las.size() >= 1) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(las);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_radioindex, container, false);
		
		
		listViewBtn = view.findViewById(R.id.noListViewBtn);
		desc = (TextView) view.findViewById(R.id.desc); 
		
		mListView = (ListView) view.findViewById(R.id.xListView);
		mAdapter = new ListenFileDownloadListAdapter(getActivity(), new ArrayList<ListenActicle>());
		
		// Ad positions must exist before the wrapper is built, since the TataAdAdapter constructor
		// takes them.
		youDaoNativeAdPositioning = getClientPosition();
			mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, youDaoNativeAdPositioning);
			TTRender gridViewRender = new TTRender(
				new ViewBinder.Builder(R.layout.listen_radio_index_ad_row).titleId(R.id.title).textId(R.id.subtitle).build());
			mAdAdapter.registerAdRenderer(gridViewRender);
			mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
				@Override
				public void onNativeImpression(View adView, NativeResponse nativeResponse) {
					// The creative id becomes the position string sent to both the monitor and the
					// stats call, with separate impression and click tags.
					String pos = ""+nativeResponse.getCreativeId();
					MonitorDataMan.getDataMan().transfer(pos, "diantai-index-impress");
					StatGraph.doPageStat(getActivity(), UserConfig.product + "-readindex-impress", pos, new HashMap<String, String>());
				}
				@Override
				public void onNativeClick(View adView, NativeResponse nativeResponse) {
					String pos = ""+nativeResponse.getCreativeId();
					MonitorDataMan.getDataMan().transfer(pos, "diantai-index-click");
					StatGraph.doPageStat(getActivity(), UserConfig.product + "-readindex-click", pos, new HashMap<String, String>());
				}
			});
			mListView.setAdapter(mAdAdapter);
		
		TextView titleText = (TextView) view.findViewById(R.id.titleText);
		if (menuName != null)
			titleText.setText(menuName);
		
		headerBar = view.findViewById(R.id.titleBar);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getOriginalPosition turns the tapped list position, which counts ad rows, into
				// an index into mAdapter.
				ListenActicle news = (ListenActicle) mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
				if(news != null)
					ListenerBrowserActivity.open(news, getActivity());
			}
		});
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
        		android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
        // TimerTask runs on a background thread, so each tick posts to handler, which was created
        // with the fragment and runs refreshDownload on that thread's looper. The first tick comes
        // at once, then one follows every 1000 ms.
        timer = new Timer();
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
		return view;
	}
	
	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		List<Integer> poses = AdMgr.getAdMgr().getRadioIndexPos();
		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
		// Each position from AdMgr becomes one fixed ad slot in the list.
		for (Integer pos : poses) {
			builder.addFixedPosition(pos);
		}
		TataNativeAdPositioning.TataClientPositioning clientPositioning = builder.build();
		return clientPositioning;
	}
	
	@Override  
	public void setUserVisibleHint(boolean isVisibleToUser) {    
		super.setUserVisibleHint(isVisibleToUser);    
	}
	
	public void refreshDownload() {
		mAdapter.refreshProgress();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only on the first resume after the view is created. Later loads come from pull-to-refresh.
		if (isFirst) {
			isFirst = false;
			onLoad();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		onLoad();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops the ticks, which would otherwise go on calling refreshDownload after
		// the view is gone.
		if (timer != null)
			timer.cancel();
		isFirst = true;
	}
	
}
