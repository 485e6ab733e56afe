/*
 * Shows a full-screen popup that looks up a single word and lets the user hear it, save it to the
 * word book or open more detail. The constructor builds the popup views once, and showShare
 * displays them and starts query. query asks SpeakDataMan for the word and passes the "wordResult"
 * entry of the reply to showWordQuery, which fills the texts and binds the favour and more buttons
 * to that result. The favour button adds the word to or removes it from the word book database,
 * swaps its icon and logs a stat event.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;
import java.util.Map;

public class WordLookupDialog {

    private ImageView favorWordBtn, readBtn;
    private TextView wordText;
    private TextView wordSpellText;
    private TextView wordMeanText;
    private TextView waitLabel;
    private Activity context;
    private NewsPopupWindow popupWindow;
    private WordQuery wordQuery;
    private String x = "0", y = "0";
    private View loadPanel;
    private View moreBtn;

    /**
     * The popup is built at once, but nothing is shown or queried until showShare is called.
     */
    public WordLookupDialog(Activity context, WordQuery wordQuery) {
        this.context = context;
        this.wordQuery = wordQuery;
        initPopWindow();
    }

    /**
     * Shows the popup at x, y over parent and then queries the word that was given to the
     * constructor.
     */
    public void showShare(View parent, int x, int y, int postion) {
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // Focus and outside-touch are set after showing, and update() applies them to the visible
        // window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        query(wordQuery);
    }

    private void initPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.rtranslate_word_lookup_dialog, null);
        // Matching the parent on both axes with a transparent background makes the popup cover the
        // screen, so the root click listener below can close it on a tap outside the inner views.
        popupWindow = new NewsPopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.rt_share_dialog_show);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        favorWordBtn = (ImageView) popView.findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) popView.findViewById(R.id.waitLabel);
        wordText = (TextView) popView.findViewById(R.id.word);
        wordMeanText = (TextView) popView.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) popView.findViewById(R.id.wordSpell);
        readBtn = (ImageView) popView.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);
        readBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The read button and the spelling text both play the current word's sound.
                playVoice();
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playVoice();
            }
        });

        moreBtn = popView.findViewById(R.id.moreBtn);
        View closeBtn = popView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        View lineLookupBtn = popView.findViewById(R.id.lineLookupBtn);
        lineLookupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sentence the word came from in the translation screen, and does
                // nothing when no sentence is set.
                if (!TextUtils.isEmpty(wordQuery.getSentence())) {
                    TranslateForwardHelper.toTranslateActivity(context, wordQuery.getSentence());
                }
            }
        });
    }

    public void setDismissWindow(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public synchronized void playVoice() {
        // Reads from the current wordQuery, which showWordQuery replaces with the fetched result,
        // so once that has loaded the looked-up sound URL is used.
        String speakRUrl = wordQuery.getSpeakResourceUrl();
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {

                }

                @Override
                public void playover() {

                }
            });
        }
    }

    public void showWordQuery(final WordQuery wordQuery) {

        // A null result is ignored, and the previous texts stay.
        if (wordQuery != null) {
            this.wordQuery = wordQuery;
            // When a meaning exists, the word line first shows the spelling plus the meaning, and
            // a non-empty word then overwrites it; for example, word run with meaning 跑 ends with
            // run on the word line.
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                wordMeanText.setText(wordQuery.getMean());
                String spell = wordQuery.getSpell();
                wordText.setText(spell + " " + wordQuery.getMean());
            }
            if (!TextUtils.isEmpty(wordQuery.getWord())) {
                wordText.setText(wordQuery.getWord());
            }
            // The spelling text and the read button are shown or hidden together.
            if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
                wordSpellText.setText(wordQuery.toSpellStr());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            // The listeners are rebound on each result and capture this call's wordQuery, so
            // saving and opening act on the latest result.
            favorWordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery);
                }
            });
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WordBookDetailActivity.open(wordQuery.getWord(), context);
                }
            });
            favorWordBtn.setVisibility(View.VISIBLE);
            // The icon is synced with the database each time a result is shown.
            refreshWordBarStatus(wordQuery.getWord());
            readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);
        }
    }

    public void refreshWordBarStatus(String word) {
        // A word not yet saved gets the add icon, and a saved word gets the delete icon.
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) {
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
        }
    }

    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
        // Checks the database rather than the icon, so repeated taps alternate between deleting
        // and saving.
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
            StatGraph.doPageStat(context, "lookup-word-unfavor", wordQuery.getWord(), new HashMap<String, String>());
        } else {
            // The saved entry copies the meaning, the spellings and the sound URL from the given
            // query.
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setSpellUS(wordQuery.getUsSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
            StatGraph.doPageStat(context, "lookup-word-favor", wordQuery.getWord(), new HashMap<String, String>());
        }
    }

    public void query(final WordQuery wordQuery) {
        this.wordQuery = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();
        // The wait label is shown and the old meaning is cleared before the request goes out.
        waitLabel.setVisibility(View.VISIBLE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        // Only the word is sent; the sentence is carried over from this query because the fetched
        // result is given it below.
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure the label stays visible with an error, and the other fields keep
                // their old values.
                waitLabel.setText("查询失败,请检查网络!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                // results must be a Map holding a WordQuery under wordResult; a missing entry
                // leaves the fields unchanged, but the wait label is hidden either way.
                WordQuery nWordQuery = (WordQuery) ((Map<String, Object>) results).get("wordResult");
                if (nWordQuery != null) {
                    nWordQuery.setSentence(wordQuery.getSentence());
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);
            }
        });
        // The lookup stat event is logged as soon as the request is sent, whatever the network
        // outcome.
        StatGraph.doPageStat(context, "lookup-word", wordQuery.getWord(), new HashMap<String, String>());
    }
}
