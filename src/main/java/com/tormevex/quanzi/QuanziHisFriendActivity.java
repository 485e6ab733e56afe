/*
 * Shows the friends of the user whose id arrives as the userId intent extra, using
 * QuanziFriendListAdapter in user-side mode. The list loads on the first onResume, again on
 * pull-to-refresh, and again when a follow change succeeds in the adapter. Each load replaces the
 * whole list.
 */
package com.tormevex.quanzi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.EListView;

import java.util.ArrayList;
import java.util.List;

public class QuanziHisFriendActivity extends ETActivity implements EListView.IXListViewListener, QuanziFriendListAdapter.FriendRefreshListener {

    private ListView mListView;
    private QuanziFriendListAdapter mAdapter;
    private List<Friend> items = new ArrayList<>();
    Handler handler = new Handler();
    private View listViewBtn;
    private TextView desc;
    private String userId;
    /**
     * Keeps later onResume calls, such as returning from a friend's page, from reloading the list.
     */
    private boolean isFirstFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quanzi_hisfriend_list);
        userId = getIntent().getStringExtra("userId");
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new QuanziFriendListAdapter(this, items, mListView);
        mAdapter.setFriendRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list keeps its pull header at position 0, so the row is one less.
                Friend news = mAdapter.getItem(position - 1);
                if (news != null) {
                    QuanziForwardHelper.toQuanziIndexActivity(QuanziHisFriendActivity.this, String.valueOf(news.getUserId()));
                }
            }
        });
        // This is set before the first load in onResume binds any row, so every row shows the user
        // fields.
        mAdapter.friendlist = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // Shows 正在加载 (loading) while the request runs; a failure only shows a 加载失败 (load failed)
        // toast.
        desc.setText("正在加载...");
        QuanziDataMan.getDataMan().pullHisFriends(userId, new HttpModuleHandleListener() {


            @Override
            public void onFail(Object obj, String msg) {
                ToastUtils.show("加载失败");
            }

            @Override
            public void onComplete(Object obj, Object data) {

                // The result is cast to List<Friend>; any other type throws ClassCastException
                // here.
                List<Friend> friends = (List<Friend>) data;
                refreshPullData(friends);


            }
        });
    }

    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the current rows as they are. Otherwise the new contents replace the
     * shared list that the adapter reads, the empty-state view is hidden, and the adapter redraws.
     */
    public void refreshPullData(List<Friend> news) {
        if (news != null) {
            listViewBtn.setVisibility(View.GONE);
            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshFriends() {
        onLoad();
    }
}
