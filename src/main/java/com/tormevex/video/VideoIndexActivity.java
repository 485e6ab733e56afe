/*
 * Shows the video category list with pull-to-refresh. Each load first shows the cached category
 * data. When the network is up, it then fetches fresh data, stores it in the cache and replaces
 * the list. The refresh spinner is stopped on every branch, and loads come from the first
 * onResume, a swipe, or toTop.
 */
package com.tormevex.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.tormevex.baike.BaikeCategoryData;
import com.tormevex.baike.BaikeDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.ebase.data.BaikeCategory;

import java.util.ArrayList;
import java.util.List;

public class VideoIndexActivity extends ETActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Handed to the adapter, which keeps this same list and replaces its contents in addBooks.
	 */
	private ArrayList<BaikeCategory> items = new ArrayList<BaikeCategory>();
	private VideoIndexAdapter<BaikeCategory> mAdapter;

	private SwipeRefreshLayout mSwipeLayout;

	private ListView listView;
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set early, so an opener using startActivityForResult receives RESULT_OK.
		setResult(RESULT_OK);
		setContentView(R.layout.video_list_index);

		listView = (ListView) findViewById(R.id.topicList);
		setOverScrollMode();

		mAdapter = new VideoIndexAdapter<BaikeCategory>(this, items);

		listView.setAdapter(mAdapter);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode() {
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads only on the first resume, so coming back from another screen does not refetch.
		if (isFirst) {
			isFirst = false;
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	public void toTop() {
		if (listView != null) {
			listView.setSelection(0);
			onLoad();
		}
	}

	private void onLoad() {

		BaikeCategoryData bm = BaikeDataMan.getBaikeDataMan()
				.getCacheBaikeVideo();
		// Cached data is shown at once so the list is not empty while the request runs; the
		// network result replaces it later.
		if (bm != null)
			refreshData(bm.getDatas());

		if (AndroidUtils.isNetworkConnected(this)) {
			BaikeDataMan.getBaikeDataMan().pullBaikeVideoCategory(
					new HttpModuleHandleListener() {

						@Override
						public void onFail(Object input, String msg) {

							mSwipeLayout.setRefreshing(false);
						}

						@Override
						public void onComplete(Object input, Object datas) {
							BaikeCategoryData bm = (BaikeCategoryData) datas;
							// A null result or null data keeps the list as it is.
							if (bm != null && bm.getDatas() != null) {
								BaikeDataMan.getBaikeDataMan()
										.putCacheBaikeCategory(bm);
								refreshData(bm.getDatas());
							}
							mSwipeLayout.setRefreshing(false);

						}

					});
		} else {
			mSwipeLayout.setRefreshing(false);
		}

	}

	public void refreshData(List<BaikeCategory> books) {
		mAdapter.addBooks(books);
	}

}
