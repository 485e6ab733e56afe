/*
 * Runs an English and Chinese word lookup screen that switches between a history or suggestion
 * list and a result panel. Typing text fills the shared list with suggestions, and clearing the
 * text fills it with saved history. Submitting the text starts three independent requests: a local
 * lookup, a network lookup (skipped for Chinese input) and an example sentence lookup. The lookup
 * callbacks store the result in wordBook, add it to history on a background thread and call show.
 * Whichever lookup callback finishes last decides what is displayed. The favourite, pronunciation
 * and "more" buttons all act on that current wordBook.
 */
package com.galriro.xnodu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.DictLookUp;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateWord;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateActivity extends ETActivity {

	private EditText queryText;
	/**
	 * The current lookup result. It is replaced by each successful lookup callback and stays null
	 * until the first one succeeds.
	 */
	private WordBook wordBook;

	private HistoryWordAdapter wordAdapter;
	/**
	 * Backing list for wordAdapter, used for both history and suggestions. It is cleared and
	 * refilled in place so the adapter keeps the same list reference.
	 */
	private List<WordBook> historyWords = new ArrayList<WordBook>();
	private ListView historyQueryList;
	private View queryBtn;

	private TextView wordMeanText;
	private TextView wordSpellText;
	private TextView wordUsSpellText;
	private View contentContainer;
	private InputMethodManager imm;
	private ImageView favorBtn;
	private TextView wordText;

	private boolean isFirst = true;

	// 音标
	private ImageView readBtn;
	private ImageView readUsBtn;
	private View deleteBtn;

	// 更多单词的例句
	private TextView demoText;
	private View demoPanel;
	private TextView headTextView;
	private TextView clearBtn;

	/**
	 * Starts WordBookDetailActivity. From an Activity context it is started for a result with the
	 * custom transition; from any other context it is started plainly with the new-task flag set.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, WordBookDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			act.startActivityForResult(intent, 0);
			act.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Inflates the list header. Its clear button deletes every stored history entry and then
	 * reloads the now empty history list.
	 */
	private View getHeaderView(ViewGroup viewGroup) {
		View view = LayoutInflater.from(this).inflate(R.layout.cetbest_query_hotword_head, viewGroup, false);
		clearBtn = (TextView) view.findViewById(R.id.clearBtn);
		headTextView = (TextView) view.findViewById(R.id.title);

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateDataMan.getDataMan().deleteAllWordBooks();
				refreshHistoryData();
			}
		});

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cetbest_rtranslate_translate_list);

		historyQueryList = (ListView) findViewById(R.id.historyQueryList);
		wordAdapter = new HistoryWordAdapter(this, historyWords);
		// With the header added, list positions are shifted by one relative to historyWords, which
		// the item click handler below corrects for.
		historyQueryList.addHeaderView(getHeaderView(historyQueryList));
		historyQueryList.setAdapter(wordAdapter);

		deleteBtn = findViewById(R.id.deleteBtn);
		contentContainer = findViewById(R.id.contentContainer);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		wordText = (TextView) findViewById(R.id.word);
		wordMeanText = (TextView) findViewById(R.id.wordMeans);
		wordSpellText = (TextView) findViewById(R.id.wordSpell);
		wordUsSpellText = (TextView) findViewById(R.id.wordUsSpell);

		// demo内容
		demoText = (TextView) findViewById(R.id.demoText);
		demoPanel = findViewById(R.id.demoPanel);

		favorBtn = (ImageView) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleWordBarStatus(wordBook);
			}
		});

		queryBtn = findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				query();
			}
		});

		queryText = (EditText) findViewById(R.id.queryEdit);
		// Returning false lets the EditText still handle Enter itself; only the down event of an
		// Enter key press calls query.
		queryText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					query();
				}
				return false;
			}
		});

		historyQueryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if (position < 1) {
					return;
				}
				WordBook mWordBook = historyWords.get(position-1);
				if (mWordBook != null) {
					// setText fires the text watcher, which switches to suggestion mode. query's
					// callbacks then hide the list again and show the result panel.
					queryText.setText(mWordBook.getWord());
					// Puts the cursor at the end of the inserted word.
					queryText.setSelection(mWordBook.getWord().length());
					query();
				}
			}
		});

		// A non-empty text shows suggestions for it, and empty text returns to history. This runs
		// on every edit, including programmatic setText calls.
		TextWatcher mWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					loadSuggest();
				} else {
					loadHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text already triggers loadHistory through the watcher. The explicit
				// call repeats it.
				queryText.setText("");
				loadHistory();
			}
		});

		queryText.addTextChangedListener(mWatcher);

		wordSpellText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(wordBook.getUkSpeakResourceUrl(), 1);
			}
		});

		readBtn = (ImageView) findViewById(R.id.readBtn);
		readBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(wordBook.getUkSpeakResourceUrl(), 1);
			}
		});

		wordUsSpellText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(wordBook.getSpeakResourceUrl(), 2);
			}
		});

		readUsBtn = (ImageView) findViewById(R.id.readUsBtn);
		readUsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(wordBook.getSpeakResourceUrl(), 2);
			}
		});

		View moreBtn = findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The word is URL encoded; wordBook must be non-null here.
				String queryUrl = String.format("http://m.youdao.com/dict?le=eng&q=%s", Uri.encode(wordBook.getWord()));

				ForwardHelper.toWebActivity(TranslateActivity.this, queryUrl, "单词详情");
			}
		});

		// The screen opens in history mode with the stored history loaded.
		refreshHistoryData();
	}

	/**
	 * Suggestion mode: the list is visible, the delete-text button is shown and the clear-history
	 * button is hidden.
	 */
	private void loadSuggest() {
		contentContainer.setVisibility(View.GONE);
		historyQueryList.setVisibility(View.VISIBLE);
		refreshSuggestData();
		deleteBtn.setVisibility(View.VISIBLE);
		clearBtn.setVisibility(View.GONE);
		headTextView.setText("智能推荐");
	}

	/**
	 * History mode: the mirror of loadSuggest, with the clear-history button shown and the
	 * delete-text button hidden.
	 */
	private void loadHistory() {
		contentContainer.setVisibility(View.GONE);
		historyQueryList.setVisibility(View.VISIBLE);
		refreshHistoryData();
		deleteBtn.setVisibility(View.GONE);
		clearBtn.setVisibility(View.VISIBLE);
		headTextView.setText("历史搜索");
	}

	/**
	 * Replaces the list contents with every stored history WordBook from TranslateDataMan.
	 */
	private void refreshHistoryData(){
		List<WordBook> datas = TranslateDataMan.getDataMan().listWordbooks();
		historyWords.clear();
		historyWords.addAll(datas);
		wordAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the trimmed text. For whitespace-only input the list is left as it was.
	 */
	private void refreshSuggestData() {
		String word = queryText.getText().toString().trim();
		if (TextUtils.isEmpty(word)) {
			return;
		}

		List<WordBook> datas = DictLookUp.querySuggest(word);
		historyWords.clear();
		historyWords.addAll(datas);
		wordAdapter.notifyDataSetChanged();
	}

	/**
	 * Each of the three lookups rereads the trimmed text itself, so each one sees the same word.
	 * Empty input only shows a toast and hides nothing.
	 */
	private void query() {
		String word = queryText.getText().toString().trim();
		if (TextUtils.isEmpty(word)) {
			ToastUtils.show("请输入单词");
		} else {
			// The keyboard is hidden before the requests start, so the result panel is not
			// covered.
			imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
			queryWordForLocal();
			refreshWordFornetwork();
			queryWordDemo();
		}
	}

	/**
	 * Switches to the result panel and fills it from wordBook. Does nothing while wordBook is
	 * null.
	 */
	public void show() {
		if (wordBook != null) {
			contentContainer.setVisibility(View.VISIBLE);
			historyQueryList.setVisibility(View.GONE);

			// When the meanings or the word are empty, the view keeps its previous text.
			if (!TextUtils.isEmpty(wordBook.getMeans())) {
				// Drops a single trailing newline from the meanings. For example, "n. apple\n" is
				// shown as "n. apple".
				if (wordBook.getMeans().endsWith("\n")) {
					wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
				} else {
					wordMeanText.setText(wordBook.getMeans());
				}
			}

			if (!TextUtils.isEmpty(wordBook.getWord())) {
				wordText.setText(wordBook.getWord());
			}

			// The UK and US phonetic rows, each with its play button, are shown only when that
			// spelling is non-empty.
			if (!TextUtils.isEmpty(wordBook.getSpell())) {
				wordSpellText.setText(wordBook.getSpell());
				wordSpellText.setVisibility(View.VISIBLE);
				readBtn.setVisibility(View.VISIBLE);
			} else {
				wordSpellText.setVisibility(View.GONE);
				readBtn.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(wordBook.getSpellUS())) {
				wordUsSpellText.setText(wordBook.getSpellUS());
				wordUsSpellText.setVisibility(View.VISIBLE);
				readUsBtn.setVisibility(View.VISIBLE);
			} else {
				wordUsSpellText.setVisibility(View.GONE);
				readUsBtn.setVisibility(View.GONE);
			}

			// Updates the favourite icon to match whether this word is already saved.
			refreshWordBarStatus(wordBook.getWord());
		}
	}

	/**
	 * Returns true if any character falls in the CJK ideograph range. For example, "apple" gives
	 * false and "苹果" gives true.
	 */
	private static boolean hasChineseCharacter(String txt) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);

		Matcher m = p.matcher(txt);
		if (m.find()) {
			return true;
		}

		return false;
	}

	private void queryWordForLocal() {
		final String word = queryText.getText().toString().trim();
		if (TextUtils.isEmpty(word)) {
			ToastUtils.show("请输入单词");
			return;
		}

		// On completion, the result is cast to a Map and its "wordResult" entry is read as a
		// WordQuery. A null entry only shows a toast. Failures are ignored.
		SpeakDataMan.getSpeakDataMan().query(word, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object obj, String message){
			}

			@Override
			public void onComplete(Object obj, Object result) {
				Map<String, Object> map = (Map<String, Object>)result;
				WordQuery nWordQuery = (WordQuery)map.get("wordResult");

				if (nWordQuery != null) {
					final WordBook wb = new WordBook();
					wb.setWord(word);
					// The time stamp is set to the moment the callback runs, not the moment the
					// query was sent.
					wb.setTime(System.currentTimeMillis());
					wb.setMeans(nWordQuery.getMean());
					wb.setSpell(nWordQuery.getSpell());
					wb.setSpellUS(nWordQuery.getUsSpell());
					// Overwrites any result set earlier by the network lookup.
					wordBook = wb;
					// The history insert runs on a background thread, while show runs right away.
					// A history refresh made just after this may not yet include the word.
					ThreadHelper.run(new ThreadHelper.BackThreadListener() {
						@Override
						public void background() {
							TranslateDataMan.getDataMan().addHistoryWordBook(wb);
						}
					});

					show();
				} else {
					ToastUtils.show("无法查看详情");
				}
			}
		});

	}

	private void refreshWordFornetwork() {
		final String word = queryText.getText().toString().trim();
		if (TextUtils.isEmpty(word)) {
			ToastUtils.show("请输入单词");
			return;
		}

		// Input containing Chinese skips the network request, leaving only the local lookup.
		boolean hasChineseWord = hasChineseCharacter(word);

		if (hasChineseWord) {
			return;
		}

		SpeakDataMan.getSpeakDataMan().queryFromNetwork(word, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object obj, String message){
			}

			@Override
			public void onComplete(Object obj, Object result) {
				Map<String, Object> map = (Map<String, Object>)result;
				WordQuery nWordQuery = (WordQuery)map.get("wordResult");

				if (nWordQuery != null) {
					final WordBook wb = new WordBook();
					wb.setWord(word);
					wb.setTime(System.currentTimeMillis());
					wb.setMeans(nWordQuery.getMean());
					wb.setSpell(nWordQuery.getSpell());
					wb.setSpellUS(nWordQuery.getUsSpell());
					// Overwrites any result set earlier by the local lookup, so the network result
					// wins when it arrives second.
					wordBook = wb;
					ThreadHelper.run(new ThreadHelper.BackThreadListener() {
						@Override
						public void background() {
							TranslateDataMan.getDataMan().addHistoryWordBook(wb);
						}
					});

					show();
				} else {
					ToastUtils.show("无法查看详情");
				}
			}
		});
	}

	/**
	 * Fills the example panel from TranslateDataMan. A failure hides the panel, and a null result
	 * leaves the panel as it was.
	 */
	private void queryWordDemo() {
		final String word = queryText.getText().toString().trim();

		if (TextUtils.isEmpty(word)) {
			ToastUtils.show("请输入单词");
			return;
		}

		TranslateDataMan.getDataMan().queryWordDemo(word, new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				demoPanel.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(Object input, Object datas) {
				List<TranslateWord> itmes = (List<TranslateWord>)datas;

				if (itmes != null) {

					StringBuilder sb = new StringBuilder();

					// Builds numbered HTML entries. Two items give "1. s1<br/>m1<br/>2.
					// s2<br/>m2<br/>", where each sentence is followed by its meaning on its own
					// line.
					int i = 1;
					for (TranslateWord item : itmes) {
						sb.append(i + ". ").append(item.getSentence()).append("<br/>").append(item.getMeans()).append("<br/>");
						i ++;
					}

					demoText.setText(Html.fromHtml(sb.toString()));

					demoPanel.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Audio URL is built from wordBook's word and type (1 UK, 2 US as the click handlers pair
	 * them); the word is URL encoded.
	 */
	public synchronized void playVoice(String speakUrl, int type) {
		// Pronunciation plays only after a lookup has set wordBook. Otherwise the call does
		// nothing.
		if (wordBook != null) {
			String s1 = "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getWord())
			 + "&type=" + type;
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(s1, new AudioMgr.SuccessListener() {
				@Override
				public void success() {

				}

				@Override
				public void playover() {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
		}
	}

	/**
	 * Shows the add icon when the word is not yet saved and the delete icon when it is.
	 */
	public void refreshWordBarStatus(String word) {
		boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
		if (!isFavorWord) {
			favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
		} else {
			favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
		}
	}

	/**
	 * Checks the saved state in the database, so it does not depend on the current icon. Saved
	 * words are deleted; unsaved ones are saved as a copy.
	 */
	public void toggleWordBarStatus(WordBook wordBook) {
		boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(wordBook.getWord());

		if (isFavorWord) {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(wordBook.getWord());
			favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
		} else {
			// The copy takes the word, line, news id, meanings, spellings and speak URL. The time
			// stamp is not copied.
			WordBook wb = new WordBook();
			wb.setWord(wordBook.getWord());
			wb.setLine(wordBook.getLine());
			wb.setNewsId(wordBook.getNewsId());
			wb.setMeans(wordBook.getMeans());
			wb.setSpell(wordBook.getSpell());
			wb.setSpellUS(wordBook.getSpellUS());
			wb.setSpeakResourceUrl(wordBook.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
			favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
		}
	}

	@Override
	public String getStatType() {
		return "query_wordbook_detail";
	}

	@Override
	public String getStatValue() {
		return "";
	}
}
