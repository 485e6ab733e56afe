/*
 * Fragment listing saved words in the order WordBookSQLDataMan.listWordByDay returns them, up to
 * 100000, with no sorting or letter headers added here. It loads once per view creation and opens
 * WordBookDetailActivity when an entry is tapped.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookByDayFragment extends Fragment implements EListView.IXListViewListener {

    private ListView mListView;
    private WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();

    public WordBookByDayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtranslate_wordbook_byfragment, container, false);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position >= 0) {
                    // Adapter positions are one behind list positions, so position 0 gives null
                    // and opens nothing; header items, if any arrive, are skipped.
                    WordBook news = mAdapter.getItem(position - 1);
                    if (news != null && !news.isSpecial()) {
                        WordBookDetailActivity.open(news, getActivity());
                    }
                }
            }
        });

        mAdapter = new WordBookAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        loadOldData();

        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> fs = WordBookSQLDataMan.getDbDataManager().listWordByDay(0, 100000);
        mAdapter.clear();
        // The list is cleared before appending because items outlives the view and updateWordBook
        // only adds.
        mAdapter.updateWordBook(fs);
    }

}
