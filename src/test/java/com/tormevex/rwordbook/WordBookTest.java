/*
 * Robolectric tests for the word book: saved words listed by letter and by day, a word's detail
 * with dictionary data and UK and US audio, the favourite star and the upload it triggers, and
 * downloadable vocabulary lists. The list tests cover progress and reset, browsing, flashcards and
 * a listening article's words. The stub server is started once per class. Before each test, media
 * playback gets fixed info and the local word book is emptied. After each test, the screens opened
 * through the Screens instance are closed. The helpers wrap the data managers' callbacks and wait
 * for the server's answers.
 */
package com.tormevex.rwordbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.next;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.WebBrowserActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Data;
import server.StubServer;
import testsupport.Screens;
import testsupport.Views;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
    /**
     * Code of the vocabulary list most tests download. Its cached word list has 20 words starting
     * with "abandon".
     */
    private static final String CORE = "cet4-core-1";
    /**
     * Tracks the activities the tests start, so close() can finish them after each test.
     */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void emptyWordBook() {
        // Every data source is reported as 500 ms long with no preparation delay, so the shared
        // player can accept audio URLs without real sound files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Deletes every word the listing returns, so each test starts with an empty word book.
        for (WordBook wb : WordBookSQLDataMan.getDbDataManager().listWord(0, 1000)) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(wb.getWord());
        }
    }

    @After
    public void close() {
        screens.closeAll();
    }

    // --- helpers -------------------------------------------------------------------------------

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a list shows, the pull-to-refresh header's aside. */
    private static String joined(View list) {
        List<String> shown = texts(list);
        // remove(Object) drops only the first "下拉刷新" text. Joining the rest gives strings such as
        // "A|able|adj. 能够的|apple|n. 苹果" with section headers and word and meaning pairs.
        shown.remove("下拉刷新");
        return String.join("|", shown);
    }

    private static void save(String word, String means) {
        WordBook wb = new WordBook();
        wb.setWord(word);
        wb.setMeans(means);
        WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
    }

    private static String wordOf(Intent detail) {
        assertEquals(WordBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        return ((WordBook) detail.getSerializableExtra("wordBook")).getWord();
    }

    private static int backgroundRes(View view) {
        // Gives the drawable resource the background was created from, which lets the test tell
        // the star's add and remove states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Waits until the shared player has been given url. */
    private static void played(String url) {
        // Compares DataSource values, so the check holds once the player has been given exactly
        // this URL.
        Wait.until(() -> DataSource.toDataSource(url).equals(shadowOf(AudioMgr.getMediaPlayer()).getDataSource()));
    }

    /** The words of the word book upload the server holds. */
    private static Object uploaded() {
        // Iterates over a copy of the store, so records the server adds meanwhile do not disturb
        // the loop. Returns null while no listen_word record exists, which keeps Wait.until
        // waiting.
        for (Map<String, Object> rec : new ArrayList<>(Data.store("ukeep"))) {
            if ("listen_word".equals(rec.get("type"))) return rec.get("values");
        }
        return null;
    }

    /** The level's vocabulary lists, as the server lists them. */
    @SuppressWarnings("unchecked")
    private static WordBookMenu menu(String code) {
        AtomicReference<Object> got = new AtomicReference<>();
        // The callback stores either the data list or the failure message, so the wait ends either
        // way. After a failure, the String held fails the cast to List and ends the test.
        WordMenuDataMan.getDataMan().listWordMenus(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                got.set(datas);
            }

            public void onFail(Object input, String msg) {
                got.set(msg);
            }
        });
        Wait.until(() -> got.get() != null);
        for (WordBookMenu m : (List<WordBookMenu>) got.get()) {
            if (m.getCode().equals(code)) return m;
        }
        throw new AssertionError("no list " + code);
    }

    private static WordBookMenu downloaded(String code) {
        WordBookMenu menu = menu(code);
        // The callbacks do nothing, so the wait watches the local cache instead. The list counts
        // as downloaded only once its words are cached.
        WordMenuDataMan.getDataMan().listMenuWords(code, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
            }

            public void onFail(Object input, String msg) {
            }
        });
        Wait.until(() -> WordMenuDataMan.getDataMan().isCachedMenuWords(code));
        return menu;
    }

    private WordBookDetailActivity detail(String word) {
        WordBook wb = new WordBook();
        wb.setWord(word);
        Activity host = screens.host();
        // open() starts the detail screen from host, and the Screens instance launches it from the
        // intent that was started.
        WordBookDetailActivity.open(wb, host);
        return screens.start(WordBookDetailActivity.class, next(host));
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void myWordBookListsSavedWordsByLetterAndByDayAndOpensTheTappedOne() {
        // Saved out of alphabetical order. The by-letter list sorts them under letter headers, A
        // then B.
        save("book", "n. 书");
        save("apple", "n. 苹果");
        save("able", "adj. 能够的");
        Activity host = screens.host();
        WordBookForwardHelper.toWordBookTabActivity(host);
        WordBookTabActivity tab = screens.start(WordBookTabActivity.class, next(host));

        ListView byLetter = null, byDay = null;
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            ListView list = f.getView().findViewById(R.id.xListView);
            if (f instanceof WordBookByCharacterFragment) byLetter = list;
            if (f instanceof WordBookByDayFragment) byDay = list;
        }
        assertEquals("A|able|adj. 能够的|apple|n. 苹果|B|book|n. 书", joined(byLetter));
        // All three words were saved today, so the by-day list has one date header followed by the
        // words in alphabetical order.
        assertEquals("" + TimeUtil.getDate(System.currentTimeMillis()) + "|able|adj. 能够的|apple|n. 苹果|book|n. 书",
                joined(byDay));

        tapRow(byLetter, "apple");
        assertEquals("apple", wordOf(next(tab)));
        // The second tab selects pager page 1, where the by-day list is shown.
        tab.findViewById(R.id.webTab).performClick();
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.socialpager)).getCurrentItem());
        tapRow(byDay, "book");
        assertEquals("book", wordOf(next(tab)));
    }

    @Test
    public void wordDetailsShowMeaningPhoneticsExamplesAndPlayUkAndUsAudio() {
        WordBookDetailActivity detail = detail("ability");
        assertEquals("ability", text(detail, R.id.word));
        assertEquals("英[əˈbɪləti]", text(detail, R.id.wordSpell));
        assertEquals("美[əˈbɪləti]", text(detail, R.id.wordUsSpell));
        assertEquals("n. 能力；才能;", text(detail, R.id.wordMeans));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.demoPanel).getVisibility());
        assertEquals("1. She has the ability to learn languages quickly.\n她有快速学习语言的能力。\n", text(detail, R.id.demoText));

        detail.findViewById(R.id.readBtn).performClick();
        assertEquals("正在发音", ShadowToast.getTextOfLatestToast());
        // The UK button plays the dictionary voice with type=1, and the US button plays it with
        // type=2.
        played("http://dict.youdao.com/dictvoice?audio=ability&type=1");
        detail.findViewById(R.id.readUsBtn).performClick();
        played("http://dict.youdao.com/dictvoice?audio=ability&type=2");

        detail.findViewById(R.id.dictBtn).performClick();
        Intent page = next(detail);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.youdao.com/dict?le=eng&q=ability", page.getStringExtra("url"));
    }

    @Test
    public void aWordTheDictionaryLacksShowsNoMeaningPhoneticsOrExamples() {
        // The dictionary has no entry for this word. The meaning reads "暂无", and the phonetics, US
        // audio and examples are hidden.
        WordBookDetailActivity detail = detail("zzyzx");
        assertEquals("zzyzx", text(detail, R.id.word));
        assertEquals("暂无", text(detail, R.id.wordMeans));
        assertEquals(View.GONE, detail.findViewById(R.id.wordSpell).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.readUsBtn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.demoPanel).getVisibility());
    }

    @Test
    public void theStarSavesAWordUploadsTheWordBookAndRemovesTheWord() {
        WordBookDetailActivity apple = detail("apple");
        View star = apple.findViewById(R.id.favorBtn);
        // The star shows the add drawable before the word is saved and the remove drawable after.
        assertEquals(R.drawable.rtranslate_ic_quick_query_add_pressed, backgroundRes(star));
        star.performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("apple"));
        assertEquals(R.drawable.rtranslate_ic_quick_query_del_pressed, backgroundRes(star));

        // Each new word first uploads the word book as it stood (up to 100 words).
        Wait.until(() -> "".equals(uploaded()));
        detail("book").findViewById(R.id.favorBtn).performClick();
        // Saving "book" uploads the book as it stood before, holding only apple, so the stored
        // value is "apple," with a comma after each word.
        Wait.until(() -> "apple,".equals(uploaded()));

        // A second tap on apple's star removes it, leaving only "book", so the size is 1.
        star.performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("apple"));
        assertEquals(R.drawable.rtranslate_ic_quick_query_add_pressed, backgroundRes(star));
        assertEquals(1, WordBookSQLDataMan.getDbDataManager().listWordSize());
    }

    @Test
    public void aVocabularyListOpensOnlyOnceItIsDownloaded() {
        Activity host = screens.host();
        WordBookForwardHelper.toWordBookMenuActivity(host);
        WordBookMenuActivity screen = screens.start(WordBookMenuActivity.class, next(host));
        ListView lists = screen.findViewById(R.id.topicList);
        // A hint row comes first. Each list then shows its title and a download label, which turns
        // to "已下载" once downloaded.
        assertEquals("下载一本词汇书，再点开它背单词|四级核心词汇（一）|下载|四级核心词汇（二）|下载", joined(lists));

        tapRow(lists, "四级核心词汇（一）");
        assertEquals("请先下载单词库", ShadowToast.getTextOfLatestToast());
        // Tapping a list that is not downloaded only toasts and starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        View row = find(lists, "四级核心词汇（一）");
        ((View) row.getParent()).findViewById(R.id.downloadBtn).performClick();
        // Settling lets the download finish before the toast and labels are checked.
        Screens.settle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals("下载一本词汇书，再点开它背单词|四级核心词汇（一）|已下载|四级核心词汇（二）|下载", joined(lists));
        List<WordBook> words = WordMenuDataMan.getDataMan().loadCacheMenuWords(CORE);
        assertEquals(20, words.size());
        assertEquals("abandon", words.get(0).getWord());

        tapRow(lists, "四级核心词汇（一）");
        Intent detail = next(screen);
        assertEquals(WordBookMenuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(CORE, ((WordBookMenu) detail.getSerializableExtra("menu")).getCode());
    }

    @Test
    public void listProgressCountsWordsMarkedRememberedAndResets() {
        WordBookMenu menu = downloaded(CORE);
        // The old remember screen works from the menu's word list, here set to the words not yet
        // remembered.
        menu.setWordBooks(WordMenuDataMan.getDataMan().generateUnRememberedWords(CORE));
        Activity host = screens.host();
        WordBookRememberActivityOld.open(menu, host);
        WordBookRememberActivityOld old = screens.start(WordBookRememberActivityOld.class, next(host));
        assertEquals("abandon", text(old, R.id.word));
        old.findViewById(R.id.rememberedBtn).performClick();
        // Advances the main looper 200 ms so the next word, "ability", is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("ability", text(old, R.id.word));
        // Not remembering the word reveals its meaning and leaves the count unchanged.
        old.findViewById(R.id.unRememberedBtn).performClick();
        assertEquals("n. 能力；才能", text(old, R.id.wordMeans));

        WordBookForwardHelper.toWordBookMenuDetailActivity(menu, host);
        WordBookMenuDetailActivity detail = screens.start(WordBookMenuDetailActivity.class, next(host));
        assertEquals("四级核心词汇（一）", text(detail, R.id.title));
        // One word of 20 is marked remembered. Reset, confirmed in its dialog, brings the count
        // back to 0/20.
        assertEquals("背诵了   1/20  个单词", text(detail, R.id.totalNumText));

        detail.findViewById(R.id.resetBtn).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("背诵了   0/20  个单词", text(detail, R.id.totalNumText));
    }

    @Test
    public void aListsWordsAreBrowsedByLetter() {
        // The second list, whose words begin under letter B, with benefit, budget and then C.
        WordBookMenu menu = downloaded("cet4-core-2");
        Activity host = screens.host();
        WordBookForwardHelper.toWordbookListActivity(menu, host);
        WordBookListActivity list = screens.start(WordBookListActivity.class, next(host));
        ListView words = list.findViewById(R.id.xListView);
        assertTrue(joined(words).startsWith("B|benefit|n. 利益；好处   v. 有益于|budget|n. 预算|C|campaign|n. 运动；战役|"));

        tapRow(words, "budget");
        assertEquals("budget", wordOf(next(list)));
    }

    @Test
    public void aGroupOfFifteenUnrememberedWordsIsLearnedWithFlashcards() {
        WordBookMenu menu = downloaded(CORE);
        // Marks "abandon" remembered, so the group of 15 unremembered words starts at "ability"
        // and leaves it out.
        WordMenuDataMan.getDataMan().addRememberedWords(CORE, "abandon");
        Activity host = screens.host();
        WordBookForwardHelper.toWordbookGroupActivity(menu, host);
        WordBookGroupActivity group = screens.start(WordBookGroupActivity.class, next(host));
        List<String> shown = Arrays.asList(joined(group.findViewById(R.id.xListView)).split("\\|"));
        assertEquals(30, shown.size()); // 15 words with their meanings
        assertEquals("ability", shown.get(0));
        assertFalse(shown.contains("abandon"));

        group.findViewById(R.id.startBtn).performClick();
        // Start closes the group screen and starts the flashcards with the same words, at card 1
        // of 15.
        assertTrue(group.isFinishing());
        WordBookRememberActivity cards = screens.start(WordBookRememberActivity.class, next(group));
        assertEquals("1/15", text(cards, R.id.progressText));
        // The first card plays the word's US audio (type=2).
        played("http://dict.youdao.com/dictvoice?audio=ability&type=2");
        ViewPager pager = cards.findViewById(R.id.viewpager);
        assertEquals(View.GONE, cards.findViewById(R.id.prevBtn).getVisibility());
        // The card hides the word behind blocks until "显示所有" reveals the word and its phonetics.
        find(pager, "■■■■■■■");

        find(pager, "显示所有").performClick();
        find(pager, "ability");
        find(pager, "英[əˈbɪləti]");
        cards.findViewById(R.id.nextBtn).performClick();
        assertEquals("2/15", text(cards, R.id.progressText));
        // The previous button is hidden on the first card and shown from the second.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.prevBtn).getVisibility());
    }

    @Test
    public void aListeningArticlesWordsAreListedRefreshedAndOpened() {
        Activity host = screens.host();
        // Opens the words of article "501" of type "listen".
        WordBookForwardHelper.toWordbookListenListActivity("501", "listen", host);
        ListenWordListActivity screen = screens.start(ListenWordListActivity.class, next(host));
        EListView words = screen.findViewById(R.id.xListView);
        assertEquals("climate|n. 气候；风气|community|n. 社区；团体|contribute|v. 贡献；捐献；促成|weather|n. 天气|today|adv. 今天；现在",
                joined(words));
        tapRow(words, "community");
        assertEquals("community", wordOf(next(screen)));

        Map<String, Object> article = Data.store("acticle_words").get(0);
        @SuppressWarnings("unchecked")
        List<String> listed = (List<String>) article.get("words");
        // Adds a word to the stored article, so a pull to refresh must append it to the list. The
        // finally block removes it so later tests see the seeded article.
        listed.add("adapt");
        try {
            Views.pull(words, 400);
            Screens.settle();
            Screens.layout(screen);
            assertTrue(joined(words).endsWith("|adapt|v. 适应；改编"));
            // After the reload, the loading footer text is gone.
            assertNull(Views.withText(words, "正在加载..."));
        } finally {
            listed.remove("adapt");
        }
    }
}
