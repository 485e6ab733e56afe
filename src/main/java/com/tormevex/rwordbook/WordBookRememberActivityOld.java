/*
 * Runs a one-way flashcard pass over a menu's word books: each word shows with its spelling while
 * its meaning stays hidden until asked for. currentIndex always points at the next book to show;
 * nextWordBook shows that book and advances, and once the list is used up only the restart button
 * remains. Marking a word remembered records it under the menu's code before advancing. Each
 * word's audio plays when it is shown and again on tap.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookRememberActivityOld extends ETActivity {
    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private TextView moreBtn;
    private ImageView readBtn;

    private Button restartBtn;
    private Button unRememberedBtn;
    private Button rememberedBtn;

    private WordBook wordBook;
    private List<WordBook> wordBooks;

    private boolean isFirst = true;
    private int currentIndex = 0;
    private WordBookMenu menu;

    /**
     * Does nothing for a null menu. From an Activity it starts for a result with a transition;
     * from any other context it starts as a new task.
     */
    public static void open(WordBookMenu menu, Context context) {
        if (menu != null) {
            Intent intent = new Intent(context, WordBookRememberActivityOld.class);
            intent.putExtra("menu", menu);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_remember);
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");

        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);
        readBtn = (ImageView) findViewById(R.id.readBtn);

        unRememberedBtn = (Button) findViewById(R.id.unRememberedBtn);
        rememberedBtn = (Button) findViewById(R.id.rememberedBtn);

        moreBtn = (TextView) findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null) {
                    WordBookDetailActivity.open(wordBook.getWord(), WordBookRememberActivityOld.this);
                }
            }
        });
        restartBtn = (Button) findViewById(R.id.restartBtn);
        restartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart hands the menu to the word book group screen and closes this one.
                WordBookForwardHelper.toWordbookGroupActivity(menu, WordBookRememberActivityOld.this);
                finish();
            }
        });

        unRememberedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap reveals the meaning and relabels the button; once the meaning is
                // visible, the next tap advances.
                if (wordMeanText.getVisibility() != View.VISIBLE) {
                    showMeans();
                    unRememberedBtn.setText("下一个");
                } else {
                    nextWordBook();
                }
            }
        });

        rememberedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording and advancing run 100 ms later on a Handler tied to this thread's
                // looper. wordBook is read when the runnable runs, so it records whichever book is
                // current at that moment.
                if (wordBook != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), wordBook.getWord());
                            nextWordBook();
                        }
                    }, 100);
                }
            }
        });

        wordSpellText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null) {
                    playVoice();
                }
            }
        });

        readBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null) {
                    playVoice();
                }
            }
        });

        // An empty or missing list shows a notice and closes the screen; the first word is shown
        // from onResume, not here.
        if (menu != null) {
            wordBooks = menu.getWordBooks();
            if (wordBooks == null || wordBooks.size() < 1) {
                ToastUtils.show("暂无可背单词");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume shows a word, so returning from the detail screen keeps the
        // current one.
        if (isFirst) {
            isFirst = false;
            nextWordBook();
        }
    }

    public void showMeans() {
        wordMeanText.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * currentIndex is the next book to show: at index 2 of 5 it shows the third book and moves to
     * 3; at 5 the pass is over and only restart is visible.
     */
    public void nextWordBook() {
        if (currentIndex >= wordBooks.size()) {
            ToastUtils.show("已背诵完毕");
            restartBtn.setVisibility(View.VISIBLE);
            unRememberedBtn.setVisibility(View.GONE);
            rememberedBtn.setVisibility(View.GONE);
        } else {
            restartBtn.setVisibility(View.GONE);
            unRememberedBtn.setVisibility(View.VISIBLE);
            rememberedBtn.setVisibility(View.VISIBLE);
            // Resets the label that the first unremembered tap replaced.
            unRememberedBtn.setText("\u6c92\u8bb0\u4f4f");

            wordBook = wordBooks.get(currentIndex);
            show();
            currentIndex++;
        }
    }

    /**
     * Cuts one trailing newline from the meaning, e.g. "n. cat\n" becomes "n. cat". An empty
     * meaning or word leaves the previous text in place.
     */
    public void show() {
        if (wordBook != null) {
            if (!TextUtils.isEmpty(wordBook.getMeans())) {
                if (wordBook.getMeans().endsWith("\n")) {
                    wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
                } else {
                    wordMeanText.setText(wordBook.getMeans());
                }
            }

            if (!TextUtils.isEmpty(wordBook.getWord())) {
                wordText.setText(wordBook.getWord());
            }

            // A spelling that is null or only whitespace hides both the spelling and the read
            // button.
            if (wordBook.getSpell() != null && !TextUtils.isEmpty(wordBook.getSpell().trim())) {
                wordSpellText.setText(wordBook.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            // Each new word starts with its meaning and more button hidden, then its audio plays.
            wordMeanText.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            playVoice();
        }
    }

    /**
     * Builds the audio address from the current word with a fixed query and plays it; it is
     * synchronized on the activity.
     */
    public synchronized void playVoice() {
        if (wordBook != null) {
            String speakUrl = "http://dict.youdao.com/dictvoice?audio=" + wordBook.getWord() + "&type=2";
            AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {

                }

                @Override
                public void playover() {

                }
            });
        }
    }
}
