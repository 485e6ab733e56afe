/*
 * Shows the logged-in user's saved follow-read items from the local database in a swipe-to-refresh
 * list. The first onResume loads the rows. A swipe refresh or a load-more reload the whole list,
 * and a long press asks to confirm a delete, then reloads. Every load goes through loadOldData,
 * which clears the adapter before adding the stored rows and stops the refresh spinner.
 */
package com.tormevex.readfollow;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;
import com.tormevex.base.view.SwDialog;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFollowReadActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, EListView.IXListViewListener {

    Handler handler = new Handler();

    private FollowReadIndexAdapter mAdapter;
    private EListView mListView;
    private View listViewBtn;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;

    private List<FollowRead> items = new ArrayList<>();
    /**
     * Makes onResume load only once, so coming back to the screen keeps the shown rows until a
     * refresh or a delete.
     */
    private boolean isFirstFlag = true;

    /**
     * Without a logged-in user, shows a login prompt and closes the activity before any database
     * or view access.
     */
    private void loadOldData() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，谢谢");
            finish();
            return;
        }

        // Reads at most 1000 rows, starting at offset 0, for the user's open id.
        List<FollowRead> las = FollowReadHSQLDataMan.getDbDataManager().listFollowReads(user.getOpenId(), 0, 1000);

        // The rows are cleared first, so a refresh or the reload after a delete shows the saved
        // list once.
        clearData();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        // Stops the swipe spinner whether or not any rows were found.
        mSwipeLayout.setRefreshing(false);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts the rows before the existing ones instead of after them. An empty or null list
     * leaves the adapter and the empty-state view untouched.
     */
    public void refreshPullDataAtHead(List<FollowRead> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(las);
    }

    public void refreshPullData(List<FollowRead> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        // The view is made visible only when at least one row is added.
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(las);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followread_favorite);

        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new FollowReadIndexAdapter(this, items);
        mListView.setAdapter(mAdapter);
        // The list view's own pull gestures are off, so refreshing is done through the
        // SwipeRefreshLayout listener set below.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is taken as one past the item's index in items.
                final FollowRead follow = items.get(position - 1);
                if (follow != null) {
                    SwDialog exitDialog = new SwDialog(MyFollowReadActivity.this, "删除操作", "你确定要删除此收藏吗?");
                    exitDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            // The row is deleted by its digest, and the whole list is then read
                            // again from the database.
                            FollowReadHSQLDataMan.getDbDataManager().deleteFollowRead(follow.getDigest());
                            loadOldData();
                        }
                    });
                    exitDialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-view analytics. This start is paired with the end call in onPause under the same
        // page name.
        MobclickAgent.onPageStart("indexfragment");

        if (isFirstFlag) {
            isFirstFlag = false;
            loadOldData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onLoadMore() {
        // Load-more reloads the whole stored list; it does not fetch an extra page.
        loadOldData();
    }

    @Override
    public void onRefresh() {
        loadOldData();
    }

}
