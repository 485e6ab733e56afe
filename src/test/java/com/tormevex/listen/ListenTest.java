/*
 * End-to-end tests of the listening screens under Robolectric, with results read back from the
 * server's record stores in Data. freshApp prepares each test: it makes every decoded audio file
 * report DURATION and empties the data manager's static lists and downloaded files. closeAll ends
 * each test by tearing down every hosted activity and service and deleting history. Most tests
 * reach the player through play(): album() opens the track list, a row tap yields the player
 * Intent, start() builds the player, and runService() creates the service the app asked for, since
 * Robolectric never runs a started service by itself. Helpers such as shown(), tapRow() and
 * started() poll with Wait.until, because rows and next screens appear only after server replies.
 */
package com.tormevex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.settle;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.history.TTSQLDataMan;
import com.tormevex.listen.question.QuestionDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Views;
import testsupport.Wait;

public class ListenTest extends ScreenTest {
    /**
     * In milliseconds; position checks compare against it, e.g. half of it is 47 500 ms.
     */
    private static final int DURATION = 95000;
    /**
     * Title of the album with id 11; the track list and the full album screen must show it.
     */
    private static final String ALBUM = "四级听力真题精选";

    @Before
    public void freshApp() throws Exception {
        // The device decodes every audio file the app plays as 95 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // A new process: the favourite and download lists load again from the (emptied) settings.
        for (String name : new String[]{"favorListens", "downloadListens", "totalHistoryListens"}) {
            // These lists are static and outlive a single test in the same JVM; setAccessible lets
            // reflection reach them whatever their declared access.
            Field f = ListenDataMan.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
        // Nulling the static listenDataMan field drops the instance held over from an earlier
        // test.
        Field dm = ListenDataMan.class.getDeclaredField("listenDataMan");
        dm.setAccessible(true);
        dm.set(null, null);
        // Deleting the listen files makes the download test's isExistFile checks start from false.
        FileDownload.removeLisstenFiles();
    }

    @After
    public void closeAll() {
        // Each host made by hold() goes through pause, stop and destroy, so none of their
        // fragments outlive the test.
        for (ActivityController<FragmentActivity> host : held) host.pause().stop().destroy();
        held.clear();
        // The sleep-timer test removes the service it destroyed itself, so no service is destroyed
        // twice here.
        for (ServiceController<ListenService> s : services) s.destroy();
        services.clear();
        // History is cleared after every test so none of it carries into the next.
        TTSQLDataMan.getDbDataManager().deleteHistoryAll();
    }

    /**
     * The service runService() built last; static because runService() is static, and the
     * sleep-timer test reads its stopped-by-self flag.
     */
    private static ServiceController<ListenService> service;
    /**
     * Every service built, in order, because one play-through can start several (each track change
     * starts it again) and closeAll must destroy each.
     */
    private static final List<ServiceController<ListenService>> services = new ArrayList<>();
    private final List<ActivityController<FragmentActivity>> held = new ArrayList<>();

    /** Runs the player service the app started last, as Android would. */
    private static void runService() {
        // getNextStartedService consumes the oldest start request, so each call handles exactly
        // one Intent; the assertion catches a click that started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        // startCommand(0, 1) delivers the Intent with flags 0 and start id 1.
        service = Robolectric.buildService(ListenService.class, intent).create().startCommand(0, 1);
        services.add(service);
        settle();
    }

    private static boolean playing(String source) {
        // isPlaying alone would also hold for the previous track, so the shadow player's data
        // source must match too; DataSource.toDataSource puts the string in the form the shadow
        // records.
        return ListenMgr.isPlaying() && DataSource.toDataSource(source).equals(shadowOf(ListenMgr.mp).getDataSource());
    }

    private static boolean playing(long id) {
        // Tracks are served under the listen path by id, e.g. 501 gives 501.mp3 there.
        return playing("http://files.example/listen/" + id + ".mp3");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // The player's list and settings buttons open their panels as popup windows, so the latest
        // one is the panel just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the list shows text (its rows arrive from the server), then taps that row. */
    private static void tapRow(ListView list, String text) {
        // Rows come from the server later, so tapping before they exist would miss.
        shown(list, text);
        Screens.tapRow(list, text);
    }

    private static void shown(View root, String text) {
        Wait.until(() -> {
            // Each poll lays out the whole window again before searching it for the text.
            Screens.layout(root.getRootView());
            return Views.withText(root, text) != null;
        });
    }

    /** The screen from started next, once the app has fetched what it needs to start it. */
    private static Intent started(Activity from) {
        // peekNextStartedActivity leaves the Intent queued, so Screens.next can still take it
        // afterwards.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.next(from);
    }

    private static long shownId(Intent player) {
        // Fails at once if the tap opened some screen other than the player.
        assertEquals(ListenerPowerBrowser.class.getName(), player.getComponent().getClassName());
        // The player gets the article as a serializable extra under "la"; its id names the track.
        return ((ListenActicle) player.getSerializableExtra("la")).getId();
    }

    /** A screen part that no screen of the app holds, put on a plain screen. */
    private FragmentActivity hold(Fragment fragment) {
        // setup() runs create, start and resume, so the fragment is added to a live screen.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        held.add(controller);
        FragmentActivity host = controller.get();
        // commitNow adds the fragment synchronously, so its views exist once hold returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        Screens.layout(host);
        return host;
    }

    /** The album's track list, as the album list opens it. */
    private ListenFileListActivity album() {
        Activity host = host();
        // 11 is the album id; managesListeningFavourites later reads the same album's cache with
        // "11".
        ListenForwardHelper.toListenListFileActivity(host, 11L, ALBUM, null);
        return next(host, ListenFileListActivity.class);
    }

    /** The player of a track tapped in the album's list, playing. */
    private ListenerPowerBrowser play(String title) {
        ListenFileListActivity album = album();
        tapRow((ListView) album.findViewById(R.id.xListView), title);
        // start() builds the player from the Intent that started() waited for.
        ListenerPowerBrowser player = start(ListenerPowerBrowser.class, started(album));
        // The player asks for the service, and running it here is what lets callers assert
        // playing() right after.
        runService();
        return player;
    }

    /** The player's settings dialog (its 更多 button). */
    private static View settings(ListenerPowerBrowser player) {
        // mBtn opens the settings panel as a popup, which popup() then returns.
        click(player, R.id.mBtn);
        return popup();
    }

    @Test
    public void playsAnArticleWithItsTranscriptAndSteps() {
        ListenerPowerBrowser player = play("Climate and Community");
        find(player.getWindow().getDecorView(), "Climate and Community");
        // The transcript goes into the WebView as HTML data, not a URL, so the check reads the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf((android.webkit.WebView) player.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("The climate is changing faster than before."));
        assertTrue(playing(501));

        // playBtn toggles: the first tap pauses, the second resumes.
        click(player, R.id.playBtn);
        assertFalse(ListenMgr.isPlaying());
        click(player, R.id.playBtn);
        assertTrue(ListenMgr.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.playSeekBar);
        // Calls the seek bar's listener directly with fromUser true, as a drag would; the position
        // check below then only needs at least 47 500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        settle();
        assertTrue(ListenMgr.getPlayPosition() >= DURATION / 2);

        click(player, R.id.playNextBtn);
        settle();
        // Changing track starts the service again, so every switch needs its own runService().
        runService();
        assertTrue(playing(502));
        assertEquals("Music in the Family", ((android.widget.TextView) player.findViewById(R.id.titleText)).getText().toString());
        click(player, R.id.playPrevBtn);
        settle();
        runService();
        // Prev brings back 501, so next and prev step through the album in order.
        assertTrue(playing(501));
    }

    @Test
    public void playModesAndTranscriptLines() {
        ListenerPowerBrowser player = play("Climate and Community");
        // Each tap moves to the next mode, named by its toast: shuffle, then single repeat, then
        // list loop.
        click(player, R.id.playModelBtn);
        waitToast("切换到随机播放模式");
        click(player, R.id.playModelBtn);
        waitToast("切换到单曲循环模式");
        // In single repeat, next keeps the same article, so the title does not change.
        click(player, R.id.playNextBtn);
        settle();
        runService();
        assertEquals("Climate and Community", text(player, R.id.titleText));
        click(player, R.id.playModelBtn);
        waitToast("切换到列表循环模式");

        // The page's script registers each line's start and plays from a tapped line.
        WebView web = player.findViewById(R.id.webview);
        // The JavaScript bridge registered under "readBrowserApi" is taken from the shadow and
        // called directly in place of the page's script.
        ListenerPowerBrowser.ReadBrowserApi page = (ListenerPowerBrowser.ReadBrowserApi) shadowOf(web).getJavascriptInterface("readBrowserApi");
        // Times are hh:mm:ss, so l3's 00:00:12 becomes the 12 000 ms asserted below.
        page.addLine("l1", "00:00:00");
        page.addLine("l2", "00:00:05");
        page.addLine("l3", "00:00:12");
        page.addLine("l4", "00:00:20");
        click(player, R.id.playBtn);
        page.play("l3", "00:00:12");
        settle();
        assertEquals(12000, ListenMgr.getPlayPosition());
        click(player, R.id.playBtn);
        // Posting "refresh_seekbar" makes the player mark the current line in the page: at 12 000
        // ms that is l3, since l4 starts only at 20 s.
        EventBus.getDefault().post("refresh_seekbar");
        assertEquals("javascript:window.playController.selectLine('l3');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void picksAnotherTrackFromTheAlbum() {
        ListenerPowerBrowser player = play("Climate and Community");
        click(player, R.id.listBtn);
        // The list button's popup holds the album's tracks, and picking one plays it.
        tapRow((ListView) popup().findViewById(R.id.listView), "Music in the Family");
        settle();
        runService();
        assertTrue(playing(502));

        click(player, R.id.listBtn);
        // The popup's own listBtn opens the full album screen.
        popup().findViewById(R.id.listBtn).performClick();
        ListenFileListActivity all = next(player, ListenFileListActivity.class);
        assertEquals(ALBUM, text(all, R.id.titleText));
        shown(all.findViewById(R.id.xListView), "Short Dialogue 1");
    }

    @Test
    public void favouritesAnArticle() {
        // Another test may have left a list on the server; this one's uploads write it again.
        Data.store("ukeep").removeIf(rec -> "listen_favor".equals(rec.get("type")));
        ListenerPowerBrowser player = play("Climate and Community");
        settings(player).findViewById(R.id.favorBtn).performClick();
        waitToast("已收藏");
        assertEquals("已收藏", ((TextView) popup().findViewById(R.id.favorText)).getText().toString());
        // The server keeps a comma-terminated id list, so the single favourite 501 reads "501,",
        // and removing it leaves the empty string.
        Wait.until(() -> "501,".equals(kept("listen_favor")));
        popup().findViewById(R.id.favorBtn).performClick();
        waitToast("已取消收藏");
        Wait.until(() -> "".equals(kept("listen_favor")));
    }

    /** The ids the server keeps for the user under type (favourites or downloads). */
    private static Object kept(String type) {
        // Iterates a copy, so the store can change during the loop without a
        // ConcurrentModificationException.
        for (Map<String, Object> rec : new ArrayList<>(Data.store("ukeep"))) {
            // The first matching record wins; null when that type was never uploaded.
            if (type.equals(rec.get("type"))) return rec.get("values");
        }
        return null;
    }

    @Test
    public void downloadsAudioAndManagesMyDownloads() {
        ListenerPowerBrowser player = play("Climate and Community");
        String mp3 = "http://files.example/listen/501.mp3";
        settings(player).findViewById(R.id.downloadBtn).performClick();
        waitToast("已添加到下载队列，请到我的下载中查看");
        // On mobile data the app asks first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the download.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the file on disk and the server's download list to show 501.
        Wait.until(() -> FileDownload.isExistFile(mp3) && "501,".equals(kept("listen_download")));

        Activity host = host();
        ListenForwardHelper.toListenDownloadListActivity(host, 16L, "我的下载");
        ListenDownloadListActivity downloads = next(host, ListenDownloadListActivity.class);
        ListView list = downloads.findViewById(R.id.xListView);
        // The text begins with the article count; the size after it varies, so only the prefix is
        // checked.
        assertTrue(text(downloads, R.id.infoText).startsWith("1篇音频(共"));
        tapRow(list, "Climate and Community");
        settle();
        runService();
        // A downloaded track plays from its local file, not from the URL.
        assertTrue(playing(FileDownload.getFile(mp3)));

        View row = row(list, "Climate and Community");
        // The long press goes to the listener directly, with the row's position; confirm() then
        // accepts the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
        assertFalse(FileDownload.isExistFile(mp3));
        assertEquals(0, rows(list));

        // Another track from the album list's row button, then clear all.
        ListenFileListActivity album = album();
        // The row's own download button in the album list starts this download.
        row(album.findViewById(R.id.xListView), "Music in the Family").findViewById(R.id.downloadBtn).performClick();
        Wait.until(() -> FileDownload.isExistFile("http://files.example/listen/502.mp3"));
        ListenForwardHelper.toListenDownloadListActivity(host, 16L, "我的下载");
        downloads = next(host, ListenDownloadListActivity.class);
        shown(downloads.findViewById(R.id.xListView), "Music in the Family");
        click(downloads, R.id.clearBtn);
        // With nothing left, the count and the size both read zero.
        assertEquals("0篇音频(共0MB)", text(downloads, R.id.infoText));
        assertFalse(FileDownload.isExistFile("http://files.example/listen/502.mp3"));
    }

    @Test
    public void displayOptionsRestyleTheTranscript() {
        ListenerPowerBrowser player = play("Climate and Community");
        WebView web = player.findViewById(R.id.webview);
        View dialog = settings(player);
        // The Chinese switch starts on; one tap turns it off and sends script that hides the
        // Chinese lines.
        dialog.findViewById(R.id.chineseSwitch).performClick();
        assertFalse(ListenDataMan.getListenDataMan().isChineseSwitch());
        assertEquals("javascript:$(\".china,chinese\").hide(); void 0", shadowOf(web).getLastLoadedUrl());
        // The player keeps the screen on while open, and the light switch clears that flag.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        dialog.findViewById(R.id.screenLightSwitch).performClick();
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.findViewById(R.id.fontSizeBtn).performClick();
        popup().findViewById(R.id.TB_bigger).performClick();
        // One tap on bigger gives size 3, and the script must carry the first string from
        // getListenFontSizeStr().
        assertEquals(3, SystemDataMan.getSystemDataMan().getBookFontSize());
        String size = SystemDataMan.getSystemDataMan().getListenFontSizeStr()[0];
        assertEquals("javascript:$(\"p,div,span\").css(\"font-size\",\"" + size + "\"); void 0", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sendsFeedbackAboutAnArticle() {
        ListenerPowerBrowser player = play("Climate and Community");
        settings(player).findViewById(R.id.feedBtn).performClick();
        ListenFeedActivity feed = next(player, ListenFeedActivity.class);
        // Sending with empty text only shows the prompt toast.
        click(feed, R.id.sendBtn);
        waitToast("请填写您的建议");
        type(feed, R.id.fankuiEditText, "声音太小");
        type(feed, R.id.contactText, "me@example.com");
        click(feed, R.id.sendBtn);
        settle();
        waitToast("感谢反馈!");
        assertTrue(feed.isFinishing());
        boolean kept = false;
        for (Map<String, Object> rec : Data.store("feedbacks")) {
            // The content must end in the article id, title, text, an empty part and the contact,
            // joined by hyphens; the double hyphen is that empty part.
            kept |= String.valueOf(rec.get("content")).endsWith("listen-feed:501-Climate and Community-声音太小--me@example.com");
        }
        assertTrue(kept);
    }

    @Test
    public void answersTheComprehensionQuiz() {
        ListenerPowerBrowser player = play("Climate and Community");
        settings(player).findViewById(R.id.questionBtn).performClick();
        QuestionDetailActivity quiz = next(player, QuestionDetailActivity.class);
        // The question text ends with its place in the set, here (1/2).
        assertEquals("What is the talk mainly about?  (1/2)", text(quiz, R.id.descText));
        // q4 is gone for the first question but shows an answer on the second.
        assertEquals(View.GONE, quiz.findViewById(R.id.q4).getVisibility());
        click(quiz, R.id.q1);
        click(quiz, R.id.nextBtn);
        // A wrong choice keeps the quiz on the same question with a toast; q2 then advances.
        waitToast("答案不正确");
        click(quiz, R.id.q2);
        click(quiz, R.id.nextBtn);
        assertEquals("What does the speaker ask people to do?  (2/2)", text(quiz, R.id.descText));
        // The next question starts with no choice made, and the last one can be chosen again.
        RadioButton second = quiz.findViewById(R.id.q2);
        assertFalse(second.isChecked());
        second.performClick();
        assertTrue(second.isChecked());
        assertEquals("Stay at home", text(quiz, R.id.q4));
        // The last question has no next button.
        assertEquals(View.GONE, quiz.findViewById(R.id.nextBtn).getVisibility());
    }

    @Test
    public void sleepTimerStopsPlaybackAtItsPoint() {
        ListenerPowerBrowser player = play("Climate and Community");
        View dialog = settings(player);
        dialog.findViewById(R.id.timerBtn).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5分钟后关闭").performClick();
        waitToast("5分钟后关闭");
        // The panel's timer text turns into a countdown ending in the close wording.
        Wait.until(() -> ((TextView) dialog.findViewById(R.id.timerText)).getText().toString().endsWith("后关闭"));
        // Two seconds of main-looper time pass, far short of five minutes, so playback goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ListenMgr.isPlaying());

        // Five minutes on: the timer's point is now.
        SystemSettingDataMan.getDataMan().settingCloseTime(0);
        // Two more seconds on the looper give the timer a chance to see that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The service stops itself there, and Android then destroys it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Removed from services before it is destroyed, so closeAll does not destroy it a second
        // time.
        services.remove(service);
        service.destroy();
        assertFalse(ListenMgr.isPlaying());
        // Once the timer fires, the stored close time is cleared.
        assertNull(SystemSettingDataMan.getDataMan().getSettingCloseTime());
    }

    @Test
    public void managesListeningFavourites() {
        // Opening the album fills the cache that loadCacheByMenu("11") reads.
        album();
        for (ListenActicle la : ListenDataMan.getListenDataMan().loadCacheByMenu("11")) {
            // Every track but 503 becomes a favourite, so 501 and 502 are in the list below.
            if (la.getId() != 503) ListenDataMan.getListenDataMan().toggleFavor(la);
        }
        Activity host = host();
        ListenForwardHelper.toListenFavorListActivity(host);
        ListenFavorListActivity favourites = next(host, ListenFavorListActivity.class);
        ListView list = favourites.findViewById(R.id.xListView);
        shown(list, "Climate and Community");
        // The row order is checked as well, with Music in the Family first.
        assertEquals("Music in the Family", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        tapRow(list, "Climate and Community");
        assertEquals(501L, shownId(started(favourites)));

        View row = row(list, "Music in the Family");
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
        assertEquals(1, rows(list));
        // Removal reaches the data manager too, not just the list.
        assertFalse(ListenDataMan.getListenDataMan().containFavor(ListenDataMan.getListenDataMan().loadCacheByMenu("11").get(1)));
    }

    @Test
    public void browsesAlbumsForTheLevel() {
        Activity host = host();
        ListenForwardHelper.toListenCategoryActivity(host, "四级");
        ListenCategoryActivity level = next(host, ListenCategoryActivity.class);
        assertEquals("四级", text(level, R.id.titleText));
        ListView list = level.findViewById(R.id.xListView);
        shown(list, "四级听力真题精选");
        // Tapping an album opens its track list, titled with that album's name.
        tapRow(list, "四级短篇新闻");
        ListenFileListActivity album = next(level, ListenFileListActivity.class);
        assertEquals("四级短篇新闻", text(album, R.id.titleText));
        shown(album.findViewById(R.id.xListView), "City Library Opens Late");
    }

    @Test
    public void listeningHomeCategoriesAndFm() {
        FragmentActivity home = hold(new ListenTabFragment());
        // Waits for the home fragment's content before tapping a level.
        shown(home.getWindow().getDecorView(), "考试听力");
        find(home.getWindow().getDecorView(), "六级").performClick();
        Intent level = Screens.next(home);
        assertEquals(ListenCategoryActivity.class.getName(), level.getComponent().getClassName());
        // The level reaches the category screen as the "name" extra.
        assertEquals("六级", level.getStringExtra("name"));

        ListenFragment index = new ListenFragment();
        FragmentActivity menus = hold(index);
        // Marks the fragment visible, as a pager does for the page it shows, before the row tap.
        index.setUserVisibleHint(true);
        settle();
        tapRow((ListView) menus.findViewById(R.id.xListView), "六级长对话");
        Intent album = Screens.next(menus);
        // The id extra is a boxed Long, so the expected value is 21L.
        assertEquals(21L, album.getSerializableExtra("id"));

        Activity host = host();
        ListenForwardHelper.toNewListenCategoryActivity(host);
        NewListenCategoryActivity categories = next(host, NewListenCategoryActivity.class);
        shown(categories.findViewById(R.id.topicList), "广播");
        ListenForwardHelper.toListenFmCategoryActivity(host);
        ListenFmCategoryActivity fm = next(host, ListenFmCategoryActivity.class);
        shown(fm.findViewById(R.id.topicList), "故事电台");
    }

    @Test
    public void radios() {
        Activity host = host();
        ListenForwardHelper.toListenRadioActivity(host);
        ListenRadioActivity radio = next(host, ListenRadioActivity.class);
        ListView menus = radio.findViewById(R.id.xListView);
        shown(menus, "新闻广播");
        tapRow(menus, "睡前故事电台");
        // 42 is the id the tapped radio row passes on.
        assertEquals(42L, Screens.next(radio).getSerializableExtra("id"));

        FragmentActivity daily = hold(new RadioIndexFragment());
        ListView list = daily.findViewById(R.id.xListView);
        shown(list, "World News Minute");
        assertEquals("The Fox and the Grapes", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        tapRow(list, "Science in a Minute");
        assertEquals(602L, shownId(started(daily)));
    }

    @Test
    public void topics() {
        View topics = hold(new RadioTopicFragment()).getWindow().getDecorView();
        // The topic list shows names with a leading #, the new-topic list without.
        shown(topics, "#旅行见闻");
        assertTrue(texts(topics).contains("#校园生活"));
        shown(hold(new RadioNewTopicFragment()).getWindow().getDecorView(), "旅行见闻");

        Activity host = host();
        ListenForwardHelper.toListenTopicActicleActivity(host, "campus", "校园生活");
        ListenTopicActicleActivity topic = next(host, ListenTopicActicleActivity.class);
        assertEquals("校园生活", text(topic, R.id.titleText));
        ListView list = topic.findViewById(R.id.xListView);
        shown(list, "Climate and Community");
        tapRow(list, "A Job Interview");
        assertEquals(505L, shownId(started(topic)));
    }

    @Test
    public void searchesListeningAndRadio() {
        Activity host = host();
        ListenForwardHelper.toListenQuery(host);
        QueryListenActivity query = next(host, QueryListenActivity.class);
        type(query, R.id.queryText, "family");
        click(query, R.id.indexRightBtn);
        settle();
        ListView list = query.findViewById(R.id.xListView);
        tapRow(list, "Music in the Family");
        assertEquals(502L, shownId(started(query)));
        type(query, R.id.queryText, "piano");
        click(query, R.id.indexRightBtn);
        // A query with no results shows the empty toast.
        waitToast("搜索无内容");

        ListenForwardHelper.toListenRadioQuery(host);
        QueryListenRadioActivity radio = next(host, QueryListenRadioActivity.class);
        type(radio, R.id.queryText, "news");
        click(radio, R.id.indexRightBtn);
        settle();
        shown(radio.findViewById(R.id.xListView), "World News Minute");
    }

    @Test
    public void anArticleThatCannotBeFetched() {
        Activity host = host();
        ListenerBrowserActivity.openById(999L, host);
        waitToast("无法获取听力文件");
        // No screen is started for an id the server cannot serve.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theHomesPlayingButtonResumesOnlyWhatWasPlayed() {
        Activity home = home();
        click(home, com.galriro.xnodu.R.id.playingBtn);
        // With nothing played yet, the button only shows a toast.
        waitToast("您还未听过任何节目");

        play("Music in the Family");
        // The recent article is stored after playback starts, so the test waits for it.
        Wait.until(() -> RecentDataMan.getDataMan().getLastActicle() != null);
        // Turning the volume down on the home screen leaves it playing.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(ListenMgr.isPlaying());
        click(home, com.galriro.xnodu.R.id.playingBtn);
        // The button reopens the player on the article played last, 502.
        assertEquals(502L, shownId(started(home)));
    }
}
