/*
 * Shows a paged list of videos for a subscription named by the launching Intent's "query" extra,
 * with the "showQuery" extra as the banner title. onCreate reads both extras, sets up the list and
 * requests the first page. Each load-more pull requests the next page, and isLoading prevents a
 * second request while one is pending. Results are appended to the adapter, and an empty page
 * turns load-more off.
 */
package com.tormevex.video.index;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.video.R;
import com.tormevex.video.VideoDataMan;

import java.util.ArrayList;
import java.util.List;

public class VideoBySubscriptionActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private EListView mListView;
    private VideoBigCardAdapter mAdapter;
    /**
     * Zero-based page index for the next request; it advances after every successful response.
     */
    private int page = 0;
    private boolean isFirst = true;
    private boolean isLoading = false;
    String query = "all";
    String showQuery = "全部";

    TextView bannerTitle;

    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_query_subscription_list);

        // Either extra may be absent. A null query makes loadQueryMore return without any request,
        // so the list stays empty.
        query = getIntent().getStringExtra("query");
        showQuery = getIntent().getStringExtra("showQuery");

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new VideoBigCardAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is reduced by one before the adapter lookup, matching list position 1
                // to adapter item 0.
                BaikeActicle news = mAdapter.getItem(position - 1);
                if (news != null) {
                    BaikeDetailActivity.open(news.getId(), VideoBySubscriptionActivity.this);
                }
            }
        });


        bannerTitle = (TextView) findViewById(R.id.bannerTitle);

        // The banner uses the display name if present, otherwise the raw query.
        if (!TextUtils.isEmpty(showQuery)) {
            bannerTitle.setText(showQuery);
        } else if (!TextUtils.isEmpty(query)) {
            bannerTitle.setText(query);
        }

        // The first page is requested as soon as the list is set up.
        loadQueryMore();
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears the flag; nothing else is loaded on resume.
        if (isFirst) {
            isFirst = false;
        }
    }

    /**
     * Empties the list, re-enables load-more and starts again from page 0.
     */
    public void reload() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        mListView.setVisibility(View.VISIBLE);
        page = 0;
        loadQueryMore();
    }


    public void loadQueryMore() {
        // Blank or null queries only stop the footer spinner; the isEmpty check comes first, so
        // trim never runs on null.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }

        if (isLoading) {
            mListView.stopLoadMore();
        } else {
            isLoading = true;
            // isLoading is set before the call and cleared in both callbacks, so it stays set
            // until the server answers.
            VideoDataMan.getDataMan().queryVideoBySubscription(query, page, new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    mListView.stopLoadMore();
                    isLoading = false;
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    BaikeActiclesList bal = (BaikeActiclesList) datas;
                    List<BaikeActicle> newses = bal.getDatas();
                    // A null or empty page ends paging by disabling load-more; otherwise the items
                    // are appended at the tail.
                    if (newses == null || newses.size() == 0) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mAdapter.updateTailNews(newses);
                    }
                    mListView.stopLoadMore();
                    // The index advances in both branches, so after an empty page it points one
                    // past that page.
                    page++;
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Empties the list without resetting page or isLoading and sends no request.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }
}
