/*
 * Shows the word list for one article, identified by the "id" and "type" extras of the host
 * activity's intent. On the first onResume it fills the list from the cached copy held by
 * WordMenuDataMan, then requests a fresh list that replaces the shown words when it arrives. A
 * refresh repeats only the network request. Tapping a word opens its detail screen.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends Fragment implements EListView.IXListViewListener {

    private WordBookAdapter mAdapter;
    private ListView mListView;
    private String articleId;
    private String type;
    /**
     * Backing list handed to the adapter; the adapter's clear and update calls change what the
     * list shows.
     */
    private ArrayList<WordBook> items = new ArrayList<>();
    /**
     * Makes the cache-then-network load run once per fragment instance, not on every resume.
     */
    private boolean isFirst = true;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtranslate_wordbook_fragment, container, false);

        mListView = (ListView) view.findViewById(R.id.xListView);

        articleId = getActivity().getIntent().getStringExtra("id");
        type = getActivity().getIntent().getStringExtra("type");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= 0) {
                    // List positions are shifted down by one before the adapter lookup; a null
                    // result opens nothing.
                    WordBook news = mAdapter.getItem(position - 1);
                    // Day header rows are not opened
                    if (news != null && !news.isSpecial()) {
                        WordBookDetailActivity.open(news, getActivity());
                    }
                }
            }
        });
        mAdapter = new WordBookAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);

        return view;
    }


    public void loadOldData() {
        // Reads only the local cache, so it returns at once and is empty for an article that was
        // never fetched.
        List<WordBook> fs = WordMenuDataMan.getDataMan().loadCacheActicleWords(articleId, type);
        mAdapter.clear();
        mAdapter.updateWordBook(fs);
    }

    public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(articleId, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String error) {

            }

            @Override
            public void onComplete(Object input, Object data) {
                // Replaces the list only on a non-null result; a failed request leaves the cached
                // words on screen.
                List<WordBook> wbs = (List<WordBook>) data;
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


    @Override
    public void onRefresh() {
        // Goes straight to the network; the cache is rewritten inside the converter when the reply
        // parses.
        loadWords();
    }

    @Override
    public void onLoadMore() {
    }

}
