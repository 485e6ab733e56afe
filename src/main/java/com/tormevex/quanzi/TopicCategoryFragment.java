/*
 * Shows the topic categories as a list under a fixed header row and opens a category's topic
 * screen when a row is tapped. The items list is shared with the adapter, and refreshPullData
 * replaces its whole contents. Rows come either from the preference cache through loadOldCache or
 * from the server through loadFromServer. onCreateView must run before either load, because it
 * creates the adapter and the swipe layout that both use. Pull-to-refresh, resuming with an empty
 * list and becoming visible all trigger loads.
 */
package com.tormevex.quanzi;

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

public class TopicCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView gridView;
    private TopicCategoryAdapter mAdapter;
    /**
     * This is the same list object handed to the adapter in onCreateView, so changes made here
     * appear after notifyDataSetChanged.
     */
    private ArrayList<TopicCategory> items = new ArrayList<TopicCategory>();
    private boolean isFirst = true;
    private SwipeRefreshLayout mSwipeLayout;

    private ProgressDialog progressDialog = null;

    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.quanzi_topic_category_index_head, parent, false);
        return headerView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.quanzi_topic_category_index, container, false);

        gridView = (ListView) view.findViewById(R.id.topicList);

        gridView.addHeaderView(getHeaderView(gridView));

        mAdapter = new TopicCategoryAdapter(getActivity(), items);

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // position 0 is the header view
                TopicCategory news = mAdapter.getItem(position - 1);
                if (news != null) {
                    QuanziForwardHelper.toTopicByCategoryActivity(getActivity(), news.getCode(), news.getTitle());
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

    public void loadOldCache() {
        List<TopicCategory> menus = TopicDataMan.getDataMan().loadTopicCategorys();

        // An empty or missing cache leaves the current rows untouched instead of clearing them.
        if (menus != null && menus.size() > 0) {
            refreshPullData(menus);
        }
    }

    public void loadFromServer() {
        // The spinner is stopped in both callbacks, so a failed request does not leave it running.
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().listTopicCategory(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TopicCategory> menus = (List<TopicCategory>) datas;

                // listTopicCategory returns an empty list rather than null when parsing fails.
                // That list passes this check, so in that case the rows are cleared.
                if (menus != null) {
                    refreshPullData(menus);
                }

                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    public void refreshPullData(List<TopicCategory> menus) {
        // The rows are replaced in place rather than by assigning a new list, because the adapter
        // holds a reference to this exact list.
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
        // Loading happens only while nothing is shown: the cache goes first so rows appear at
        // once, then the server result replaces them.
        if (items.size() < 1) {
            loadOldCache();
            loadFromServer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, while gridView and the adapter are
        // still null, so loading waits until the view exists.
        if (isVisibleToUser && gridView != null) {
            loadOldCache();

            // Unlike onResume, this path reloads the cache on every switch to visible, and it asks
            // the server only when the cache gave nothing.
            if (items.size() < 1) {
                loadFromServer();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadFromServer();
    }
}
