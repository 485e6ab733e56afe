/*
 * Covers the screens around the home: gaokao categories and their articles, the daily reading
 * list, the study and "me" pages, the app settings, the word lists and the word search. The study
 * and "me" fragments are hosted in a bare FragmentActivity, and each host's controller is kept in
 * hosts and destroyed after the test. Screens opened by a tap are taken from the intent that the
 * tapped screen leaves behind, after a wait wherever the app fetches a record before it starts
 * them. Tests that remove entries from the server's data store put them back at the same place in
 * a finally block, so later tests see that data unchanged.
 */
package com.galriro.xnodu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.baike.FavoriteBaikeActivity;
import com.tormevex.base.WebBrowserActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDownloadListActivity;
import com.tormevex.listen.ListenFavorListActivity;
import com.tormevex.listen.ListenerPowerBrowser;
import com.tormevex.quanzi.QuanziIndexActivity;
import com.tormevex.read.HistoryReadIndexListActivity;
import com.tormevex.read.ReadBrowserActivity;
import com.tormevex.read.ReadDataMan;
import com.tormevex.readfollow.FollowReadBrowserActivity;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookActivity;
import com.tormevex.rwordbook.WordBookMenu;
import com.tormevex.rwordbook.WordBookMenuDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.rwordbook.WordMenuDataMan;
import com.tormevex.settings.FeedToMeActivity;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.index.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class ShellTest extends ScreenTest {
    /**
     * Controllers of the bare host activities made during a test; closeHosts takes down each one
     * afterwards.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<>();

    @Before
    public void setUp() {
        // Every audio source gets a 500 ms duration and no preparation delay, so players start
        // without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Each test starts with no saved word books and without the word "climate", which the
        // search and "me" tests save.
        TranslateDataMan.getDataMan().deleteAllWordBooks();
        WordBookSQLDataMan.getDbDataManager().deleteWordBook("climate");
    }

    @After
    public void closeHosts() {
        // Pause, stop and destroy, in the order of a finishing activity's lifecycle.
        for (ActivityController<?> c : hosts) c.pause().stop().destroy();
    }

    // --- helpers -------------------------------------------------------------------------------

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // --- tests ---------------------------------------------------------------------------------

    /** A gaokao category's articles, as a tap on it in the categories screen opens them, once they have come. */
    private ListView category(String title) {
        Activity host = host();
        // Opens the categories screen from a blank host activity.
        ForwardHelper.toGaokaoCategoryActivity(host);
        GaokaoCategoryActivity categories = next(host, GaokaoCategoryActivity.class);
        ListView list = categories.findViewById(R.id.xListView);
        // Six rows: two head rows, each with its items.
        Wait.until(() -> rows(list) == 6);
        row(list, title).performClick();
        SimpleCategoryActicleActivity screen = next(categories, SimpleCategoryActicleActivity.class);
        // The articles screen takes the category's name as its title.
        assertEquals(title, text(screen, R.id.titleText));
        ListView articles = screen.findViewById(R.id.xListView);
        // Each category used here lists three articles.
        Wait.until(() -> rows(articles) == 3);
        return articles;
    }

    /** The screen that a tap on the row showing title opens, once the app has fetched its record. */
    private static Intent opened(ListView list, String title) {
        // The list's context is the screen that holds it, so that is where the started intent is
        // looked for.
        Activity screen = (Activity) list.getContext();
        tapRow(list, title);
        // peek leaves the intent in place for Screens.next to take.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return Screens.next(screen);
    }

    @Test
    public void aGaokaoCategorysArticlesOpenTheScreenOfTheirKind() {
        // A listening article starts the listening player, with the article passed as a serialized
        // ListenActicle.
        Intent player = opened(category("高考听力真题"), "Music in the Family");
        assertEquals(ListenerPowerBrowser.class.getName(), player.getComponent().getClassName());
        assertEquals("Music in the Family", ((ListenActicle) player.getSerializableExtra("la")).getTitle());

        ListView speaking = category("口语跟读");
        // The follow-read screen is started for real, and it must load and show the article's
        // sentences.
        FollowReadBrowserActivity sentences = start(FollowReadBrowserActivity.class, opened(speaking, "A Trip to the Coast"));
        Wait.until(() -> testsupport.Views.withText(sentences.getWindow().getDecorView(), "We walked along the beach until sunset.") != null);
        // Another article of the same category opens the Baike detail screen with its title.
        Intent article = opened(speaking, "The Great Wall in Winter");
        assertEquals(BaikeDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("The Great Wall in Winter", article.getStringExtra("title"));

        // A video gets the row with its picture and opens the video's page; a reading article the reader.
        ListView culture = category("英美文化");
        // The video's row is the layout with a picture view.
        assertTrue(row(culture, "The Power of Believing You Can Improve").findViewById(R.id.mainimage) != null);
        assertEquals(VideoDetailActivity.class.getName(), opened(culture, "The Power of Believing You Can Improve").getComponent().getClassName());
        Intent reader = opened(culture, "Cities on Bicycles");
        assertEquals(ReadBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Cities on Bicycles", reader.getStringExtra("title"));
    }

    @Test
    public void aGaokaoCategoryWithTwoArticlesListsBoth() {
        List<Map<String, Object>> articles = Data.store("gaokao_acticles");
        // Takes the culture article out of the shared store, keeping its index so that it can go
        // back in the same place.
        Map<String, Object> third = articles.stream().filter(a -> "Cities on Bicycles".equals(a.get("title"))).findFirst().get();
        int at = articles.indexOf(third);
        articles.remove(at);
        try {
            Activity host = host();
            // Opens the culture category directly, by its code and title.
            ForwardHelper.toSimpleCategoryActicleActivity(host, "gk-culture", "英美文化");
            ListView list = next(host, SimpleCategoryActicleActivity.class).findViewById(R.id.xListView);
            // Settles all pending work before counting, because the count itself is what is
            // checked here.
            Screens.settle();
            // Two rows, not three: the list follows the number of stored articles.
            assertEquals(2, rows(list));
            row(list, "How to Remember New Words");
        } finally {
            // Back at its old index, so later tests see the list as before.
            articles.add(at, third);
        }
    }

    @Test
    public void theDailyReadingListOpensTheTappedArticleAndThePastDays() {
        Activity host = host();
        ForwardHelper.toReadIndexListActivity(host, "");
        CetReadIndexListActivity today = next(host, CetReadIndexListActivity.class);
        assertEquals("每日阅读", text(today, R.id.bannerTitle));
        ListView list = today.findViewById(R.id.xListView);
        // Today's list has two articles.
        Wait.until(() -> rows(list) == 2);
        Intent reader = opened(list, "Why We Sleep");
        assertEquals(ReadBrowserActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Why We Sleep", reader.getStringExtra("title"));
        // The history button opens the list of past days.
        today.findViewById(R.id.historyBtn).performClick();
        assertEquals(HistoryReadIndexListActivity.class.getName(), Screens.next(today).getComponent().getClassName());
    }

    @Test
    public void theStudyPageReadsBackWordsLearnedBeforeAndClearsTheReadingHistory() throws Exception {
        // A word remembered with the word lists, then a new start of the app.
        WordMenuDataMan.getDataMan().addRememberedWords("cet4-core-1", "harvest");
        // Clears the static field that holds the CetDataMan singleton, so the next getDataMan
        // builds a new one, which must read the remembered word back from storage as after a
        // restart.
        Field single = CetDataMan.class.getDeclaredField("dataMan");
        single.setAccessible(true);
        single.set(null, null);
        // An article read, the only one (other tests' reads are held in memory).
        ReadDataMan.getReadDataMan().removeAllHistory();
        Activity host = host();
        // Opening the article fetches it before the reader starts; the 200 ms idle gives the
        // reader time to load and record the read.
        ReadBrowserActivity.open(2001L, host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        start(ReadBrowserActivity.class, Screens.next(host));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(c);
        // commitNow adds the study page at once, so its views exist on the next line.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CetPlanFragment()).commitNow();
        FragmentActivity page = c.get();
        // The daily line comes from a request, so the test waits for it.
        Wait.until(() -> "The secret of getting ahead is getting started.".equals(text(page, R.id.dailyLineText)));
        assertEquals("1 个", text(page, R.id.lookUpText));
        // The stats map is read under the key "6" and must count at least one.
        assertTrue((Integer) CetDataMan.getDataMan().listRecentWordStats().get("6") >= 1);

        // The history section shows, holding the single article read above.
        assertEquals(View.VISIBLE, page.findViewById(R.id.historyLabel).getVisibility());
        ListView history = page.findViewById(R.id.xListView);
        assertEquals(1, rows(history));
        row(history, "The Power of Habit");
        // Clearing hides the section and empties both the list and the stored history.
        page.findViewById(R.id.deleteHistoryBtn).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.historyLabel).getVisibility());
        assertEquals(0, rows(history));
        assertTrue(ReadDataMan.getReadDataMan().listHistorys().isEmpty());
    }

    /** The "me" page, in an activity as the code can host it (no screen of the app adds it). */
    private ActivityController<FragmentActivity> mePage() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(c);
        // commitNow adds the fragment at once, so its views can be clicked straight away; the
        // controller is kept for closeHosts.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingListFragment()).commitNow();
        return c;
    }

    @Test
    public void theMePageShowsWhoIsSignedInAndTheWordBookAndOpensItsPages() {
        ActivityController<FragmentActivity> c = mePage();
        FragmentActivity me = c.get();
        // Signed out, the user button leads to the login screen.
        assertEquals("你还未登录呢", text(me, R.id.settings_nickname_label));
        click(me, R.id.woSettingBtn);
        assertEquals(LoginActivity.class.getName(), startedClass(me));

        // Back on the page after signing in and saving a word.
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        WordBook word = new WordBook();
        word.setWord("climate");
        WordBookSQLDataMan.getDbDataManager().saveWordbook(word);
        // Pause and resume, so that the page reads the signed-in user and the word count again.
        c.pause().resume();
        assertEquals("Lily", text(me, R.id.settings_nickname_label));
        // The count comes from the database rather than a fixed number, because the label must
        // match however many words are saved.
        assertEquals("单词本(" + WordBookSQLDataMan.getDbDataManager().listWordSize() + ")", text(me, R.id.wordbookText));
        click(me, R.id.woSettingBtn);
        // Signed in, the same button opens QuanziIndexActivity instead.
        assertEquals(QuanziIndexActivity.class.getName(), startedClass(me));

        click(me, R.id.favorDownloadBtn);
        assertEquals(ListenFavorListActivity.class.getName(), startedClass(me));
        click(me, R.id.downloadBtn);
        assertEquals(ListenDownloadListActivity.class.getName(), startedClass(me));
        click(me, R.id.favorBaikeBtn);
        assertEquals(FavoriteBaikeActivity.class.getName(), startedClass(me));
        click(me, R.id.wordbookBtn);
        assertEquals(WordBookActivity.class.getName(), startedClass(me));
        click(me, R.id.feedBtn);
        assertEquals(FeedToMeActivity.class.getName(), startedClass(me));
        click(me, R.id.marketBtn);
        // The rating button opens the store link for the app's package.
        assertEquals("market://details?id=com.galriro.xnodu", Screens.next(me).getDataString());
    }

    /** The app settings, as the "me" page opens them. */
    private SettingActivity settings() {
        FragmentActivity me = mePage().get();
        // The settings item of the "me" page starts the settings screen.
        click(me, R.id.settingItemBtn);
        return next(me, SettingActivity.class);
    }

    @Test
    public void theAppSettingsSwitchClearTheCacheOfferTheNewVersionAndLogOut() throws Exception {
        // A signed-in user, so that the log-out step at the end has a user to clear.
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        File apk = new File("/sdcard/update/塔塔英语.apk");
        // Deleted first, so the file found later was written by this download.
        apk.delete();
        SettingActivity screen = settings();

        // A newer version than this one: its label, and the offer to upgrade, which downloads it.
        assertEquals("发现新版本1.1", text(screen, R.id.updateInfo));
        // The settings screen brings up the offer dialog by itself.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新增听力专辑；修复已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The install intent points at the apk, with its name percent-encoded.
        assertEquals("file:///sdcard/update/%E5%A1%94%E5%A1%94%E8%8B%B1%E8%AF%AD.apk", Screens.next(screen).getDataString());
        assertTrue(apk.isFile());

        // Playing on after leaving the app needs playing on after the player closes, and stops with it.
        ToggleButton close = screen.findViewById(R.id.togg2), background = screen.findViewById(R.id.togg3);
        // With close-play off, turning background play on also turns close-play on, and both are
        // saved.
        close.setChecked(false);
        background.performClick();
        // Each pref is read with the default opposite to the expected value, so a true result
        // proves the value was stored.
        assertTrue(close.isChecked() && SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, false));
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, false));
        close.performClick();
        // Turning close-play off turns background play off too; reading with the default true
        // proves that false was stored.
        assertTrue(!background.isChecked() && !SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, true));

        File download = new File(FileDownload.BASE_PATH, "x.mp3");
        // The file is made in the download folder first, so the clear can be seen to remove it.
        download.getParentFile().mkdirs();
        download.createNewFile();
        click(screen, R.id.clearCacheBtn);
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        assertTrue(!download.exists());

        // Logging out clears the user and finishes the settings screen.
        click(screen, R.id.exitBtn);
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSettingsSayTheAppIsCurrentWhenNoNewerVersionIsOffered() {
        List<Map<String, Object>> versions = Data.store("app_updates");
        // Removes the last version entry, so that no version is newer than the app.
        Map<String, Object> newer = versions.remove(versions.size() - 1);
        try {
            SettingActivity screen = settings();
            assertEquals("已是最新版本", text(screen, R.id.updateInfo));
            // The update button then offers no dialog.
            click(screen, R.id.updateAppBtn);
            assertNull(ShadowDialog.getLatestDialog());
            // The log-out button is hidden.
            assertEquals(View.GONE, screen.findViewById(R.id.exitBtn).getVisibility());
        } finally {
            versions.add(newer);
        }
    }

    @Test
    public void theWordListsOfTheLevelOpenOnceDownloaded() {
        // Started directly with an explicit intent built on a blank host.
        WordBookMenuActivity screen = start(WordBookMenuActivity.class, new Intent(host(), WordBookMenuActivity.class));
        ListView lists = screen.findViewById(R.id.topicList);
        // The level has two word lists.
        Wait.until(() -> ScreenTest.rows(lists) == 2);
        Screens.layout(screen);
        tapRow(lists, "四级核心词汇（二）");
        // A list not yet downloaded does not open, and asks for the download first.
        assertEquals("请先下载单词库", ShadowToast.getTextOfLatestToast());

        ((View) find(lists, "四级核心词汇（二）").getParent()).findViewById(com.tormevex.rtranslate.R.id.downloadBtn).performClick();
        // The row's download button fetches the list, and settling lets that finish.
        Screens.settle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        tapRow(lists, "四级核心词汇（二）");
        Intent detail = Screens.next(screen);
        assertEquals(WordBookMenuDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the tapped list as a serialized WordBookMenu that carries its
        // code.
        assertEquals("cet4-core-2", ((WordBookMenu) detail.getSerializableExtra("menu")).getCode());
    }

    @Test
    public void wordSearchSuggestsLooksUpSavesAndRemembersWords() {
        Tabhome home = home();
        // The home's search box opens the search screen.
        click(home, R.id.queryEdit);
        TranslateActivity screen = next(home, TranslateActivity.class);
        ListView list = screen.findViewById(R.id.historyQueryList);
        screen.findViewById(R.id.queryBtn).performClick();
        // Searching with an empty box only asks for a word.
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.queryEdit, "wo");
        Screens.layout(screen);
        // A prefix fills the list with a heading and the matching words, each followed by four
        // spaces and its meanings.
        assertEquals("智能推荐|woman    n. 女人；妇女|word    n. 单词；话语；消息|work    v. 工作；运转; n. 工作；作品|world    n. 世界；领域",
                String.join("|", texts(list)));

        type(screen, R.id.queryEdit, "climate");
        screen.findViewById(R.id.queryBtn).performClick();
        Screens.settle();
        // The result panel shows the word, its meanings, its pronunciation and an example panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contentContainer).getVisibility());
        assertEquals("climate", text(screen, R.id.word));
        assertEquals("n. 气候；风气;", text(screen, R.id.wordMeans));
        assertEquals("英[ˈklaɪmət]", text(screen, R.id.wordSpell));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.demoPanel).getVisibility());

        screen.findViewById(R.id.favorBtn).performClick();
        // The favourite button saves the word to the word book database.
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("climate"));
        screen.findViewById(R.id.moreBtn).performClick();
        Intent page = Screens.next(screen);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The more button opens the web browser on a dictionary page for the word.
        assertEquals("http://m.youdao.com/dict?le=eng&q=climate", page.getStringExtra("url"));

        // Emptying the box shows the words searched before; a tap searches again.
        screen.findViewById(R.id.deleteBtn).performClick();
        Screens.layout(screen);
        // The history heading, its clear action, and the searched word with its meanings and a
        // trailing newline.
        assertEquals("历史搜索|清空|climate    n. 气候；风气;\n", String.join("|", texts(list)));
        tapRow(list, "climate    n. 气候；风气;\n");
        // Tapping the history row puts the word back in the box.
        assertEquals("climate", text(screen, R.id.queryEdit));
        find(list, "清空").performClick();
        // The clear action removes the word from the list.
        assertNull(testsupport.Views.withText(list, "climate"));
    }
}
