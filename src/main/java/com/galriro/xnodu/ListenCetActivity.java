/*
 * Shows the listen menus for the category name passed in the "name" intent extra, under a header
 * row and a title set to that name. On the first onResume it asks ListenDataMan for that
 * category's menus. The asynchronous result replaces the adapter contents and reveals listViewBtn
 * when it is non-empty. Tapping a row opens that menu's file list, and the more button opens the
 * category screen.
 */
package com.galriro.xnodu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.listen.ListenForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class ListenCetActivity extends ETActivity {
	private ListenAdapter<ListenMenu> mAdapter;
	private ListView mListView;
	private View listViewBtn;
	private String categoryName;

	private long maxNewsId = 0;
	private int fromIndex = 0;
	private int size = 10;
	private boolean pullLoadFlag = true;
	private boolean isFirst = true;
	private boolean parentCallBack = true;
	private String channel = "all";
	private String label = "all";
	private View titleBar;
	private TextView titleText;

	private View getHeaderView(ViewGroup parent) {
		View headerView = LayoutInflater.from(this).inflate(R.layout.cet_listen_head, parent, false);
		return headerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cetbest_listen_cet_index_list);

		listViewBtn = findViewById(R.id.listViewBtn);
		mListView = (ListView) findViewById(R.id.xListView);

		mAdapter = new ListenAdapter<ListenMenu>(this, new ArrayList<ListenMenu>());
		// The header is added before setAdapter, which older Android versions require; it shifts
		// every adapter row down by one list position.
		mListView.addHeaderView(getHeaderView(mListView));
		mListView.setAdapter(mAdapter);
		categoryName = getIntent().getStringExtra("name");
		titleText = (TextView) findViewById(R.id.titleText);
		if (categoryName != null)
			titleText.setText(categoryName);
		titleBar = findViewById(R.id.titleBar);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// the header view takes list position 0
				ListenMenu lm = mAdapter.getItem(position - 1);
				// Tapping the header gives position 0, so index -1, for which getItem returns null
				// and this check skips the tap.
				if (lm != null) {
					ListenForwardHelper.toListenListFileActivity(ListenCetActivity.this, lm.getId(), lm.getMenuName(), lm);
				}
			}
		});
		
		moreBtn = (TextView) findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListenForwardHelper.toListenCategoryActivity(ListenCetActivity.this, "高考");
			}
		});
	}
	private TextView moreBtn;

	@Override
	public void onResume() {
		super.onResume();
		refreshDatas();
	}
	private TextView tipText;

	@Override
	public void loginBack(View view) {
		finish();
	}

	public void refreshDatas() {
		// isFirst limits loading to once per activity instance; later resumes keep the list as it
		// is and do not refetch.
		if (isFirst) {
			isFirst = false;
			onLoad();
		}
	}

	private void onLoad() {
		
		// categoryName is null when the extra is absent and is passed on unchanged.
		ListenDataMan.getListenDataMan().listMenu(categoryName,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<ListenMenu> newses = (List<ListenMenu>) datas;
						// A null or empty result is only logged: refreshPullData then leaves the
						// list untouched for null but clears it for an empty list.
						if (newses == null || newses.size() == 0) {
							Log.i("index", "no more content");
						}
						refreshPullData(newses);
					}
				});
	}

	

	public void refreshPullData(List<ListenMenu> news) {
		if (news != null) {
			if (news.size() > 0) {
				// listViewBtn is only ever made visible here and never hidden again, so a later
				// empty load keeps it shown.
				listViewBtn.setVisibility(View.VISIBLE);
			}
			mAdapter.addAll(news);
		}
	}

}
