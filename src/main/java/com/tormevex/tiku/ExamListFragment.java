/*
 * Lists the exams of one category in a swipe-to-refresh ListView and opens the detail screen for a
 * tapped exam. The category comes from the fragment arguments. loadFromServer first shows the
 * locally stored list for that category, then replaces it with the server's list and stops the
 * refresh spinner whether the request succeeds or fails. Loading happens on the first resume and
 * on each pull-to-refresh.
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

public class ExamListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared with the adapter. refreshPullData changes this list in place, so the adapter shows
     * the new contents after notifyDataSetChanged.
     */
    private ArrayList<Exam> items = new ArrayList<Exam>();
    private ExamListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private boolean isFirst = true;
    private ProgressDialog progressDialog = null;

    private String type = "";

    public ExamListFragment() {
    }

    /**
     * The type is kept in the arguments, so the framework can recreate this fragment with the
     * no-argument constructor after process death.
     */
    public ExamListFragment(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.tiku_exam_list_header, parent, false);

        return headerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments exist only when the fragment was built through the type constructor. Otherwise
        // getArguments() returns null and this line throws.
        type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.tiku_exam_index_fragment, container, false);

        ListView gridView = (ListView) view.findViewById(R.id.topicList);

        mAdapter = new ExamListAdapter(getActivity(), items);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Exam news = mAdapter.getItem(position);
                // A null item from the adapter is ignored.
                if (news != null) {
                    TiKuForwardHelper.toExamDetailActivity(news, getActivity());
                }
            }
        });

        progressDialog = new ProgressDialog(getActivity());

        setOverScrollMode(gridView);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @Override
    public void onRefresh() {
        loadFromServer();
    }

    public void loadFromServer() {
        List<Exam> menus = TiKuDataMan.getDataMan().loadExamByCategory(type);
        // The stored list is shown only when it is non-empty. An empty cache leaves the current
        // items until the server responds.
        if (menus != null && menus.size() > 0) {
            refreshPullData(menus);
        }

        TiKuDataMan.getDataMan().listExameList(type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // Any non-null server list replaces the items, so an empty list empties the
                // screen.
                List<Exam> menus = (List<Exam>) datas;
                if (menus != null) {
                    refreshPullData(menus);
                }
                // The spinner is stopped after a success as well as after a failure.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<Exam> menus) {
        // Clearing and then calling addAll keeps the same list object the adapter holds.
        items.clear();
        items.addAll(menus);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * SuppressLint silences the NewApi lint check for the over-scroll call below.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads. After that, fresh data comes from pull-to-refresh.
        if (isFirst) {
            isFirst = false;
            loadFromServer();
        }
    }

}
