/*
 * Keyword search screen for listen articles. The search button and the Enter key both run onLoad,
 * which hides the keyboard, sends the typed keyword to ListenDataMan and puts the results into a
 * QueryListenAdapter. Tapping a row opens the article in ListenerBrowserActivity. The desc text
 * and listViewBtn act as the loading and empty state for the list, and each reply, good or bad, is
 * reported through StatGraph.
 */
package com.tormevex.listen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stat.graph.StatGraph;

import java.util.ArrayList;
import java.util.List;

public class QueryListenActivity extends ETActivity {

    private QueryListenAdapter mAdapter;
    private ListView mListView;
    Handler handler = new Handler();
    private View listViewBtn;
    private TextView desc;
    private InputMethodManager imm;
    private EditText queryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_query_listen);
        listViewBtn = findViewById(R.id.noListViewBtn);
        desc = (TextView) findViewById(R.id.desc);

        // 隐藏显示输入法的操作
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        queryText = (EditText) findViewById(R.id.queryText);
        mListView = (ListView) findViewById(R.id.xListView);

        // The adapter keeps and reuses this list, and new results replace its contents rather than
        // being appended.
        mAdapter = new QueryListenAdapter(this, new ArrayList<ListenActicle>());
        mListView.setAdapter(mAdapter);

        View indexRightBtn = findViewById(R.id.indexRightBtn);
        indexRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });

        queryText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The event is not consumed, and only key down starts a search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onLoad();
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListenActicle news = (ListenActicle) mAdapter.getItem(position);
                // getItem returns null for a position outside the list, so such clicks are
                // ignored.
                if (news != null) {
                    ListenerBrowserActivity.open(news, QueryListenActivity.this);
                }
            }
        });

        desc.setText("当前列表没有内容");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loginBack(View view) {
        // Here the back control simply closes the screen.
        finish();
    }

    public void onRefresh() {
        onLoad();
    }

    private void onLoad() {
        // 隐藏输入法
        imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        // This runs before the keyword check, so even an empty search hides the keyboard and shows
        // the loading text with listViewBtn.
        desc.setText("正在加载...");
        listViewBtn.setVisibility(View.VISIBLE);
        final String keyword = queryText.getText().toString();
        // An empty keyword only shows a toast; no request is sent and the earlier results stay.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show("请输入搜索关键字");
        } else {
            ListenDataMan dm = ListenDataMan.getListenDataMan();
            dm.listActicleByKeyword(keyword, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    // On failure the previous results stay in the list; only the state text is
                    // reset and shown.
                    desc.setText("当前列表没有内容");
                    listViewBtn.setVisibility(View.VISIBLE);
                    StatGraph.doPageStat(QueryListenActivity.this, "query_listen_bad", keyword, getStatMap());
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    List<ListenActicle> las = (List<ListenActicle>) datas;
                    // An empty list clears the earlier results, while null leaves them in place.
                    refreshPullData(las);
                    int size = 0;
                    if (las != null && las.size() >= 1) {
                        listViewBtn.setVisibility(View.GONE);
                        size = las.size();
                    } else {
                        desc.setText("当前列表没有内容");
                        listViewBtn.setVisibility(View.VISIBLE);
                        ToastUtils.show("搜索无内容");
                    }
                    // Both outcomes log the same event name. On success the label is the keyword
                    // plus the count, for example "jazz-12", or "jazz-0" when nothing matched; on
                    // failure it is the bare keyword.
                    StatGraph.doPageStat(QueryListenActivity.this, "query_listen_bad", keyword + "-" + size, getStatMap());
                }
            });
        }
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshPullData(List<ListenActicle> news) {
        // A null list changes nothing.
        if (news != null) {
            if (news.size() > 0) {
                listViewBtn.setVisibility(View.VISIBLE);
            }
            // QueryListenAdapter.addAll replaces everything shown, so each search lists only its
            // own results.
            mAdapter.addAll(news);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
