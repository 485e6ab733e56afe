/*
 * Shows topic categories in a list under a fixed header row; tapping a category opens
 * TopicByCategoryActivity with its code and title. Rows come from two sources into the same items
 * list, a stored copy through loadOldCache and a server fetch through loadFromServer, and both
 * pass through refreshPullData, which replaces the whole list. onResume starts both only while the
 * list is empty, and swipe refresh repeats the server fetch.
 */
package com.tormevex.quanzi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryActivity extends ETActivity implements
		OnRefreshListener {

	private SwipeRefreshLayout mSwipeLayout;
	private TopicCategoryAdapter mAdapter;
	private ListView gridView;

	private ArrayList<TopicCategory> items = new ArrayList<TopicCategory>();
	private boolean isFirst = true;
	private ProgressDialog progressDialog = null;


	/**
	 * Inflated against the list so the header gets list layout parameters, but not attached, since
	 * addHeaderView adds it.
	 */
	private View getHeaderView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headerView = layoutInflater.inflate(
				R.layout.quanzi_topic_category_index_head, parent, false);
		return headerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanzi_topic_category_index_activity);
		gridView = (ListView) findViewById(R.id.topicList);
		// Added before setAdapter, which older ListView versions require for header views.
		gridView.addHeaderView(getHeaderView(gridView));
		mAdapter = new TopicCategoryAdapter(this, items);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// skip the header row
				TopicCategory news = mAdapter.getItem(position - 1);
				if (news != null) {
					QuanziForwardHelper.toTopicByCategoryActivity(TopicCategoryActivity.this, news.getCode(),news.getTitle());
				}

			}
		});

		progressDialog = new ProgressDialog(this);
		setOverScrollMode(gridView);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
	}

	public void loadOldCache() {
		List<TopicCategory> menus = TopicDataMan.getDataMan().loadTopicCategorys();
		// Only a non-empty stored copy is applied, so an empty one never clears the rows.
		if (menus != null && menus.size() > 0) {
			refreshPullData(menus);
		}
	}

	public void loadFromServer() {
		mSwipeLayout.setRefreshing(true);
		TopicDataMan.getDataMan().listTopicCategory(
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						mSwipeLayout.setRefreshing(false);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object input, Object datas) {
						List<TopicCategory> menus = (List<TopicCategory>) datas;
						// A null result keeps the current rows, while an empty list clears them
						// through refreshPullData.
						if (menus != null) {
							refreshPullData(menus);
						}
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * Replaces rather than appends, so loading the stored copy and then the server result leaves
	 * only the server's categories.
	 */
	public void refreshPullData(List<TopicCategory> menus) {
		items.clear();
		items.addAll(menus);
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode(ListView listView) {
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once rows are present, returning to the screen skips both loads; only swipe refresh
		// updates them.
		if (items.size() < 1) {
			loadOldCache();
			loadFromServer();
		}
	}

	@Override
	public void onRefresh() {
		loadFromServer();
	}

}
