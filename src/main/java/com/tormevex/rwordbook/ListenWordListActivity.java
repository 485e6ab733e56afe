/*
 * Shows the words tied to one article, chosen by the id and type intent extras. On the first
 * resume it fills the list from WordMenuDataMan's cache and then requests fresh data.
 * Pull-to-refresh repeats that request, and each non-null reply replaces the rows. Tapping an
 * ordinary word opens WordBookDetailActivity.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class ListenWordListActivity extends ETActivity implements EListView.IXListViewListener {

    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<>();
    private String articleId;
    private String type;

    /**
     * Guards onResume so the cache load and the request run once per activity instance, not on
     * every return to the screen.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_listen_activity);
        mListView = (ListView) findViewById(R.id.xListView);
        ((EListView) mListView).setXListViewListener(this);
        articleId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position >= 0) {
                    // List positions run one ahead of adapter positions; a tap at position 0 maps
                    // to -1, for which getItem returns null, so nothing opens. Letter header items
                    // are skipped as well.
                    WordBook news = mAdapter.getItem(position - 1);
                    if (news != null && !news.isSpecial()) {
                        WordBookDetailActivity.open(news, ListenWordListActivity.this);
                    }
                }
            }
        });

        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        loadWords();
    }

    @Override
    public void onLoadMore() {

    }

    public void loadOldData() {
        List<WordBook> fs = WordMenuDataMan.getDataMan().loadCacheActicleWords(articleId, type);
        mAdapter.clear();
        // updateWordBook appends, so the clear above keeps cached and earlier rows from doubling
        // up.
        mAdapter.updateWordBook(fs);
    }

    public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(articleId, type, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ((EListView) mListView).stopRefresh();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ((EListView) mListView).stopRefresh();
                List<WordBook> wbs = (List<WordBook>) datas;
                // A null result keeps the current rows, so cached data stays visible; the refresh
                // indicator stops on both success and failure.
                if (wbs != null) {
                    mAdapter.clear();
                    mAdapter.updateWordBook(wbs);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            loadOldData();
            loadWords();
        }
    }

}
