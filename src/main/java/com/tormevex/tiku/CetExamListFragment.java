/*
 * Fragment version of the "cet4" exam list. It inflates the list layout in onCreateView, binds the
 * adapter and the pull-to-refresh control, and opens an exam's detail screen on tap.
 * loadFromServer shows locally stored exams first, then replaces them with the server's list
 * through refreshPullData. Loading starts on the first onResume, on every swipe, and again each
 * time the fragment becomes visible to the user.
 */
package com.tormevex.tiku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

public class CetExamListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
   
	private ListView gridView;
	private ExamListAdapter mAdapter;
	/**
	 * Backing list handed to the adapter in onCreateView. It is cleared and refilled in place, so
	 * the adapter keeps the same instance.
	 */
	private ArrayList<Exam> items = new ArrayList<Exam>();
    private boolean isFirst = true;
   
    private ProgressDialog progressDialog = null;  
    private SwipeRefreshLayout mSwipeLayout;
    
    private View getHeaderView(ViewGroup p) {
    	LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		
    	View loopWrapper = layoutInflater.inflate(R.layout.tiku_exam_list_header, p, false);
    	
    	return loopWrapper;
    }
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    View v = inflater.inflate(R.layout.tiku_exam_index_cet_fragment, container,false);
	    
	    gridView = (ListView) v.findViewById(R.id.topicList);
	    
	    mAdapter=new ExamListAdapter(getActivity(), items);
	    gridView.setAdapter(mAdapter);

	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exam news = mAdapter.getItem(position);
                if(news!=null){
                    // getActivity() supplies the context for the detail screen, so this relies on
                    // the fragment being attached when a row is tapped.
                    TiKuForwardHelper.toExamDetailActivity( news, getActivity());
                }
			}
		});
	    progressDialog = new ProgressDialog(getActivity());
	
	    setOverScrollMode(gridView);
	    
	    mSwipeLayout  = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
	    mSwipeLayout.setOnRefreshListener(this);
	    mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
	            android.R.color.holo_orange_light, android.R.color.holo_red_dark);
	    
	    return v;
    }
	
	@Override
	public void onRefresh() {
		loadFromServer() ;
	}
	
    public void loadFromServer(){
    	
    	///先取数据库,界面显示
    	String type = "cet4";
    	List<Exam> menus = TiKuDataMan.getDataMan().loadExamByCategory(type);
		// Only a non-empty local result replaces the rows, so an empty cache does not blank the
		// list while the request runs.
		if (menus != null && menus.size() > 0) {
			refreshPullData(menus);
		}

		///再从服务器取数据
		TiKuDataMan.getDataMan().listExameList(type, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				// Stops the pull-to-refresh spinner on failure and leaves the rows as they were.
				mSwipeLayout.setRefreshing(false);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object input, Object datas) {
				List<Exam> menus = (List<Exam>) datas;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can be called before onCreateView, while the views are still
            // null. This check avoids loading into views that do not exist yet.
            if(gridView!=null){
                loadFromServer();
            }
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	 // Only the first resume loads automatically; later loads come from swipes and visibility
    	 // changes.
    	 if (isFirst) {
             isFirst = false;
             loadFromServer();
         }
    }
}
