/*
 * Runs a keyword search over listen articles and shows the matches in a list. The search button
 * and the Enter key both call onLoad, which closes the keyboard, shows the loading text, checks
 * the keyword and asks ListenDataMan for matches. The reply goes through refreshPullData into
 * QueryListenRadioAdapter, which replaces its rows. The empty-state view listViewBtn and its desc
 * text are shared by the loading, failure and result paths, and tapping a row opens
 * ListenerBrowserActivity with that row's article.
 */
package com.tormevex.listen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

import java.util.ArrayList;
import java.util.List;

public class QueryListenRadioActivity extends ETActivity{
	private ListView mListView;
	private QueryListenRadioAdapter mAdapter;
	private View listViewBtn;
	private EditText queryText;
	private TextView desc;

	Handler handler = new Handler();
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listen_query_listen);
		listViewBtn = findViewById(R.id.noListViewBtn);
		desc = (TextView) findViewById(R.id.desc); 
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		
		queryText = (EditText) findViewById(R.id.queryText);
		mListView = (ListView) findViewById(R.id.xListView);
		// The adapter keeps this list as its rows, so results reach it through the adapter's
		// addAll rather than through this constructor argument.
		mAdapter = new QueryListenRadioAdapter(this, new ArrayList<ListenActicle>());
		mListView.setAdapter(mAdapter);
		
		View indexRightBtn = findViewById(R.id.indexRightBtn);
		indexRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoad();
			}
		});
		
		queryText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the EditText handle the key too, and a search starts only
				// on the down event.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					onLoad();
				}
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null for a position outside the list, and the check below skips
				// that case.
				ListenActicle news = (ListenActicle) mAdapter.getItem(position);
				if(news != null)
					ListenerBrowserActivity.open(news, QueryListenRadioActivity.this);
			}
		});
		
		desc.setText("当前列表没有内容");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void loginBack(View view){
		finish();
	}
	
	public void onRefresh() {
		onLoad();
	}
	
	private void onLoad(){
		// The keyboard is closed and the empty-state view shown before the keyword check, so both
		// happen even when the check stops the search.
		imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
    	desc.setText("正在加载...");
    	listViewBtn.setVisibility(View.VISIBLE);
    	
    	
    	String keyword = queryText.getText().toString();
    	// An empty keyword only shows a toast, and no request is sent.
    	if(TextUtils.isEmpty(keyword)){
    		ToastUtils.show("请输入搜索关键字");
    		return;
    	}
		ListenDataMan.getListenDataMan().listRadioActicleByKeyword(keyword, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				desc.setText("当前列表没有内容");
				listViewBtn.setVisibility(View.VISIBLE);
			}
			@Override
			public void onComplete(Object input, Object datas) {
				List<ListenActicle> las = (List<ListenActicle>) datas;
				refreshPullData(las);
				
				// Only a list with at least one article hides the empty-state view; null or an
				// empty list restores the empty message and adds a toast.
				if (las != null && las.size() >= 1){
					listViewBtn.setVisibility(View.GONE);
				} else{
					desc.setText("当前列表没有内容");
					listViewBtn.setVisibility(View.VISIBLE);
					ToastUtils.show("搜索无内容");
				}
			}
		});
	}
	
	
	public void clearData() {
		this.mAdapter.clear();
		this.mAdapter.notifyDataSetChanged();
	}

	public void refreshPullData(List<ListenActicle> news) {
		// A null list leaves the current rows in place, but an empty list still reaches addAll,
		// which clears them, so a search that returns zero articles empties the list.
		if (news != null) {
			if (news.size() > 0)
				this.listViewBtn.setVisibility(View.VISIBLE);
			mAdapter.addAll(news);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
