/*
 * Runs the app from its launcher intent through the splash into the home screen, then checks what
 * the home's tabs, drawer, shortcuts and dialogs show or open. The splash is started with the
 * package's launch intent. The main looper is then moved on by two seconds, after which the splash
 * must be finishing and the home is built from the intent it started. Dialogs and toasts are read
 * from Robolectric's shadows, and opened screens from the intents each tap leaves behind. The one
 * test that removes a version from the server's data store puts it back in a finally block, so
 * that later tests still see it.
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
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.listen.ListenCategoryActivity;
import com.tormevex.listen.ListenFavorListActivity;
import com.tormevex.market.MarketScoresDialog;
import com.tormevex.read.ReadFavorListActivity;
import com.tormevex.read.ReadIndexListActivity;
import com.tormevex.rwordbook.WordBookTabActivity;
import com.tormevex.tiku.Exam;
import com.tormevex.tiku.ExamDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

/** The app from its start: the splash, the home screen with its two tabs and its drawer. */
public class HomeTest extends ScreenTest {

    /** The splash, started from the launcher as Android starts the app, once its requests are done. */
    private MainActivity splash() {
        // Uses the launch intent that the package manager reports for the package, so the splash
        // starts as it would from the launcher.
        Application app = RuntimeEnvironment.getApplication();
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The home screen, as the splash opens it after its two seconds. */
    private Tabhome homeFromSplash() {
        MainActivity splash = splash();
        // Moves the main looper past the splash's two-second delay, so its scheduled start of the
        // home runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash, Tabhome.class);
    }

    private static void back(Activity activity) {
        // Sends both halves of the key press, down then up, so the activity sees one complete back
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The list that shows text. */
    private static ListView listShowing(Activity screen, String text) {
        // Lays the screen out first, so that list rows exist as views when the text is searched
        // for.
        Screens.layout(screen);
        View view = find(screen.getWindow().getDecorView(), text);
        while (!(view instanceof ListView)) view = (View) view.getParent();
        return (ListView) view;
    }

    /** Taps a shortcut of the first tab (the old home's hidden shortcuts in the same layout share its ids). */
    private static void shortcut(Tabhome home, int id) {
        ((View) home.findViewById(R.id.headTab).getParent().getParent()).findViewById(id).performClick();
    }

    @Test
    public void theSplashLoadsTheExamMenusAndOpensTheHome() {
        MainActivity splash = splash();
        // The menus have come; the splash shows for its two seconds first.
        assertEquals(4, com.tormevex.tiku.TiKuDataMan.getDataMan().loadExamMenuByCategory("all").size());
        // peek leaves any started intent in place; null means nothing has been started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Tabhome home = next(splash, Tabhome.class);
        // The first tab's header shows the CET-4 exam types.
        assertEquals("模拟题|真题", String.join("|", texts(home.findViewById(R.id.headTab))));
        // The days to the coming gaokao, also once the dates the app lists are past.
        assertTrue(((TextView) home.findViewById(R.id.dayText)).getText().toString().matches("\\d{1,3}天"));
    }

    @Test
    public void withNoNetworkTheSplashAsksToCheckItAndStays() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the device with no active network at all.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity splash = splash();
        // The missing network is reported as soon as the splash starts.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the delay, a tap on the splash only shows a loading notice: the splash neither
        // finishes nor starts the home.
        click(splash, R.id.container);
        assertEquals("正在加载数据，请稍等", ShadowToast.getTextOfLatestToast());
        assertTrue(!splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theHomeSwitchesTabsClosesItsDrawerOnBackAndLeavesOnTheSecondBack() {
        Tabhome home = homeFromSplash();
        ViewPager pager = home.findViewById(R.id.tabhomepager);
        // The second tab moves the pager to page 1 and gives its label the main colour, while the
        // other label takes the disabled colour.
        click(home, R.id.index_tab2);
        assertEquals(1, pager.getCurrentItem());
        int on = home.getResources().getColor(R.color.main_color), off = home.getResources().getColor(R.color.main_color_disabled);
        assertEquals(on, ((TextView) home.findViewById(R.id.index_tab2_text)).getCurrentTextColor());
        assertEquals(off, ((TextView) home.findViewById(R.id.index_tab1_text)).getCurrentTextColor());
        click(home, R.id.index_tab1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(on, ((TextView) home.findViewById(R.id.index_tab1_text)).getCurrentTextColor());

        // Back first closes the open drawer, then asks for a second press to leave.
        click(home, R.id.woBtn);
        back(home);
        assertNull(ShadowToast.getTextOfLatestToast());
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        // The third press is the second one since the notice, and it finishes the home.
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theDrawerOpensTheWordBookReadingAndListeningFavourites() {
        Tabhome home = homeFromSplash();
        // Each drawer button starts its own screen from the home.
        click(home, R.id.wordBtn);
        assertEquals(WordBookTabActivity.class.getName(), startedClass(home));
        click(home, R.id.readBtn);
        assertEquals(ReadFavorListActivity.class.getName(), startedClass(home));
        click(home, R.id.listenBtn);
        assertEquals(ListenFavorListActivity.class.getName(), startedClass(home));
    }

    @Test
    public void theLevelsPapersOfAnExamTypeAreListedAndOpened() {
        Tabhome home = homeFromSplash();
        ((View) find(home.findViewById(R.id.headTab), "真题").getParent()).performClick();
        Screens.settle();
        // The first tab's inner pager moves to page 1, the real papers.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        ListView real = listShowing(home, "2022年12月大学英语四级真题");
        // Each paper row gives two texts, its title and a line with its year, full score and
        // minutes, and the newest paper comes first.
        assertEquals("2023年6月大学英语四级真题|2023年 · 满分710 · 125分钟|2022年12月大学英语四级真题|2022年 · 满分710 · 125分钟",
                String.join("|", texts(real)));
        tapRow(real, "2022年12月大学英语四级真题");
        Intent paper = Screens.next(home);
        assertEquals(ExamDetailActivity.class.getName(), paper.getComponent().getClassName());
        // The paper travels as a serialized Exam; 1005 is the id of the tapped paper.
        assertEquals(Integer.valueOf(1005), ((Exam) paper.getSerializableExtra("exam")).getId());

        // One type name serves every level: the home shows the types and papers of the saved level only.
        CetDataMan.getDataMan().setCet6Level();
        // The level is saved before the home opens again, so the new home reads the CET-6 level.
        ForwardHelper.toMain(home);
        Tabhome cet6 = next(home, Tabhome.class);
        // The CET-6 level has a single exam type, so only one header label shows.
        assertEquals("模拟题", String.join("|", texts(cet6.findViewById(R.id.headTab))));
        List<String> papers = texts(listShowing(cet6, "大学英语六级模拟试卷（二）"));
        // A CET-6 list must hold none of the CET-4 papers with the same naming.
        assertTrue(!papers.contains("大学英语四级模拟试卷（二）"));
    }

    @Test
    public void theHomesPapersComeBackWhenTheScreenIsRebuilt() {
        MainActivity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Built with a controller so the home can be recreated; the splash's started intent gives
        // it the same extras as the real start.
        ActivityController<Tabhome> home = Robolectric.buildActivity(Tabhome.class, Screens.next(splash)).setup();
        listShowing(home.get(), "大学英语四级模拟试卷（二）");
        // Rebuilds the home and its fragments from saved state.
        home.recreate();
        Screens.settle();
        // The rebuilt list still holds the first mock paper next to the second.
        assertTrue(texts(listShowing(home.get(), "大学英语四级模拟试卷（二）")).contains("大学英语四级模拟试卷（一）"));
        home.pause().stop().destroy();
    }

    @Test
    public void theShortcutsOpenTheLevelsListeningWordListsDailyReadingAndGaokaoCategories() {
        Tabhome home = homeFromSplash();
        shortcut(home, R.id.btn1);
        Intent albums = Screens.next(home);
        assertEquals(ListenCategoryActivity.class.getName(), albums.getComponent().getClassName());
        // The first shortcut opens the listening albums named after the level.
        assertEquals("四级", albums.getStringExtra("name"));
        shortcut(home, R.id.btn2);
        assertEquals(com.tormevex.rwordbook.WordBookMenuActivity.class.getName(), startedClass(home));
        shortcut(home, R.id.btn3);
        assertEquals(ReadIndexListActivity.class.getName(), startedClass(home));

        shortcut(home, R.id.btn4);
        GaokaoCategoryActivity categories = next(home, GaokaoCategoryActivity.class);
        ListView list = categories.findViewById(R.id.xListView);
        // Six rows: two head rows, each followed by two items.
        Wait.until(() -> rows(list) == 6);
        Screens.layout(categories);
        // Each category's items under a head row of its name; a head row opens nothing.
        assertEquals("听力|高考听力真题|口语跟读|阅读|阅读理解|英美文化", String.join("|", texts(list)).replace("下拉刷新|", ""));
        row(list, "阅读").performClick();
        // get removes the next started intent and returns it; null means the head row started
        // nothing.
        assertNull(shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedOnTheFirstVisitAndDownloaded() {
        File apk = new File("/sdcard/update/英语四六级.apk");
        // Deleted first, so that finding the file afterwards proves this download wrote it.
        apk.delete();
        Tabhome home = homeFromSplash();
        // The update offer is the latest dialog once the home has come up.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：英语四六级 2", shadowOf(offer).getTitle().toString());
        assertEquals("新增听力专辑；修复已知问题", shadowOf(offer).getMessage().toString());
        // Confirming downloads the apk, and the install intent started on the application context
        // arrives only after that, so the test waits for it.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The intent's data is the apk's file URI, with the file name percent-encoded as UTF-8.
        assertEquals("file:///sdcard/update/%E8%8B%B1%E8%AF%AD%E5%9B%9B%E5%85%AD%E7%BA%A7.apk", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(apk.isFile());

        // The drawer's check offers it again.
        click(home, R.id.appUpdateBtn);
        // A new dialog, not the first offer, is the one now showing.
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theUpdateCheckSaysTheAppIsCurrentWhenNoNewerVersionIsOffered() {
        List<Map<String, Object>> versions = Data.store("app_updates");
        // Removes the last version entry from the server's list, so that no newer version is
        // offered.
        Map<String, Object> newer = versions.remove(versions.size() - 1);
        try {
            Tabhome home = homeFromSplash();
            // No offer dialog comes up on the home.
            assertNull(ShadowDialog.getLatestDialog());
            click(home, R.id.appUpdateBtn);
            assertEquals("已经是最新版了", ShadowToast.getTextOfLatestToast());
        } finally {
            // Put back even when an assertion fails, so other tests still get the offer.
            versions.add(newer);
        }
    }

    @Test
    public void theAppIsRatedFromTheDrawerOrFromThePromptOnceTheUpdateWasOfferedToday() {
        Tabhome home = homeFromSplash();
        click(home, R.id.marketBtn);
        Intent store = Screens.next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app by its package.
        assertEquals("market://details?id=com.galriro.xnodu", store.getDataString());

        // Today's update offer was made on the first visit: the next one asks for a rating instead.
        assertTrue(AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday());
        // A second home from the splash on the same day.
        Tabhome again = homeFromSplash();
        MarketScoresDialog prompt = (MarketScoresDialog) ShadowDialog.getLatestDialog();
        // The like button opens the same store link and closes the prompt.
        prompt.findViewById(com.tormevex.eappbase.R.id.likeBtn).performClick();
        assertEquals("market://details?id=com.galriro.xnodu", Screens.next(again).getDataString());
        assertTrue(!prompt.isShowing());

        // Answered once, the prompt is not shown again.
        homeFromSplash();
        // The latest dialog is still the old prompt, so the third home opened no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }
}
