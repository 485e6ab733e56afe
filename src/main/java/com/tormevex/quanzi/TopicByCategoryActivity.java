/*
 * Lists articles for one topic category, whose code arrives as the Intent extra "type" and whose
 * display title as "showType". On the first resume it shows cached articles saved under "type_"
 * plus the code, then refreshLoad fetches page 0 from TopicDataMan, replaces the list and saves
 * that page back to the cache. Load-more at the list bottom calls onLoad, which appends the page
 * named by the shared field page. Each successful response of either path advances page, so after
 * a refresh returns page 0 it holds 1 and the next load-more asks for page 1.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.EListView.IXListViewListener;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicByCategoryActivity extends ETActivity implements
		OnRefreshListener,IXListViewListener {

	private SwipeRefreshLayout mSwipeLayout;
	private TopicLastestAdapter mAdapter;
	private boolean firstFlag = true;

	private static int LOAD_SIZE = 20;
	Handler handler = new Handler();
	private int index = 0;
	private int from = 0;
	
	int page = 0;

	private TextView titleText;

	private EListView mListView;

	private String type;

	private String showType;
	private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanzi_topic_bycategory_index);
		// Either extra may be absent; a missing showType keeps the layout's own title, and a
		// missing type is still used in the query and builds the cache key "type_null".
		type = getIntent().getStringExtra("type");
		showType = getIntent().getStringExtra("showType");
		
		titleText = (TextView)findViewById(R.id.titleText);
		
		
		mListView = (EListView) findViewById(R.id.topicList);
		mAdapter = new TopicLastestAdapter(this,items);
		mListView.setAdapter(mAdapter);

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// the list has a header row, so shift the position by one
				BaikeActicle news = mAdapter
						.getItem(position - 1);
				if (news != null) {
					
					BaikeDetailActivity.open(news.getId(), TopicByCategoryActivity.this);
				}
			}

		});
		
		if(!TextUtils.isEmpty(showType)){
			titleText.setText(showType);
		}

		// The swipe layout handles refresh, so the list itself only offers load-more at the
		// bottom.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
	}
	/**
	 * Requests the page named by page and appends its rows; on failure page is left unchanged, so
	 * the next load-more retries the same page.
	 */
	private void onLoad() {
		mSwipeLayout.setRefreshing(true);
		TopicDataMan.getDataMan().queryTopicMsgByCategory(type,page, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				mSwipeLayout.setRefreshing(false);
				mListView.stopLoadMore();
			}

			@Override
			public void onComplete(Object input, Object datas) {
				// The response is read as a BaikeActiclesList whose getDatas holds the rows of
				// this page.
				BaikeActiclesList balt = (BaikeActiclesList) datas;
				List<BaikeActicle> las = balt.getDatas();
				
					if (las != null && las.size() > 0) {
						refreshPullDataAtHead(las);
						from += las.size();
						mListView.stopLoadMore();
					} else {
						// An empty page is taken as the end of data and disables further load-more
						// until a refresh returns data.
						mListView.setPullLoadEnable(false);
						ToastUtils.show("暂无新内容");
						mListView.stopLoadMore();
					}
				// Advances even for an empty page, e.g. an empty page 3 leaves page at 4 with
				// load-more switched off until a refresh returns data.
				page++;
				mSwipeLayout.setRefreshing(false);
			}
		});
	}


	/**
	 * Passes a non-empty batch to the adapter's addAllAtTail and ignores null or empty lists; it
	 * serves cached rows, refreshed pages and load-more pages alike.
	 */
	public void refreshPullDataAtHead(List<BaikeActicle> las) {
		if (las != null && las.size() >= 1) {
			mAdapter.addAllAtTail(las);
		}
	}

	/**
	 * Same null and empty guard, but hands the batch to the adapter's addAll.
	 */
	public void refreshPullData(List<BaikeActicle> las) {
		if (las != null && las.size() >= 1) {
			mAdapter.addAll(las);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("indexfragment");
		// The cache and network loads run on the first resume only; later resumes keep the current
		// rows and rely on swipe refresh.
		if (firstFlag) {
			firstFlag = false;
			loadCache();
			refreshLoad();
		}
	}
	
	/**
	 * The key includes the category code, so each category keeps its own saved first page.
	 */
	private void loadCache() {
		List<BaikeActicle> bas = TopicDataMan.getDataMan().loadBaikeCacheBy("type_"+type);
		if (bas != null) {
			refreshPullDataAtHead(bas);
		}
	}
	/**
	 * Resets paging to the first page and replaces the list with the server's page 0.
	 */
	private void refreshLoad() {
		page = 0;
		mSwipeLayout.setRefreshing(true);
		TopicDataMan.getDataMan().queryTopicMsgByCategory(type,page, new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				mSwipeLayout.setRefreshing(false);
				mListView.stopLoadMore();
			}

			@Override
			public void onComplete(Object input, Object datas) {
				BaikeActiclesList balt = (BaikeActiclesList) datas;
				List<BaikeActicle> las = balt.getDatas();
				// items is the list given to the adapter in onCreate; clearing it and notifying
				// before adding the new page makes a refresh replace cached or earlier rows
				// instead of appending to them.
				items.clear();
				mAdapter.notifyDataSetChanged();
					if (las != null && las.size() > 0) {
						// Turns load-more back on after an earlier empty page may have switched it
						// off.
						mListView.setPullLoadEnable(true);
						refreshPullDataAtHead(las);
						from += las.size();
						mListView.stopLoadMore();
					} else {
						mListView.setPullLoadEnable(false);
						ToastUtils.show("暂无新内容");
						mListView.stopLoadMore();
					}
				// Saves the result even when it is empty or null, so the next first visit shows
				// what this refresh returned.
				TopicDataMan.getDataMan().saveBaikeCache("type_"+type, las);
				page++;
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indexfragment");
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	

	@Override
	public void onRefresh() {
		refreshLoad();
	}

	@Override
	public String getStatType() {
		return "topic_bycategory";
	}

	/**
	 * Joins the category code and title with a dash, e.g. "12" and "Grammar" give "12-Grammar".
	 */
	@Override
	public String getStatValue() {
		return type+"-"+showType;
	}

}
