/*
 * Shows one word-book menu, read from the intent extra "menu": its title, buttons that open its
 * word list or its group screen, and a count of remembered words out of the cached total. The
 * count is refreshed on every resume and again after the reset button's confirmation dialog clears
 * the menu's remembered words.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.SpanUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookMenuDetailActivity extends ETActivity {

	private TextView title;
	private WordBookMenu menu;
	private TextView totalNumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rtranslate_wordbook_menu_detail);

		menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

		title = (TextView) findViewById(R.id.title);

		View wordBtn = findViewById(R.id.wordBtn);
		wordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WordBookForwardHelper.toWordbookListActivity(menu,
						WordBookMenuDetailActivity.this);
			}
			
		});
		
		View listenBtn = findViewById(R.id.listenBtn);
		listenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WordBookForwardHelper.toWordbookGroupActivity( menu,
						WordBookMenuDetailActivity.this);
			}
		});
		
		totalNumText = (TextView) findViewById(R.id.totalNumText);
		
		
		View resetBtn = findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwDialog exitDialog = new SwDialog(
						WordBookMenuDetailActivity.this, "重新背诵", "你确定要重新背诵吗？");
				exitDialog.setOkListener(new SwDialog.DialogListener() {

					@Override
					public void handle() {
						// Clears progress for this menu's code only, then redraws the count at
						// once, because closing the dialog does not trigger onResume.
						WordMenuDataMan.getDataMan().clearRememberedWords(menu.getCode());
						refreshStatus();
					}
				});

				exitDialog.show();
			}
		});

		if (title != null && !TextUtils.isEmpty(menu.getTitle())) {
			title.setText(menu.getTitle());
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshStatus();
	}
	
	public void refreshStatus() {
		List<WordBook> wordBooks = WordMenuDataMan.getDataMan().loadCacheMenuWords(menu.getCode());
		
		int getRememberedWordsCount = WordMenuDataMan.getDataMan().getRememberedWordsCount(menu.getCode());
		
		// With 12 of 50 words remembered, this is "背诵了   12/50  个单词". The range from 3 to length-4
		// then covers the padding spaces, "12/50" and one trailing space.
		String data = "背诵了   "+getRememberedWordsCount+"/"+wordBooks.size()+"  个单词";
		
		SpanUtils.changeTextSize(totalNumText, data, 3,data.length()-4, 33, R.color.theme_day_main_forecolor_text);
	}
	
	@Override
	public String getStatType() {
		return "wordbook_menu_detail";
	}

	@Override
	public String getStatValue() {
		// Joins code and title with a hyphen; for example, code c1 and title T give "c1-T".
		return menu.getCode() + "-" + menu.getTitle();
	}
	
}
