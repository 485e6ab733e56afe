/*
 * Shows one word's meanings, UK and US phonetics, example sentences and a favourite toggle.
 * Callers open it with a WordBook, or with a bare word that is first looked up online and then
 * turned into a WordBook. onCreate reads the Serializable "wordBook" extra, wires the buttons and
 * renders the word. The first onResume starts the example query and two lookups, and each lookup
 * can swap in a new WordBook and render again. Favourite state is read from and written to
 * WordBookSQLDataMan by the word text.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateWord;
import com.tormevex.rtranslate.WordQuery;

import java.util.List;
import java.util.Map;

public class WordBookDetailActivity extends ETActivity {

    /**
     * Lookup callbacks reassign this field, so click listeners read it when clicked rather than
     * capturing the object that was first shown.
     */
    private WordBook wordBook;

    private TextView wordText;
    private TextView wordSpellText;
    private TextView wordUsSpellText;
    private TextView wordMeanText;
    private TextView demoText;
    private ImageView favorBtn;

    private LinearLayout followReadPanel;
    private ImageView readBtn, readUsBtn;
    private View demoPanel;

    /**
     * A null word book is ignored. From an Activity the screen starts for result with the module's
     * open animation. Other contexts fall back to startActivity, which relies on
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void open(WordBook wordBook, Context activity) {
        if (wordBook == null)
            return;
        Intent wordDetailIntent = new Intent(activity, WordBookDetailActivity.class);
        wordDetailIntent.putExtra("wordBook", wordBook);
        wordDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(wordDetailIntent, 0);
            ((Activity) activity).overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            activity.startActivity(wordDetailIntent);
        }
    }

    /**
     * Needs a network lookup before anything opens. The WordBook it builds carries only the word,
     * the current time, the meaning and both phonetics, with no line, news id or speak URL.
     */
    public static void open(final String word, final Context activity) {
        if (word == null)
            return;

        SpeakDataMan.getSpeakDataMan().queryFromNetwork(word, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法查看详情，请检查网络");
            }

            @Override
            public void onComplete(Object input, Object results) {
                // The listener expects results to be a Map that holds a WordQuery under
                // "wordResult". A missing entry shows the "cannot view details" toast.
                WordQuery nWordQuery = (WordQuery) ((Map) results).get("wordResult");
                if (nWordQuery != null) {
                    WordBook wb = new WordBook();
                    wb.setWord(word);
                    wb.setTime(System.currentTimeMillis());
                    wb.setMeans(nWordQuery.getMean());
                    wb.setSpell(nWordQuery.getSpell());
                    wb.setSpellUS(nWordQuery.getUsSpell());
                    open(wb, activity);
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }
        });
    }


    /**
     * Limits the onResume lookups to the first resume of this instance, so returning to the screen
     * does not query again.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_detail);

        wordBook = (WordBook) getIntent().getSerializableExtra("wordBook");

        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);
        wordUsSpellText = (TextView) findViewById(R.id.wordUsSpell);
        demoText = (TextView) findViewById(R.id.demoText);

        demoPanel = findViewById(R.id.demoPanel);
        followReadPanel = (LinearLayout) findViewById(R.id.followReadPanel);
        readBtn = (ImageView) findViewById(R.id.readBtn);
        readUsBtn = (ImageView) findViewById(R.id.readUsBtn);

        favorBtn = (ImageView) findViewById(R.id.favorBtn);

        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWordBarStatus(wordBook);
            }
        });


        final View dictBtn = findViewById(R.id.dictBtn);
        dictBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the web dictionary page for the current word in the in-app web activity.
                String queryUrl = String.format("http://m.youdao.com/dict?le=eng&q=%s", wordBook.getWord());
                ForwardHelper.toWebActivity(WordBookDetailActivity.this, queryUrl, "单词详情");
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phonetic text and its speaker button trigger the same playback, type 1 for
                // UK and type 2 for US.
                playVoice(wordBook.getUkSpeakResourceUrl(), 1);
            }
        });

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

        readUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getSpeakResourceUrl(), 2);
            }
        });


        show();
    }

    /**
     * Fields with empty text keep whatever the view already shows. Each phonetic row is hidden
     * together with its speaker button. A single trailing newline is cut from the meanings, so "n.
     * apple\n" shows as "n. apple". It ends by syncing the favourite icon with the database.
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

            refreshWordBarStatus(wordBook.getWord());
        }
    }

    /**
     * Does the same rebuild as refreshWordFornetwork but through SpeakDataMan.query. Both lookups
     * start in onResume, so whichever completes last decides what is shown.
     */
    private void refreshWordForLocal() {
        if (wordBook != null) {
            SpeakDataMan.getSpeakDataMan().query(wordBook.getWord(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                // The result replaces wordBook, keeping line, newsId and speak URL from the
                // original object.
                @Override
                public void onComplete(Object input, Object results) {
                    WordQuery nWordQuery = (WordQuery) ((Map) results).get("wordResult");
                    if (nWordQuery != null) {
                        WordBook wb = new WordBook();
                        wb.setWord(wordBook.getWord());
                        wb.setTime(System.currentTimeMillis());
                        wb.setMeans(nWordQuery.getMean());
                        wb.setSpell(nWordQuery.getSpell());
                        wb.setSpellUS(nWordQuery.getUsSpell());
                        wb.setLine(wordBook.getLine());
                        wb.setNewsId(wordBook.getNewsId());
                        wb.setSpeakResourceUrl(wordBook.getSpeakResourceUrl());
                        wordBook = wb;
                        show();
                    } else {
                        ToastUtils.show("无法查看详情");
                    }
                }
            });
        }
    }


    /**
     * A failed lookup does nothing and leaves the current content on screen.
     */
    private void refreshWordFornetwork() {
        if (wordBook != null) {
            SpeakDataMan.getSpeakDataMan().queryFromNetwork(wordBook.getWord(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object results) {
                    WordQuery nWordQuery = (WordQuery) ((Map) results).get("wordResult");
                    if (nWordQuery != null) {
                        WordBook wb = new WordBook();
                        wb.setWord(wordBook.getWord());
                        wb.setTime(System.currentTimeMillis());
                        wb.setMeans(nWordQuery.getMean());
                        wb.setSpell(nWordQuery.getSpell());
                        wb.setSpellUS(nWordQuery.getUsSpell());
                        wb.setLine(wordBook.getLine());
                        wb.setNewsId(wordBook.getNewsId());
                        wb.setSpeakResourceUrl(wordBook.getSpeakResourceUrl());
                        wordBook = wb;
                        show();
                    } else {
                        ToastUtils.show("无法查看详情");
                    }
                }
            });
        }
    }


    /**
     * Each example is numbered, with its sentence and its meaning on separate lines, and rendered
     * through Html.fromHtml. Two items become "1. s1<br/>m1<br/>2. s2<br/>m2<br/>". A failure
     * hides the panel, and a null list leaves the panel as it was.
     */
    private void queryWordDemo() {

        TranslateDataMan.getDataMan().queryWordDemo(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                demoPanel.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TranslateWord> items = (List<TranslateWord>) datas;
                if (items != null) {
                    StringBuilder sb = new StringBuilder();
                    int i = 1;

                    for (TranslateWord item : items) {
                        sb.append("" + (i) + ". ").append(item.getSentence()).append("<br/>").append(item.getMeans()).append("<br/>");
                        ++i;
                    }

                    demoText.setText(Html.fromHtml(sb.toString()));
                    demoPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //1 uk,2us
    public synchronized void playVoice(final String speakUrl, int type) {
        if (wordBook != null) {
            // The audio address is built from the word and the type, and the speakUrl argument
            // does not feed into it.
            String url = "http://dict.youdao.com/dictvoice?audio=" + wordBook.getWord() + "&type=" + type;
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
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
            // Example sentences are requested first, then both word lookups, all at once without
            // waiting for each other.
            queryWordDemo();
            refreshWordForLocal();
            refreshWordFornetwork();
        }
    }

    /**
     * Shows the add icon when the word is not saved and the delete icon when it is.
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
     * Decides by looking the word up in the database. Saving stores a fresh copy of the displayed
     * fields without a time value, and deleting removes the entry by word.
     */
    public void toggleWordBarStatus(WordBook wordBook) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(wordBook.getWord());
        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(wordBook.getWord());
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
        } else {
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
        return "wordbook_detail";
    }

    @Override
    public String getStatValue() {
        return wordBook.getWord();
    }

}
