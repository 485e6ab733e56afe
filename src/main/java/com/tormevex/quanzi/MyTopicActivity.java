/*
 * Shows the signed-in user's own topics in a pull-to-refresh list, first from a per-user local
 * cache and then from the server. onResume loads the cache and starts onLoad once per instance.
 * Swipe refresh and each successful delete call onLoad again. onLoad clears the shared items list,
 * appends the fresh results through the adapter, and writes them back under the same cache key
 * that loadCache reads. A tap opens a row's detail screen, and a long press asks for confirmation
 * before deleteTopic runs.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyTopicActivity extends ETActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private TopicLastestAdapter mAdapter;

    private SwipeRefreshLayout mSwipeLayout;

    private ListView mListView;

    private static int LOAD_SIZE = 20;

    /**
     * True until the first onResume, so the cache load and the first request run once per
     * instance, not on every return to the screen.
     */
    private boolean firstFlag = true;

    Handler handler = new Handler();

    private int index = 0;

    private List<BaikeActicle> items = new ArrayList<BaikeActicle>();

    /**
     * Both callbacks stop the spinner; only success replaces the rows.
     */
    private void onLoad() {
        mSwipeLayout.setRefreshing(true);
        TopicDataMan.getDataMan().queryMyTopic(
                new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        BaikeActiclesList balt = (BaikeActiclesList) datas;
                        List<BaikeActicle> las = balt.getDatas();
                        // Rows shown from the cache are dropped before the fresh ones are added,
                        // so results never pile up; an empty result leaves the list empty.
                        items.clear();
                        mAdapter.notifyDataSetChanged();
                        if (las != null && las.size() > 0)
                            refreshPullDataAtHead(las);
                        //同时保存缓存。
                        if (las != null) {
                            // The key is mytopic_ plus the openId, e.g. mytopic_abc, matching
                            // loadCache; a null result keeps the old cache, while an empty one
                            // overwrites it.
                            User user = UserDataMan.getUserDataMan().getUser();
                            if (user != null) {
                                TopicDataMan.getDataMan().saveBaikeCache("mytopic_" + user.getOpenId(), las);
                            }
                        }

                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Null or empty input is ignored; otherwise the list goes to the adapter's addAllAtTail.
     */
    public void refreshPullDataAtHead(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1)
            mAdapter.addAllAtTail(las);
    }

    public void refreshPullData(List<BaikeActicle> las) {
        if (las != null && las.size() >= 1)
            mAdapter.addAll(las);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_mytopic);

        mListView = (ListView) findViewById(R.id.topicList);
        mAdapter = new TopicLastestAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                BaikeActicle news = mAdapter.getItem(position);
                if (news != null)
                    BaikeDetailActivity.open(news.getId(), MyTopicActivity.this);
            }
        });
        // Returning true consumes the long press; with no item it returns false and shows nothing.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                final BaikeActicle news = mAdapter.getItem(position);
                if (news == null)
                    return false;

                SwDialog exitDialog = new SwDialog(MyTopicActivity.this, "删除话题", "你确定要删除此话题吗?");
                exitDialog.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        deleteTopic(news);
                    }
                });
                exitDialog.show();
                return true;
            }
        });

        // Must be set here because the first onLoad, started from onResume, calls setRefreshing on
        // it.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    }

    /**
     * On success the whole list is reloaded from the server instead of the row being removed
     * locally; on failure a toast shows and the rows stay.
     */
    public void deleteTopic(BaikeActicle topic) {
        TopicDataMan.getDataMan().deleteTopic(String.valueOf(topic.getId()), new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object datas) {
                onLoad();
            }

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("删除失败");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            // The cache goes first so saved rows show while the request runs; the success callback
            // in onLoad then replaces them.
            loadCache();
            onLoad();
        }
    }

    /**
     * With no signed-in user there is no cache key, so the list stays empty until the network
     * result arrives.
     */
    private void loadCache() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null) {
            List<BaikeActicle> bas = TopicDataMan.getDataMan().loadBaikeCacheBy("mytopic_" + user.getOpenId());
            if (bas != null)
                refreshPullDataAtHead(bas);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
