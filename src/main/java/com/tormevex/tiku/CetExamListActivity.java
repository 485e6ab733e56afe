/*
 * Shows the exam list for the "cet4" category in a ListView with pull-to-refresh. onCreate wires
 * up the adapter, item clicks and the SwipeRefreshLayout. The first onResume and each swipe call
 * loadFromServer, which fills the shared items list from local storage and then from the server
 * through refreshPullData. Tapping a row opens that exam's detail screen.
 */
package com.tormevex.tiku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

public class CetExamListActivity extends ETActivity implements  SwipeRefreshLayout.OnRefreshListener{
   
	private ListView gridView;
	private ExamListAdapter mAdapter;
	/**
	 * Backing list handed to the adapter in onCreate. It is refilled in place rather than
	 * reassigned, so the adapter keeps seeing the same instance.
	 */
	private ArrayList<Exam> items = new ArrayList<Exam>();
    private boolean isFirst = true;
   
    private ProgressDialog progressDialog = null;  
    private SwipeRefreshLayout mSwipeLayout;
    
    private View getHeaderView(ViewGroup p) {
    	LayoutInflater layoutInflater = LayoutInflater.from(this);
		
    	View loopWrapper = layoutInflater.inflate(R.layout.tiku_exam_list_header, p, false);
    	
    	return loopWrapper;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tiku_exam_index_cet_activity);
	    
	    gridView = (ListView) findViewById(R.id.topicList);
	    
	    mAdapter=new ExamListAdapter(this, items);
	    gridView.setAdapter(mAdapter);

	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exam news = mAdapter.getItem(position);
                // A null item is skipped, so no detail screen opens for it.
                if(news!=null){
                    TiKuForwardHelper.toExamDetailActivity( news, CetExamListActivity.this);
                }
			}
		});
	    
	    progressDialog = new ProgressDialog(this);
	
	    setOverScrollMode(gridView);
	    
	    mSwipeLayout  = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	    mSwipeLayout.setOnRefreshListener(this);
	    mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
	            android.R.color.holo_orange_light, android.R.color.holo_red_dark);
    }
    
	@Override
	public void onRefresh() {
		loadFromServer() ;
	}
	
    public void loadFromServer(){
    	
    	///先取数据库,界面显示
    	String type = "cet4";
    	List<Exam> menus = TiKuDataMan.getDataMan().loadExamByCategory(type);
		// A null or empty local result leaves the current rows on screen instead of blanking them
		// while the server request runs.
		if (menus != null && menus.size() > 0) {
			refreshPullData(menus);
		}

		///再从服务器取数据
		TiKuDataMan.getDataMan().listExameList(type, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				// The spinner is stopped on failure too; otherwise it would keep spinning after a
				// failed pull.
				mSwipeLayout.setRefreshing(false);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object input, Object datas) {
				List<Exam> menus = (List<Exam>) datas;
				// A null reply keeps the rows already shown, while an empty list clears them.
				if (menus != null) {
					refreshPullData(menus);
				}
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

    public void refreshPullData(List<Exam> menus){
    	items.clear();
    	items.addAll(menus);
    	mAdapter.notifyDataSetChanged();
    }
  
    @SuppressLint("NewApi")
	public void setOverScrollMode(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
  
    @Override
    public void onResume(){
    	super.onResume();
    	 // isFirst limits the automatic load to the first resume, so returning from the detail
    	 // screen does not fetch again.
    	 if (isFirst) {
             isFirst = false;
             loadFromServer();
         }
    }
}
