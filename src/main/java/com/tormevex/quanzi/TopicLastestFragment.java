/*
 * Shows a paged list of articles fetched through TopicDataMan. Swiping the SwipeRefreshLayout
 * reloads the list from the start, and the list's load-more appends the next page. On the first
 * resume the list is filled from the cache saved under "lastest", then a network refresh replaces
 * it and writes that cache again. Both paths share the page counter: a refresh restarts it at 0,
 * and each completed request advances it by one.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicLastestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    private EListView mListView;
    private TopicLastestAdapter mAdapter;
    /**
     * Guards onResume so the cache load and the first refresh happen once per fragment instance,
     * not on every return to the screen.
     */
    private boolean firstFlag = true;
    private SwipeRefreshLayout mSwipeLayout;
    Handler handler = new Handler();
    private static int LOAD_SIZE = 20;
    private int type = 1;
    private int index = 0;
    private int from = 0;
    /**
     * Next page to request; onFail leaves it unchanged, so a failed load-more asks for the same
     * page again.
     */
    int page = 0;

    /**
     * Handed to the adapter at creation; refreshLoad clears this list directly and then calls
     * notifyDataSetChanged.
     */
    private List<BaikeActicle> items = new ArrayList<>();

    /**
     * Load-more path: requests the current page and appends its articles after those already
     * shown. Example: right after a refresh page is 1, so this fetches page 1 and leaves page at
     * 2.
     */
    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().queryTopicActicle(page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BaikeActiclesList balt = (BaikeActiclesList) datas;
                List<BaikeActicle> las = balt.getDatas();

                if (las != null && las.size() > 0) {
                    refreshPullDataAtHead(las);
                    from += las.size();
                    mListView.stopLoadMore();
                } else {
                    // An empty page ends paging: load-more stays disabled until a refresh that
                    // returns articles enables it again.
                    mListView.setPullLoadEnable(false);
                    ToastUtils.show("暂无新内容");
                    mListView.stopLoadMore();
                }

                // Advanced even when the page came back empty, but not on failure.
                page++;
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Appends the articles through the adapter's addAllAtTail; a null or empty list changes
     * nothing.
     */
    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAllAtTail(las);
        }
    }

    /**
     * Same guard, but adds through the adapter's addAll.
     */
    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1) {
            mAdapter.addAll(las);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quanzi_topic_acticle_index, container, false);
        mListView = (EListView) view.findViewById(R.id.topicList);
        mAdapter = new TopicLastestAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is one higher than the adapter index, so position 1 opens
                // item 0; a null item opens nothing.
                BaikeActicle news = mAdapter.getItem(position - 1);
                if (news != null) {
                    BaikeDetailActivity.open(news.getId(), getActivity());
                }
            }
        });

        // Pull-to-refresh is left to the surrounding SwipeRefreshLayout, so the list itself only
        // handles load-more.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            // Cached articles show at once; the refresh below clears and replaces them only when
            // its request completes, so after a failure the cached list stays visible.
            loadCache();
            refreshLoad();
        }

    }

    private void loadCache() {
        List<BaikeActicle> bas = TopicDataMan.getDataMan().loadBaikeCacheBy("lastest");
        if (bas != null) {
            refreshPullDataAtHead(bas);
        }
    }

    /**
     * Swipe-refresh path: restarts at page 0 and, on completion, drops everything shown before
     * appending the fresh first page; afterwards page is 1, ready for load-more.
     */
    private void refreshLoad() {
        page = 0;
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().queryTopicActicle(page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                BaikeActiclesList balt = (BaikeActiclesList) datas;
                List<BaikeActicle> las = balt.getDatas();
                items.clear();
                mAdapter.notifyDataSetChanged();
                if (las != null && las.size() > 0) {
                    refreshPullDataAtHead(las);
                    from += las.size();
                    // Turns load-more back on in case an earlier empty page switched it off.
                    mListView.setPullLoadEnable(true);
                    mListView.stopLoadMore();
                } else {
                    mListView.setPullLoadEnable(false);
                    ToastUtils.show("暂无新内容");
                    mListView.stopLoadMore();
                }

                // Stored under the same key that loadCache reads, even when the result was empty.
                TopicDataMan.getDataMan().saveBaikeCache("lastest", las);
                page++;
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    @Override
    public void onRefresh() {
        refreshLoad();
    }
}
