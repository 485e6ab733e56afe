/*
 * Shows the exams of one cached exam menu in a pull-to-refresh list: the menu whose category
 * matches the saved CET level and whose type matches the code this fragment was built with. It
 * reads only the exam menus TiKuDataMan has cached under "all" and makes no request. Rows are
 * reloaded on the first resume, whenever the fragment becomes visible once its view exists, and on
 * every swipe. Tapping a row opens that exam's detail screen.
 */
package com.galriro.xnodu;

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

import com.tormevex.tiku.Exam;
import com.tormevex.tiku.ExamListAdapter;
import com.tormevex.tiku.ExamMenu;
import com.tormevex.tiku.TiKuDataMan;
import com.tormevex.tiku.TiKuForwardHelper;

import java.util.ArrayList;
import java.util.List;

public class CetExamListFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private ListView gridView;

	private ExamListAdapter mAdapter;
	private ArrayList<Exam> items = new ArrayList<Exam>();
	private SwipeRefreshLayout mSwipeLayout;

	private boolean isFirst = true;
	private String code;

	public CetExamListFragment() {
	}

	/**
	 * The code is kept in the arguments, so the system can rebuild the fragment with the
	 * no-argument constructor.
	 */
	public CetExamListFragment(String code){
		Bundle args = new Bundle();
		args.putString("code", code);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be present, so the fragment has to be built with the code constructor;
		// the code is read here because loadFromServer needs it.
		code = getArguments().getString("code");

		View view = inflater.inflate(R.layout.tiku_exam_index_cet_fragment,
				container, false);

		gridView = (ListView) view.findViewById(R.id.topicList);
		mAdapter = new ExamListAdapter(getActivity(), items);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Exam news = mAdapter.getItem(position);
				if (news != null) {
					TiKuForwardHelper.toExamDetailActivity(news, getActivity());
				}
			}
		});

		progressDialog = new ProgressDialog(getActivity());

		setOverScrollMode(gridView);
		
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		return view;
	}
	
	
	@Override
	public void onRefresh() {
		loadFromServer();
		// The cached read finishes before this line, so the spinner can be stopped right away.
		mSwipeLayout.setRefreshing(false);
	}

	/** Shows the cached exams of the menu matching the current level and this fragment's code. */
	public void loadFromServer() {
		String category = CetDataMan.getDataMan().getCetLevel();
		List<ExamMenu> menus = TiKuDataMan.getDataMan().loadExamMenuByCategory("all");
		if (menus != null && menus.size() > 0) {
			for (ExamMenu examMenu : menus) {
				String type = examMenu.getType();
				// Both checks ignore case; the first menu matching both category and code is shown
				// and the scan stops. With no match the current rows stay.
				if (category.equalsIgnoreCase(examMenu.getCategory())) {
					if(code.equalsIgnoreCase(type)){
						refreshPullData(examMenu.getExams());
						break;
					}
				}
			}
		}

	}

	public void refreshPullData(List<Exam> menus) {
		// The adapter holds this same list, so it is refilled in place.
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
		// The hint can arrive before onCreateView, when code, adapter and list are not yet set;
		// the null check skips the load then.
		if(isVisibleToUser && gridView != null) {
			loadFromServer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads once on the first resume; later visibility changes are handled by
		// setUserVisibleHint.
		if (isFirst) {
			isFirst = false;
			loadFromServer();
		}
	}

	private ProgressDialog progressDialog = null;

}
