/*
 * Shows a menu's word books as a swipeable pager of cards, one word per card, with the word and
 * its spelling masked by block characters at first. onCreate copies the book list from the
 * intent's menu and tracks the current book in news. Page selection, the prev/next buttons and the
 * first onResume each update news, speak its audio and recheck which navigation buttons are
 * visible. The inner adapter caches card views by word and keeps one mask flag for all cards, so
 * revealing on one card re-renders every cached card.
 */
package com.tormevex.rwordbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WordBookRememberActivity extends ETNoBackFragmentActivity {
    /**
     * The book currently shown; the navigation helpers find its position by comparing words, not
     * by object reference.
     */
    private WordBook news;
    private ViewPager mViewPager;
    private TextView progressText;
    private CirclePageIndicator indicator;
    private ViewPagerAdapter viewPagerAdapter;
    private WordBookMenu menu;
    private List<WordBook> wordBooks = new ArrayList<WordBook>();
    /**
     * Makes the onResume setup run only once, after the pager has been built.
     */
    private boolean isFirst = true;
    /**
     * Last page index reported by the pager listener.
     */
    private int currentPage;
    private View prevBtn;
    private View nextBtn;
    private SystemBarTintManager tintManager;

    /**
     * Does nothing if either argument is null. From an Activity it starts for a result with
     * request code 0 and a custom open transition; from any other context it starts plainly, which
     * works because FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void open(WordBookMenu news, Context context) {
        if (news == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, WordBookRememberActivity.class);
        intent.putExtra("news", news);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity aty = (Activity) context;
            aty.startActivityForResult(intent, 0);
            aty.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * On API 21 and above (above KITKAT_WATCH) the status bar color is set on the window directly.
     * On API 19 and 20 the status and navigation bars are made translucent and
     * SystemBarTintManager draws the color behind the status bar. Below 19 nothing changes.
     */
    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content is set, so the window flags are in
        // place ahead of the layout.
        setStatusColor();
        super.onCreate(savedInstanceState);
        // The result is set to OK up front, so a caller that started this for a result gets OK
        // however the screen ends.
        setResult(Activity.RESULT_OK);
        // requestFeature throws once content has been added, so it runs before setContentView, and
        // any failure here is swallowed.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception ex) {
        }

        menu = (WordBookMenu) getIntent().getSerializableExtra(
                "news");
        setContentView(R.layout.rtranslatewordbook_line_detail);
        progressText = (TextView) findViewById(R.id.progressText);

        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves only when a following book exists. news is updated first so that
                // getCurrentPage resolves the new index before the pager moves.
                if (canNext()) {
                    WordBook next = next();
                    if (next != null) {
                        news = next;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button: news changes first, then the pager moves to that book's
                // index.
                if (canPrev()) {
                    WordBook prev = prev();
                    if (prev != null) {
                        news = prev;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        // Copies the books out of the menu and makes the first one current; get(0) requires the
        // menu to hold at least one book.
        wordBooks.clear();
        wordBooks.addAll(menu.getWordBooks());
        news = wordBooks.get(0);

        // The pager is built only after the list is filled, because the adapter's count reads
        // wordBooks.
        initViewPager();
        refreshData();
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter();
        // Keeps up to four pages on each side of the current one alive, so nearby cards stay
        // attached instead of being destroyed.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        indicator.setRadius(DensityUtil.dip2px(this, 5));
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2);
        indicator.setFillColor(Color.WHITE);
        indicator.setPageColor(Color.TRANSPARENT);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A selected page becomes the current book. The progress text is 1-based, e.g.
                // position 2 of 10 books shows 3/10; the audio then plays and the buttons refresh.
                news = wordBooks.get(position);
                currentPage = position;
                progressText.setText((position + 1) + "/" + wordBooks.size());
                playSpeak();
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void playSpeak() {
        // Stops any clip already playing, so fast swiping does not overlap audio.
        AudioMgr.stop();
        String speakUrl = news.getSpeakResourceUrl();
        AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }
        });
    }

    /**
     * Finds the current book's index by matching words and reports whether another book follows
     * it. E.g. for words a, b, c with b current, index 1 plus one is below 3, so it returns true.
     * Books with a null word are skipped, and an unmatched word gives false.
     */
    private boolean canNext() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                WordBook news = wordBooks.get(i);
                String code = news.getWord();
                if (code != null) {
                    if (code.equals(this.news.getWord())) {
                        if (i + 1 < wordBooks.size()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same word search as canNext and returns the book after the match, or null when the
     * match is last or nothing matches.
     */
    private WordBook next() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                WordBook news = wordBooks.get(i);
                String code = news.getWord();
                if (code != null) {
                    if (code.equals(this.news.getWord())) {
                        if (i + 1 < wordBooks.size()) {
                            return wordBooks.get(i + 1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first book whose word equals the current one, or 0 when there is no
     * current book or no match.
     */
    private int getCurrentPage() {
        if (news != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                WordBook news = wordBooks.get(i);
                String code = news.getWord();
                if (code != null) {
                    if (code.equals(this.news.getWord())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the book before the first word match, e.g. with b current in a, b, c it returns a.
     * Returns null when the match is first or absent.
     */
    private WordBook prev() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                WordBook news = wordBooks.get(i);
                String code = news.getWord();
                if (code != null) {
                    if (code.equals(this.news.getWord())) {
                        if ((i - 1) >= 0) {
                            return wordBooks.get(i - 1);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares only with the first book: any current word that differs from the first book's word
     * allows going back. A null first word gives false.
     */
    private boolean canPrev() {
        if (wordBooks != null && wordBooks.size() > 0) {
            WordBook news = wordBooks.get(0);
            String code = news.getWord();
            if (code != null) {
                if (!code.equals(this.news.getWord())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called once from onResume: sets the progress text, speaks the current book and moves the
     * pager to its index.
     */
    private void setFirstIn() {
        int position = getCurrentPage();
        progressText.setText((position + 1) + "/" + wordBooks.size());
        playSpeak();
        mViewPager.setCurrentItem(position);
    }

    private void refreshData() {
        refreshNextPrev();
    }

    /**
     * Shows each arrow only when movement in that direction is possible, so the first book hides
     * prev and the last book hides next.
     */
    public void refreshNextPrev() {
        if (canNext()) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }

        if (canPrev()) {
            prevBtn.setVisibility(View.VISIBLE);
        } else {
            prevBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops playback so audio does not continue after the screen is destroyed.
        AudioMgr.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            setFirstIn();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public String getStatType() {
        return "wordreadmember_detail";
    }

    /**
     * Turns the current book's id into a string by concatenation.
     */
    public String getStatValue() {
        return news.getId() + "";
    }

    /**
     * Builds one card per book. Views are cached in newsView by word, and isMask is shared by
     * every card.
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Keyed by word, so books with the same word share one view.
         */
        private Map<String, View> newsView = new WeakHashMap<String, View>();
        private boolean isMask = true;

        public ViewPagerAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return wordBooks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bounds check skips positions outside the current list; the view to remove is
            // found in the cache by the book's word.
            if (position < wordBooks.size() && position >= 0) {
                WordBook wordBook = wordBooks.get(position);
                View view = newsView.get(wordBook.getWord());
                container.removeView(view);
            }
        }

        /**
         * Returns one block character per char of the word, e.g. "cat" gives three blocks; length
         * counts UTF-16 units.
         */
        private String getMaskStr(String word) {
            int size = word.length();
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < size; i++) {
                sb.append("■");
            }
            return sb.toString();
        }

        /**
         * Reapplies the shared mask state to every cached card, reading the word and spelling from
         * the views' tags.
         */
        private void resetAll() {
            Set<Map.Entry<String, View>> allEntry = newsView.entrySet();

            Iterator<Map.Entry<String, View>> it = allEntry.iterator();

            while (it.hasNext()) {
                Map.Entry<String, View> entry = it.next();
                View view = entry.getValue();

                TextView contentText = (TextView) view.findViewById(R.id.content);
                TextView toggleBtn = (TextView)view.findViewById(R.id.toggleBtn);
                ImageView readBtn = (ImageView)view.findViewById(R.id.readBtn);
                TextView spellText = (TextView)view.findViewById(R.id.spellText);
                View moreBtn = view.findViewById(R.id.moreBtn);

                refreshShowText(contentText, toggleBtn, spellText, moreBtn);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final WordBook wordBook = wordBooks.get(position);
            // Reuses the cached view for this word; otherwise inflates a card without attaching it
            // and caches it.
            View view = newsView.get(wordBook.getWord());
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(WordBookRememberActivity.this);
                view = layoutInflater.inflate(R.layout.rtranslate_wordbook_remember_card, mViewPager, false);
                newsView.put(wordBook.getWord(), view);
            }

            final TextView contentText = (TextView) view.findViewById(R.id.content);
            final TextView toggleBtn = (TextView)view.findViewById(R.id.toggleBtn);
            ImageView readBtn = (ImageView)view.findViewById(R.id.readBtn);
            final TextView spellText = (TextView)view.findViewById(R.id.spellText);

            final View moreBtn = view.findViewById(R.id.moreBtn);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WordBookDetailActivity.open(wordBook, WordBookRememberActivity.this);
                }
            });

            FontUtils.populateRobotLight(contentText);

            // Texts start masked. The real word and spelling are kept in the tags, so
            // refreshShowText and resetAll can restore them without the book.
            if (!TextUtils.isEmpty(wordBook.getWord())) {
                contentText.setText(getMaskStr(wordBook.getWord()));
            }

            if (!TextUtils.isEmpty(wordBook.getSpell())) {
                spellText.setText(wordBook.getSpell());
                spellText.setTag(wordBook.getSpell());
            }

            contentText.setTag(wordBook.getWord());

            // Flips the adapter-wide isMask, so one tap reveals or hides every card; resetAll then
            // brings the other cached cards in line.
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if(isMask){
                        contentText.setText(contentText.getTag()+"");
                        // Concatenation turns a null spelling into the string "null", which is
                        // blanked here.
                        String spell = wordBook.getSpell() + "";
                        if("null".equalsIgnoreCase(spell)){
                            spell = "";
                        }
                        spellText.setText(spell);
                        toggleBtn.setText("隐藏所有");
                        moreBtn.setVisibility(View.VISIBLE);
                        isMask = false;
                    }else{
                        contentText.setText(getMaskStr(wordBook.getWord()));
                        spellText.setText(getMaskStr(wordBook.getSpell() + ""));
                        toggleBtn.setText("显示所有");
                        moreBtn.setVisibility(View.GONE);
                        isMask = true;
                    }
                    resetAll();
                }
            });

            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String speakUrl = wordBook.getSpeakResourceUrl();
                    AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            });

            // Applies the current shared mask state, so a reused or new card matches the others.
            refreshShowText(contentText, toggleBtn, spellText, moreBtn);

            // A cached view may still be attached. Removing it first keeps addView from failing on
            // a view that already has a parent.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        private void refreshShowText(TextView contentText, TextView toggleBtn, TextView spellText, View moreBtn){
            // Masked: the word and spelling become blocks and the more button is hidden. Revealed:
            // the tagged texts are shown, a "null" spelling tag becomes empty, and the more button
            // appears.
            if(isMask){
                contentText.setText(getMaskStr(contentText.getTag() + ""));
                spellText.setText(getMaskStr(spellText.getTag() + ""));
                toggleBtn.setText("显示所有");
                moreBtn.setVisibility(View.GONE);
            }else{
                contentText.setText(contentText.getTag()+"");
                String spell = spellText.getTag()+"";
                if("null".equalsIgnoreCase(spell)){
                    spell = "";
                }
                spellText.setText(spell);
                toggleBtn.setText("隐藏所有");
                moreBtn.setVisibility(View.VISIBLE);
            }
        }

    }
}
