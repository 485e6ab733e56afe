/*
 * Lists the words of one WordBookMenu, passed in the "menu" extra, that are not yet remembered. On
 * the first onResume it asks WordMenuDataMan for those words, stores them on the menu and shows
 * them. The start button passes that menu to WordBookRememberActivity and closes this screen, so
 * the practice uses the same selection.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookGroupActivity extends ETActivity implements EListView.IXListViewListener {

    private WordBookMenu menu;
    private List<WordBook> selectedWordbooks;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    private ListView mListView;
    private WordBookAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_group);
        mListView = (ListView) findViewById(R.id.xListView);
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < 0)
                    return;
                // The click position is shifted down by one to get the adapter index, so position
                // 3 reads item 2. Items marked special are not opened.
                WordBook news = mAdapter.getItem(position - 1);
                if (news != null) {
                    if (!news.isSpecial()) {
                        WordBookDetailActivity.open(news, WordBookGroupActivity.this);
                    }
                }
            }
        });

        mAdapter = new WordBookAdapter(WordBookGroupActivity.this, items);
        mListView.setAdapter(mAdapter);
        View startBtn = findViewById(R.id.startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookRememberActivity.open(menu, WordBookGroupActivity.this);
                finish();
            }
        });
    }

    public void generateWordBook() {
        // Storing the list on the menu lets WordBookRememberActivity get this exact selection
        // through the menu object.
        selectedWordbooks = WordMenuDataMan.getDataMan().generateUnRememberedWords(menu.getCode());
        menu.setWordBooks(selectedWordbooks);

        // The adapter is cleared first so that only this selection is displayed.
        mAdapter.clear();
        mAdapter.updateWordBook(selectedWordbooks);
    }


    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is generated only once per instance, so coming back to the screen keeps
        // the same word list.
        if (isFirst) {
            isFirst = false;
            generateWordBook();
        }
    }

    @Override
    public String getStatType() {
        return "wordbookgroup";
    }

    @Override
    public String getStatValue() {
        return menu.getCode() + "-" + menu.getTitle();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
