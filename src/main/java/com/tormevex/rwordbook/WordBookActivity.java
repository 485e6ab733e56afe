/*
 * Lists every saved word alphabetically, grouped under letter headers. Each resume reloads up to
 * 100000 words from WordBookSQLDataMan, sorts and groups them with orderWordBookByCharater, and
 * hands the result to WordBookAdapter. Tapping an ordinary word opens its detail screen.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookActivity extends ETActivity implements EListView.IXListViewListener {

    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook);
        mListView = (ListView) findViewById(R.id.xListView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position >= 0) {
                    // Positions are shifted one ahead of the adapter, so a tap at 0 yields null
                    // and does nothing, and header rows are ignored.
                    WordBook news = mAdapter.getItem(position - 1);
                    if (news != null && !news.isSpecial()) {
                        WordBookDetailActivity.open(news, WordBookActivity.this);
                    }
                }
            }
        });

        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> fs = WordBookSQLDataMan.getDbDataManager().listWord(0, 100000);
        // updateWordBook appends to the list, so it must be emptied first or each resume would
        // repeat every row.
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(fs));
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive, so "Zoo" comes before
     * "apple". If a comparison throws, for example on a null word, the pair counts as equal, since
     * "1" against "1" gives 0.
     */
    public List<WordBook> orderWordBookByCharater(List<WordBook> wordBooks) {
        Collections.sort(wordBooks, new Comparator<WordBook>() {

            @Override
            public int compare(WordBook lhs, WordBook rhs) {
                int i = 0;
                try {
                    String w1 = lhs.getWord();
                    String w2 = rhs.getWord();
                    i = w1.compareTo(w2);
                } catch (Exception e) {
                    String s1 = "1";
                    String s2 = "1";
                    i = s1.compareTo(s2);
                }
                return i;
            }
        });

        // 按首字母分组，每组前插入一个字母标题项
        List<WordBook> results = new ArrayList<WordBook>();
        // Starting from a newline makes the first word always open a group unless it begins with a
        // newline itself. E.g. ant, apple, bee becomes header a, ant, apple, header b, bee;
        // "Apple" and "apple" get separate headers because the first char is compared exactly.
        // Each word must be non-null and non-empty here.
        char prevChar = '\n';
        for (int i = 0; i < wordBooks.size(); i++) {
            WordBook wb = wordBooks.get(i);
            char firstWord = wb.getWord().charAt(0);
            if (prevChar != firstWord) {
                prevChar = firstWord;
                WordBook wbk = new WordBook();
                wbk.setSpecial(true);
                wbk.setWord(String.valueOf(prevChar));
                results.add(wbk);
            }
            results.add(wb);
        }

        return results;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOldData();
    }
}
