/*
 * Lists the listen lines of one course category in a pull-to-refresh list, with native ads
 * inserted at fixed positions, and opens a detail screen when a row is tapped. The code and title
 * come from the fragment arguments: the code selects what is fetched, and the title chooses which
 * detail screen opens. The first onResume starts the first load and each pull-to-refresh starts
 * another. Every result passes through refreshPullData into the adapter, which the ad adapter
 * wraps.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AdMgr;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.MonitorDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataAdAdapter;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.sdk.nativeads.TataNativeAdPositioning;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListenLineListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Limits onLoad to the first onResume; later loads come only from pull-to-refresh.
	 */
	private boolean firstFlag = true;
	private TataAdAdapter mAdAdapter;


	private SystemBarTintManager tintManager;

	private SwipeRefreshLayout mSwipeLayout;
	Handler handler = new Handler();

	private CourseListenLineAdapter mAdapter;


	private ListView mListView;
	private TextView desc;

	private View listViewBtn;
	private String category;

	View setHeadBtn;
	private String code;
	private TataNativeAdPositioning.TataClientPositioning ttNativeAdPositioning;

	private List<FollowRead> items = new ArrayList<FollowRead>();


	public CourseListenLineListFragment() {
	}

	/** The code and title are kept in the arguments, so the system can rebuild the fragment. */
	public CourseListenLineListFragment(String code, String title) {
		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("title", title);
		setArguments(args);
	}

	/**
	 * Fetches lines for code with source "listen". On failure it shows the empty-list message and
	 * stops the spinner. On success it hands the rows to refreshPullData, then hides again the
	 * button that refreshPullData made visible.
	 */
	private void onLoad() {

		LazyListenDataMan.getDataMan().listFollowReads(code, "listen", new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");

				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				List<FollowRead> frs = (List<FollowRead>) datas;
				refreshPullData(frs);
				mSwipeLayout.setRefreshing(false);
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
	 * The adapter's addAll replaces the rows shown, so a refresh shows each item once.
	 */
	public void refreshPullData(List<FollowRead> frs) {

		// A null list leaves the current rows as they are.
		if(frs != null) {
			listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(frs);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		code = getArguments().getString("code");
		category = getArguments().getString("title");
		View view = inflater.inflate(R.layout.course_catalog_fragment, container, false);

		listViewBtn = view.findViewById(R.id.noListViewBtn);
		desc = (TextView) view.findViewById(R.id.desc);

		mListView = (ListView) view.findViewById(R.id.xListView);
		// mAdapter holds the line rows; the ListView is given mAdAdapter, which wraps it, so list
		// positions also count ad rows.
		mAdapter = new CourseListenLineAdapter(getActivity(), items);
		ttNativeAdPositioning = getClientPosition();
		mAdAdapter = new TataAdAdapter(getActivity(), mAdapter, ttNativeAdPositioning);
		// Ad rows use their own layout, with the ad title and text bound to its title and subtitle
		// views.
		final TataNativeAdRenderer adRenderer = new TataNativeAdRenderer(new ViewBinder.Builder(R.layout.tingshu_tata_menu_catalog_item_ad)
				.titleId(R.id.title)
				.textId(R.id.subtitle)
				.build());

		mAdAdapter.registerAdRenderer(adRenderer);
		mAdAdapter.setNativeEventListener(new TataNative.TataNativeEventListener() {
			// Impressions and clicks each report the creative id twice, to the monitor and to page
			// stats, under event names prefixed with the product.
			@Override
			public void onNativeImpression(View view, NativeResponse nativeResponse) {
				String id = "" + nativeResponse.getCreativeId();
				MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-catalog-impress");

				StatGraph.doPageStat(getActivity(), UserConfig.product + "-catalog-impress", id, new HashMap<String, String>());
			}

			@Override
			public void onNativeClick(View view, NativeResponse nativeResponse) {
				String id = "" + nativeResponse.getCreativeId();
				MonitorDataMan.getDataMan().transfer(id, UserConfig.product + "-catalog-click");
				StatGraph.doPageStat(getActivity(), UserConfig.product + "-catalog-click", id, new HashMap<String, String>());
			}
		});

		mListView.setAdapter(mAdAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The list position includes ad rows, so it is mapped back through
				// getOriginalPosition before the line is read from mAdapter; a null line opens
				// nothing.
				FollowRead news = mAdapter.getItem(mAdAdapter.getOriginalPosition(position));
				if (news != null) {
					// A title equal to the one shown, ignoring case, opens
					// CourseListenLineDetailActivity; any other title opens the practice detail
					// screen.
					if ("练习".equalsIgnoreCase(category)) {
						CourseListenLineDetailActivity.open(news, getActivity());
					} else {
						CourseListenLinePracticeDetailActivity.open(news, getActivity());
					}
				}
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		// configure the SwipeRefreshLayout
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

		return view;
	}

	/**
	 * Each configured position becomes a fixed ad slot; an empty list gives positioning with no
	 * fixed slots.
	 */
	private TataNativeAdPositioning.TataClientPositioning getClientPosition() {
		List<Integer> poses = AdMgr.getAdMgr().getRadioListPos();
		TataNativeAdPositioning.Builder builder = TataNativeAdPositioning.newBuilder();
		if (poses.size() > 0) {
			for (Integer pos : poses) {
				builder.addFixedPosition(pos);
			}
		}

		return builder.build();
	}

	private void openTarget(TataActicle news) {
		if(news != null && news.isListen()) {

			try {
				ListenActicle acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) news.getTarget());
				ListenerBrowserActivity.openById(news.getId(), getActivity());
			} catch (Exception e) {
				ListenerBrowserActivity.openById(news.getId(), getActivity());
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(firstFlag) {
			firstFlag = false;
			onLoad();
		}
		// Redraws the rows on every resume, not only the first.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onRefresh() {

		onLoad();
	}
}
