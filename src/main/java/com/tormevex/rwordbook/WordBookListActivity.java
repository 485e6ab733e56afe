/*
 * Shows the words of one word-book menu, passed in the launching intent under "menu", as a sorted
 * list with a letter header row before each group. On every resume, loadOldData reads the cached
 * words for the menu's code, orderWordBookByCharater sorts them and inserts the header rows, and
 * the adapter is refilled. Tapping a real word opens its detail screen, and tapping a header row
 * does nothing.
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

public class WordBookListActivity extends ETActivity implements EListView.IXListViewListener {

	private ListView mListView;

	private ArrayList<WordBook> items = new ArrayList<WordBook>();

	private WordBookAdapter mAdapter;

	private boolean isFirst = true;

	private WordBookMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rtranslate_wordbook);

		menu = (WordBookMenu) getIntent().getSerializableExtra("menu");
		mListView = (ListView) findViewById(R.id.xListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (position >= 0) {
						// The adapter index is the row position minus one. Header rows built by
						// orderWordBookByCharater are marked special, which is why the isSpecial
						// check skips them.
						WordBook news = mAdapter.getItem(position - 1);
						if (news != null && !news.isSpecial()) {
							WordBookDetailActivity.open(news, WordBookListActivity.this);
						}
				}
			}
		});

		mAdapter = new WordBookAdapter(this, items);
		mListView.setAdapter(mAdapter);

	}

	public void loadOldData() {
		mAdapter.clear();

		List<WordBook> fs = WordMenuDataMan.getDataMan().loadCacheMenuWords(menu.getCode());

		mAdapter.clear();
		mAdapter.updateWordBook(orderWordBookByCharater(fs));
	}

	// Sorts the words and inserts a special header entry before each new first letter
	public List<WordBook> orderWordBookByCharater(List<WordBook> wordBooks) {
		// Sorts the caller's list in place with String.compareTo, so order follows character codes
		// and upper-case and lower-case initials form separate groups.
		Collections.sort(wordBooks, new Comparator<WordBook>() {
			@Override
			public int compare(WordBook lhs, WordBook rhs) {
				String w1 = lhs.getWord();
				String w2 = rhs.getWord();
				return w1.compareTo(w2);
			}
		});

		List<WordBook> results = new ArrayList<WordBook>();
		// With a newline as the start value, the first word gets a header unless it begins with a
		// newline. Each word must be non-empty for charAt(0).
		char prevChar = '\n';
		for (int i = 0; i < wordBooks.size(); i++) {
			WordBook wb = wordBooks.get(i);
			char firstWord = wb.getWord().charAt(0);

			// For example, "bee", "ant" and "apple" sort to ant, apple, bee and give [a, ant,
			// apple, b, bee].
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

		// Reloads on every resume, not just the first, so the list is rebuilt from the cache after
		// returning from other screens.
		loadOldData();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
