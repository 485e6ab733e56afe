/*
 * Lists "gaokao" exams in a pull-to-refresh list and opens an exam's detail screen when a row is
 * tapped. Each load first shows the exams TiKuDataMan has cached for that type, then replaces them
 * with the server result. The first onResume and every swipe start such a load. The items list
 * belongs to the activity and is shared with the adapter, so it is changed in place and the
 * adapter is notified.
 */
package com.galriro.xnodu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.tiku.Exam;
import com.tormevex.tiku.TiKuDataMan;
import com.tormevex.tiku.TiKuForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class CetBestExamListActivity extends ETActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private ListView gridView;

	private com.tormevex.tiku.ExamListAdapter mAdapter;
	private ArrayList<Exam> items = new ArrayList<Exam>();
	private SwipeRefreshLayout mSwipeLayout;

	private boolean isFirst = true;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cetbest_tiku_exam_index_cet_activity);

		gridView = (ListView) findViewById(R.id.topicList);
		mAdapter = new com.tormevex.tiku.ExamListAdapter(this, items);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Exam news = mAdapter.getItem(position);
				// A null item is ignored rather than forwarded to the detail screen.
				if (news != null) {
					TiKuForwardHelper.toExamDetailActivity(news,
							CetBestExamListActivity.this);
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

	@Override
	public void onRefresh() {
		loadFromServer();
	}

	public void loadFromServer() {
		String type = "gaokao";
		// Cached exams are shown at once so the list is not blank while the request runs; a null
		// or empty cache leaves the current rows alone.
		List<Exam> menus = TiKuDataMan.getDataMan().loadExamByCategory(type);
		if (menus != null && menus.size() > 0) {
			refreshPullData(menus);
		}
		TiKuDataMan.getDataMan().listExameList(type,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						// The spinner is stopped on failure as well as on success, or it would
						// keep spinning; the rows stay as they were.
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<Exam> menus = (List<Exam>) datas;
						// A null result keeps the cached rows that are already shown.
						if (menus != null) {
							refreshPullData(menus);
						}
						mSwipeLayout.setRefreshing(false);
					}
				});

	}

	public void refreshPullData(List<Exam> menus) {
		// Cleared and refilled in place because the adapter holds this same list object.
		items.clear();
		items.addAll(menus);
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only on the first resume; later returns to the screen keep the current rows until
		// the user swipes.
		if (isFirst) {
			isFirst = false;
			loadFromServer();
		}
	}

}
