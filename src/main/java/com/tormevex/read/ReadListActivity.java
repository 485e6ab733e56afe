/*
 * Shows one reading category's articles in a pull-to-refresh list. onCreate first fills the
 * adapter from ReadDataMan's cache for the category, then calls onRefresh, which asks ReadDataMan
 * for the server's list. Both the cached and the server results go through refreshPullData into
 * the same adapter. Each server answer, success or failure, stops the refresh spinner, and tapping
 * a row opens the article in ReadBrowserActivity.
 */
package com.tormevex.read;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.ReadCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one reading category, given as the "menu" extra: the cached list at once, then
 * the server's, which replaces it. Pull to refresh loads again.
 */
public class ReadListActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ReadCategory menu;
    private ReadIndexListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_list_index_activity);
        // The activity needs this extra: menu.getCategory() is read at once for the title, and
        // again for the cache and for every refresh.
        menu = (ReadCategory) getIntent().getSerializableExtra("menu");
        ((TextView) findViewById(R.id.bannerTitle)).setText(menu.getCategory());
        findViewById(R.id.historyBtn).setVisibility(View.GONE);
        desc = (TextView) findViewById(R.id.desc);

        ListView listView = (ListView) findViewById(R.id.xListView);
        mAdapter = new ReadIndexListAdapter(this, new ArrayList<ReadActicle>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReadActicle news = mAdapter.getItem(position);
                if (news != null) {
                    ReadBrowserActivity.open(news, ReadListActivity.this);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // The cached rows go in first, so the list shows something while the server request runs;
        // onRefresh is then called directly to start that request.
        refreshPullData(ReadDataMan.getReadDataMan().loadCacheByMenu(menu.getCategory()));
        onRefresh();
    }

    /**
     * Adds the articles to the adapter. Null or empty input leaves the current rows as they are,
     * so an empty load keeps what the cache showed.
     */
    private void refreshPullData(List<ReadActicle> articles) {
        if (articles != null && articles.size() > 0) {
            mAdapter.addAll(articles);
        }
    }

    @Override
    public void onRefresh() {
        ReadDataMan.getReadDataMan().listActicleByMenu(menu.getCategory(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The result is cast to a list of articles without a check. Stopping the spinner
                // on both paths keeps a pull from spinning forever.
                refreshPullData((List<ReadActicle>) datas);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }
}
