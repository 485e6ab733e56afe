/*
 * Shows the listen category index as a swipe-to-refresh list. Resuming with an empty list first
 * fills it from the JSON cached in the "listen_index_category_menus" preference and goes to the
 * server only if the cache gives nothing. Becoming visible with an empty list also fetches, and so
 * does a swipe. Each fetch saves the raw result to that preference and passes it through
 * refreshPullData, where fixListMenu inserts headers and pairs items before the adapter's contents
 * are replaced. The items list is both this fragment's state and the adapter's backing store.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.BaseVisualizerView;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.ListenCategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenCategoryFragment extends Fragment implements
		com.tormevex.base.view.EListView.IXListViewListener,
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

	private String lastDigest = "";
	private long maxNewsId = 0;
	private int fromIndex = 0;
	private int size = 10;
	private boolean pullLoadFlag = true;
	private boolean isFirst = true;
	private boolean parentCallBack = true;
	private View indexRightBtn;

	private View listViewBtn;
	private View titleBar;
	private EListView mListView;
	private ListenCategoryAdapter<ListenCategoryItem> mAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	BaseVisualizerView mBaseVisualizerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.listen, container, false);
		listViewBtn = v.findViewById(R.id.listViewBtn);
		mListView = (EListView) v.findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		// The adapter receives the items field itself, so later changes it makes through addAll
		// show up in items.
		mAdapter = new ListenCategoryAdapter<ListenCategoryItem>(getActivity(),
				items);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		titleBar = v.findViewById(R.id.titleBar);
		// The last call wins, so the list's own pull-load and pull-refresh both end up off,
		// leaving refreshing to the SwipeRefreshLayout.
		mListView.setPullLoadEnable(false);

		mSwipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		indexRightBtn = v.findViewById(R.id.indexRightBtn);

		indexRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ListenForwardHelper.toListenQuery(getActivity());
			}
		});

		mBaseVisualizerView = (BaseVisualizerView) v
				.findViewById(R.id.visualizerView);
		mBaseVisualizerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ListenerBrowserActivity.openLast(getActivity());
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cache is tried before the network, and the network only when the cache filled
		// nothing.
		if (items.size() < 1) {
			loadCache();
			if (items.size() < 1)
				onLoad();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mListView is null until onCreateView runs, so a visibility hint that arrives before the
		// view exists triggers no load.
		if (isVisibleToUser && mListView != null && items.size() < 1) {
			onLoad();
		}
	}

	public void loadCache() {
		List<ListenCategoryItem> menus;
		try {
			Class c = ListenCategoryItem.class;
			String json = ListenDataMan.getListenDataMan()
					.getPref("listen_index_category_menus", "[]");
			// Wraps the stored array as the "datas" member so it can be read back from the
			// returned map under that key. The default "[]" yields an empty list.
			json = "{\"datas\":" + json + "}";
			menus = (List<ListenCategoryItem>) ReflectionUtil.fillMapByReflect(
					c, new JSONObject(json)).get("datas");
			refreshPullData(menus);

		} catch (JSONException e) {
			Log.w("cache", e);
		}
	}

	public void onRefresh() {
		onLoad();
	}

	boolean isLoad = false;
	/**
	 * Initialised at construction, so it exists before onCreateView hands it to the adapter.
	 */
	private List<ListenCategoryItem> items = new ArrayList<ListenCategoryItem>();

	private void onLoad() {
		isLoad = true;
		// The spinner is turned off again in both onFail and onComplete.
		mSwipeLayout.setRefreshing(true);
		ListenDataMan.getListenDataMan().listCategoryIndex(
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						mListView.stopRefresh();
						mSwipeLayout.setRefreshing(false);
					}

					public void onComplete(Object input, Object datas) {
						List<ListenCategoryItem> newses = (List<ListenCategoryItem>) datas;
						if (newses == null || newses.size() == 0) {
							Log.i("index", "no more content");
						}
						// The result is saved before refreshPullData, so the cache holds the
						// server list without inserted headers. loadCache later runs it through
						// fixListMenu again.
						String json = ETMan.getMananger().getGson()
								.toJson(datas);

						ListenDataMan.getListenDataMan().savePref(
								"listen_index_category_menus", json);

						refreshPullData(newses);
						mListView.stopRefresh();
						mSwipeLayout.setRefreshing(false);
					}

				});
	}

	public void refreshPullData(List<ListenCategoryItem> news) {
		if (news != null) {
			if (news.size() > 0) {
				listViewBtn.setVisibility(View.VISIBLE);
			}
			mSwipeLayout.setRefreshing(false);
			// The list is changed in place before it is handed to the adapter.
			fixListMenu(news);
			mAdapter.addAll(news);
			mListView.stopRefresh();
		}
	}

	// 修复栏目
	public void fixListMenu(List<ListenCategoryItem> menus) {
		// Rewrites the list in two passes. The first inserts a header entry, titled with the
		// category and having no category itself, before each run of entries whose categories
		// match ignoring case. The second keeps every header and pairs the entries after it,
		// storing each second entry in the first one's right field.
		if (menus.size() < 1)
			return;
		String lastCategory = menus.get(0).getCategory();
		ListenCategoryItem ll = new ListenCategoryItem();
		ll.setTitle(lastCategory);
		menus.add(0, ll);
		// The scan starts at 2 because index 0 is now the first header and index 1 the first
		// entry. After an insert at i, the extra i++ skips past the entry that was shifted to i+1.
		for (int i = 2; i < menus.size(); i++) {
			ListenCategoryItem lm = menus.get(i);
			String cg = lm.getCategory();
			if (!cg.equalsIgnoreCase(lastCategory)) {
				ll = new ListenCategoryItem();
				ll.setTitle(cg);
				menus.add(i, ll);
				lastCategory = cg;
				i++;
			}
		}
		List<ListenCategoryItem> tempList = new ArrayList<ListenCategoryItem>();
		ListenCategoryItem point = null;
		boolean isChange = true;
		// Example: [A1, A2, A3, B1] becomes [hA, A1, A2, A3, hB, B1] after the first pass and [hA,
		// A1 with right A2, A3, hB, B1] after this one. A run of odd length leaves its last entry
		// with no right.
		for (ListenCategoryItem lci : menus) {
			if (lci.getCategory() == null) {
				tempList.add(lci);
				isChange = true;
				continue;
			}
			if (isChange) {
				tempList.add(lci);
				isChange = false;
				point = lci;
				continue;
			} else {
				isChange = true;
				point.right = lci;
			}
		}
		menus.clear();
		menus.addAll(tempList);
	}

	public void onLoadMore() {

	}

	@SuppressLint("NewApi")
	private void setupVisualizerFxAndUi() {

		// Create the Visualizer object and attach it to our media player.
		int id = ListenMgr.mp.getAudioSessionId();
		mVisualizer = new Visualizer(id);
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mBaseVisualizerView.setVisualizer(mVisualizer);
		mVisualizer.setEnabled(true);
	}

	private Visualizer mVisualizer;

}
