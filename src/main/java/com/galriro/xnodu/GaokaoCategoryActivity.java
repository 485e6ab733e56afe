/*
 * Shows a list of category entries grouped under header rows, filled first from a cached JSON copy
 * and then from the network. On the first resume, refreshDatas loads the cache and then onLoad
 * fetches fresh data through GaokaoDataMan. A pull on the swipe layout repeats the fetch. Each
 * result goes through refreshPullData, which inserts header items with fixListMenu and then
 * replaces the adapter's contents. The network result is written back to the same preference key
 * that loadCache reads.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.listen.ListenForwardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GaokaoCategoryActivity extends ETActivity implements
		EListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
	private View listViewBtn;
	private GaokaoCategoryAdapter<GaokaoCategoryItem> mAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private View indexRightBtn;
	private View titleBar;
	private EListView mListView;

	private long maxNewsId = 0;
	private int fromIndex = 0;
	private int size = 10;
	private boolean pullLoadFlag = true;
	/**
	 * Cleared on the first resume, so the cache load and network fetch run once per activity
	 * instance rather than every time the screen returns.
	 */
	private boolean isFirst = true;
	private boolean parentCallBack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gaokao_category_index);

		listViewBtn = this.findViewById(R.id.listViewBtn);

		mListView = (EListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mAdapter = new GaokaoCategoryAdapter<GaokaoCategoryItem>(this,
				new ArrayList<GaokaoCategoryItem>());
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		titleBar = this.findViewById(R.id.titleBar);

		// This last call wins: pull-to-load ends up disabled, and refreshing is driven only by the
		// swipe layout.
		mListView.setPullLoadEnable(false);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		indexRightBtn = this.findViewById(R.id.indexRightBtn);
		indexRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListenForwardHelper.toListenCategoryActivity(
						GaokaoCategoryActivity.this, "高考");
			}
		});
		// The button is wired to open the listen category screen but starts hidden, and nothing in
		// this class makes it visible.
		indexRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void refreshDatas() {
		if (isFirst) {
			isFirst = false;
			loadCache();
			onLoad();
		}
	}

	public void loadCache() {
		try {
			Class c = GaokaoCategoryItem.class;
			String json = SuperDataMan.getPref(
					"gaokao_index_category_menus", "[]");

			// The cached value is a bare JSON array (default "[]"), so it is wrapped as {"datas":
			// [...]} and the parsed list is read back under that key. A malformed cache is only
			// logged, and the list keeps its current contents.
			json = "{\"datas\":" + json + "}";

			JSONObject obj = new JSONObject(json);
			Map<String, Object> map = ReflectionUtil.fillMapByReflect(c, obj);

			List<GaokaoCategoryItem> menus = (List<GaokaoCategoryItem>) map
					.get("datas");
			refreshPullData(menus);
		} catch (JSONException e) {
			Log.w("cache", e);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	private void onLoad() {
		mSwipeLayout.setRefreshing(true);
		GaokaoDataMan.getDataMan().listCategoryIndex(new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						mListView.stopRefresh();
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<GaokaoCategoryItem> newses = (List<GaokaoCategoryItem>) datas;
						if (newses == null || newses.size() == 0) {
							Log.i("index", "no more content");
						}

						// Serialized before refreshPullData runs, because fixListMenu then adds
						// header items to this same list. Saving afterwards would store headers,
						// and a later loadCache would add a second set.
						String json = ETMan.getMananger().getGson()
								.toJson(datas);
						GaokaoDataMan.getDataMan().savePref(
								"gaokao_index_category_menus",
								json);
						refreshPullData(newses);

						mListView.stopRefresh();
						mSwipeLayout.setRefreshing(false);

					}
				});
	}

	public void refreshPullData(List<GaokaoCategoryItem> news) {
		if (news != null) {
			// The button is only ever made visible here and is never hidden again, even if a later
			// result is empty.
			if (news.size() > 0) {
				listViewBtn.setVisibility(View.VISIBLE);
			}
			fixListMenu(news);
			mAdapter.addAll(news);
			mListView.stopRefresh();
		}
	}

	/**
	 * Works in place: it puts a title-only item before the first row and before each row whose
	 * category differs, ignoring case, from the one above. For rows A1, A2, B1 the list becomes
	 * [head A, A1, A2, head B, B1]. Scanning starts at index 2 because index 0 is the new head and
	 * index 1 is the row it was made from. After an insert at i, i is bumped so the loop resumes
	 * past the shifted row. An empty list is left unchanged.
	 */
	public void fixListMenu(List<GaokaoCategoryItem> menus) {
		if (menus.size() < 1) {
			return;
		} else {
			String lastCategory = menus.get(0).getCategory();
			GaokaoCategoryItem head = new GaokaoCategoryItem();
			head.setTitle(lastCategory);
			menus.add(0, head);

			// insert a header item wherever the category changes
			for (int i = 2; i < menus.size(); i++) {
				GaokaoCategoryItem item = menus.get(i);

				String category = item.getCategory();
				if (!category.equalsIgnoreCase(lastCategory)) {
					GaokaoCategoryItem newHead = new GaokaoCategoryItem();
					newHead.setTitle(category);
					menus.add(i, newHead);
					i++;
					lastCategory = category;
				}
			}

			List<GaokaoCategoryItem> tempList = new ArrayList<GaokaoCategoryItem>();
			for (GaokaoCategoryItem aa : menus) {
				if (aa.getCategory() == null) {
					tempList.add(aa);
				} else {
					tempList.add(aa);
				}
			}
			menus.clear();
			menus.addAll(tempList);

		}
	}
}
