/*
 * Lists the last 30 days as date strings under a fixed header notice, and opens the reading index
 * for a date when it is tapped. The list is built on the device with no network call, on the first
 * resume and again on each swipe refresh, and every build clears the adapter before adding the new
 * dates.
 */
package com.tormevex.read;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryReadIndexActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {


    private boolean firstFlag = true;

    Handler handler = new Handler();
    View setHeadBtn;
    private HistoryReadIndexListAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;
    private Long menuId;
    private String menuName;

    private ListView mListView;
    private TextView desc;

    /**
     * Builds the dates newest first: i = 0 is today and i = 29 is 29 days back. Each step
     * subtracts 86,400,000 ms; 24 * 3600 * 1000 fits in an int, so it does not overflow before
     * being taken from the long.
     */
    private void onLoad() {
        List<String> datas = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            String date = TimeUtil.getDate(now);

            datas.add(date);


            now -= 24 * 3600 * 1000;
        }

        // Clears the existing entries first, so each swipe refresh shows the 30 entries once.
        clearData();
        refreshPullData(datas);

        // Nothing is requested, so the spinner a swipe started is stopped as soon as the list is
        // rebuilt.
        mSwipeLayout.setRefreshing(false);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<String> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }

    private View getHeaderView(final ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.read_topic_category_index_head, parent, false);

        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_index_history_activity);

        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);

        mAdapter = new HistoryReadIndexListAdapter(this, new ArrayList<String>());
        View headerView = getHeaderView(mListView);
        // The header goes in before setAdapter and takes list position 0.
        mListView.addHeaderView(headerView);
        TextView headTitle = (TextView) headerView.findViewById(R.id.title);
        if (headTitle != null)
            headTitle.setText("仅包含最近一个月内容");
        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts 1 for the header row, so position 1 maps to the first date at adapter
                // index 0.
                String news = mAdapter.getItem(position - 1);
                if (news != null) {
                    ReadForwardHelper.toReadIndexActivity(HistoryReadIndexActivity.this, news);
                }
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment"); //统计页面
        // Builds the list only on the first resume; later resumes keep it until a swipe refresh.
        // The analytics page start pairs with the page end in onPause.
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment"); //统计页面
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

}
