/*
 * Shows the friends of the user whose id arrives in the intent extra "userId", and opens a
 * friend's circle page on tap. onLoad fetches the friends from the network, and refreshPullData
 * replaces every row in items with the result before redrawing. The first load runs once in
 * onResume. Later loads come from onRefresh or from the adapter through refreshFriends, the
 * listener registered in onCreate.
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

public class QuanziMyFriendActivity extends  ETActivity implements EListView.IXListViewListener, QuanziFriendListAdapter.FriendRefreshListener {
    private QuanziFriendListAdapter mAdapter;
    private ListView mListView;
    private TextView desc;
    private View listViewBtn;


    private List<Friend> items = new ArrayList<Friend>();
    Handler handler = new Handler();


    /**
     * True until the first onResume, so returning to the screen does not reload by itself.
     */
    private boolean isFirstFlag = true;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_friend_list);

        userId = getIntent().getStringExtra("userId");
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);
        mListView = (ListView) findViewById(R.id.xListView);
        mAdapter = new QuanziFriendListAdapter(this, items, mListView);
        mAdapter.setFriendRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list keeps its pull header at position 0, so the row is one less.
                Friend news = mAdapter.getItem(position - 1);
                if (news != null) {
                    // Opens the circle page of the friend's target user, whose id is passed as a
                    // string.
                    QuanziForwardHelper.toQuanziIndexActivity(QuanziMyFriendActivity.this, String.valueOf(news.getToUserId()));
                }
            }
        });

        mAdapter.friendlist = true;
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
    public void loginBack(View view) {
        finish();
    }


    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        onLoad();
    }


    private void onLoad() {
        desc.setText("正在加载...");
        QuanziDataMan.getDataMan().pullMyFriends(userId, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure only a toast shows; the current rows stay.
                ToastUtils.show("加载失败");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<Friend> friends = (List<Friend>) datas;
                refreshPullData(friends);
            }
        });
    }

    /**
     * A null result changes nothing. Otherwise all old rows are dropped first, so a pull replaces
     * the list, and an empty result leaves it empty.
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
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void refreshFriends() {
        onLoad();
    }

    @Override
    public String getStatType() {
        return "myfriend";
    }

    @Override
    public String getStatValue() {
        // Concatenating with "" turns a null userId into the text "null" instead of returning
        // null.
        return userId+"";
    }
}
