/*
 * Exercises the video screens under Robolectric on top of ScreenTest, using its inherited host,
 * next and click helpers to open screens from a plain activity. Screens are reached through
 * forward helpers or BaikeDetailActivity.open, which starts its screen only once a request
 * returns, so after polls for that launch before building it. Playback is driven through shadows:
 * every media source gets a 500 ms duration, the VideoView prepared listener is called by hand,
 * and WebView shadows expose the last page, the last script and the registered JavaScript
 * interface.
 */
package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static testsupport.Screens.find;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.comment.CommentActivity;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.index.FavorVideoSubcriptionActivity;
import com.tormevex.video.index.MoreVideoSubscriptionActivity;
import com.tormevex.video.index.VideoByCategoryActivity;
import com.tormevex.video.index.VideoBySubscriptionActivity;
import com.tormevex.video.index.VideoDetailActivity;
import com.tormevex.video.index.VideoTopActivity;
import com.tormevex.video.index.VideoTopAdapter;
import com.tormevex.video.listen.VideoCategoryActicleActivity;
import com.tormevex.video.listen.VideoListenerPowerBrowser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class VideoTest extends ScreenTest {
    /**
     * Prefix the expected video addresses are built from, as prefix plus id plus .mp4.
     */
    private static final String VIDEO = "http://media.service.example/video/";

    @Before
    public void freshApp() {
        // Any data source gets 500 ms and no preparation delay, so no source has to be registered
        // per test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A static field keeps its value across tests, so it is reset before each one.
        VideoTopAdapter.isShowFavor = true; // as the app starts, before a screen turns the follow buttons off
    }

    private <T extends Activity> T open(long id, Class<T> screen) {
        Activity host = host();
        // open receives only a content id and picks the screen itself, so the caller names the
        // screen it expects.
        BaikeDetailActivity.open(id, host);
        return after(host, screen);
    }

    /** The screen from started next, once its request has come back. */
    private <T extends Activity> T after(Activity from, Class<T> screen) {
        // peek leaves the intent in place for next to consume and build.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    private static ShadowVideoView video(MediaView mediaView) {
        // VideoPlayView is read through its VideoView shadow, which records the URI and the
        // prepared listener the tests call.
        return shadowOf((VideoPlayView) mediaView.findViewById(MediaView.VIDEO_ID));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // Popups are tracked by the application shadow; the latest is the menu playModelBtn just
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String lastScript(WebView web) {
        // javascript: URLs loaded into the page are the scripts the app runs, so the last loaded
        // URL is the last script.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void watchesAVideoFullScreenWithRelatedVideosAndComments() {
        VideoDetailActivity detail = open(3201L, VideoDetailActivity.class);
        MediaView mediaView = detail.findViewById(R.id.mediaView);
        mediaView.getChildAt(mediaView.getChildCount() - 1).performClick(); // the big play button
        ShadowVideoView video = video(mediaView);
        assertEquals(VIDEO + "3201.mp4", video.getVideoURIString());
        // Calls the prepared callback by hand with a player reporting 640 by 360; afterwards the
        // view counts as playing.
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(mediaView.isPlaying());

        mediaView.findViewById(MediaView.FULLSCREEN_BTN_ID).performClick();
        // Going full screen pauses the inline view and passes the same address to TTVideoActivity,
        // whose content root is a new MediaView.
        assertFalse(mediaView.isPlaying());
        TTVideoActivity full = next(detail, TTVideoActivity.class);
        MediaView fullView = (MediaView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(VIDEO + "3201.mp4", video(fullView).getVideoURIString());

        ListView related = detail.findViewById(R.id.commentList);
        Screens.layout(detail);
        // Selecting the last position brings the bottom rows, the related videos, into the
        // laid-out window.
        related.setSelection(related.getCount() - 1);
        tapRow(related, "Inside the Mind of a Procrastinator");
        BaikeActicle opened = (BaikeActicle) after(detail, VideoDetailActivity.class).getIntent().getSerializableExtra("news");
        assertEquals(3203L, (long) opened.getId());

        related.setSelection(0);
        Screens.layout(detail);
        // Back at the top, the header row holding 分享 and the comment count is tapped to show it
        // starts nothing.
        tapRow(related, "分享"); // the header row opens nothing
        assertNull(shadowOf(detail).peekNextStartedActivity());
        assertEquals("评论（1）", text(related, R.id.commentText));
        click(detail, R.id.commentBtn);
        // The comment button opens CommentActivity for this video's id, 3201.
        assertEquals(3201L, next(detail, CommentActivity.class).getIntent().getLongExtra("targetId", 0));
    }

    @Test
    public void aVideoWithoutAPictureTrackStillPlays() {
        VideoDetailActivity detail = open(3202L, VideoDetailActivity.class);
        MediaView mediaView = detail.findViewById(R.id.mediaView);
        mediaView.getChildAt(mediaView.getChildCount() - 1).performClick();
        video(mediaView).getOnPreparedListener().onPrepared(new MediaPlayer()); // width and height 0
        assertTrue(mediaView.isPlaying());
    }

    @Test
    public void listensToAVideoListenArticleWithItsSettings() {
        // A listening article heard before is kept under its id, as the video-listen ones are.
        ListenDataMan.getListenDataMan().deleteCache();
        // Fetches article 601 into the listening cache; the callbacks are empty because the wait
        // below polls the cache instead.
        ListenDataMan.getListenDataMan().listArticle(601L, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
            }

            public void onFail(Object input, String msg) {
            }
        });
        Wait.until(() -> ListenDataMan.getListenDataMan().getCacheListenActicle(601L) != null);
        VideoListenerPowerBrowser player = open(3301L, VideoListenerPowerBrowser.class);
        WebView web = player.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Spring has come early to the parks of London"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playContainer).getVisibility());
        assertEquals(VIDEO + "3301.mp4", video((MediaView) player.findViewById(R.id.mediaView)).getVideoURIString());

        click(player, R.id.playModelBtn);
        popup().findViewById(R.id.fontSizeBtn).performClick();
        popup().findViewById(R.id.TB_big).performClick();
        // The large size sets 22px on every p, div and span through one jQuery script.
        assertEquals("javascript:$(\"p,div,span\").css(\"font-size\",\"22px\"); void 0", lastScript(web));

        click(player, R.id.playModelBtn);
        popup().findViewById(R.id.chineseSwitch).performClick();
        // Switching Chinese off hides .china and chinese elements and stores the switch as off.
        assertEquals("javascript:$(\".china,chinese\").hide(); void 0", lastScript(web));
        assertFalse(VideoDataMan.getDataMan().isChineseSwitch());

        // The page registers each line's start; a tapped line plays from its second, and the
        // highlight follows the played second.
        MediaView mediaView = player.findViewById(R.id.mediaView);
        video(mediaView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The bridge the page registers as readBrowserApi is reached by reflection, so addLine and
        // play are called as the page would call them.
        Object page = shadowOf(web).getJavascriptInterface("readBrowserApi");
        String[][] lines = {{"l1", "00:00:00"}, {"l2", "00:00:05"}, {"l3", "00:00:12"}, {"l4", "00:00:20"}};
        // Registers four line starts, at 0, 5, 12 and 20 seconds.
        for (String[] line : lines) ReflectionHelpers.callInstanceMethod(page, "addLine", from(String.class, line[0]), from(String.class, line[1]));
        // Playing l2 seeks to its start, 00:00:05, so the view reports 5000 ms.
        ReflectionHelpers.callInstanceMethod(page, "play", from(String.class, "l2"), from(String.class, "00:00:05"));
        VideoPlayView view = mediaView.findViewById(MediaView.VIDEO_ID);
        assertEquals(5000, view.getCurrentPosition());
        // 13000 ms falls between l3's 12 s and l4's 20 s; the refresh_seekbar event then makes the
        // page select l3.
        view.seekTo(13000);
        EventBus.getDefault().post("refresh_seekbar");
        assertEquals("javascript:window.playController.selectLine('l3');", lastScript(web));
    }

    @Test
    public void browsesTheVideoHomeAndACategoryFeed() {
        Activity host = host();
        VideoForwardHelper.toVideoIndexActivity(host);
        VideoIndexActivity home = next(host, VideoIndexActivity.class);
        ListView rows = home.findViewById(R.id.topicList);
        find(rows, "演讲");
        find(rows, "Forrest Gump: Life Is Like a Box of Chocolates");
        ((View) find(rows, "How to Speak So That People Want to Listen").getParent()).performClick();
        assertEquals(VIDEO + "3202.mp4", next(home, TTVideoActivity.class).getIntent().getStringExtra("videourl"));

        // The same host starts a second screen; next returns launches in order, so this one yields
        // the feed.
        VideoForwardHelper.toCategoryActicleActivity(host, "speech", "演讲");
        VideoCategoryActicleActivity feed = next(host, VideoCategoryActicleActivity.class);
        ListView list = feed.findViewById(R.id.xListView);
        // The feed's three videos arrive asynchronously.
        Wait.until(() -> list.getCount() == 3);
        tapRow(list, "How to Speak So That People Want to Listen");
        BaikeActicle opened = (BaikeActicle) after(feed, VideoDetailActivity.class).getIntent().getSerializableExtra("news");
        assertEquals(3202L, (long) opened.getId());
    }

    @Test
    public void followsAndUnfollowsAChannelAndListsWhatItFollows() {
        Activity host = host();
        VideoForwardHelper.toMoreVideoSubscriptionActivity(host, "新闻");
        MoreVideoSubscriptionActivity more = next(host, MoreVideoSubscriptionActivity.class);
        ListView list = more.findViewById(R.id.xListView);
        View bbc = row(list, "BBC 英语");
        bbc.findViewById(R.id.subBtn).performClick();
        // With no user logged in, following opens LoginActivity instead.
        next(more, LoginActivity.class);

        // Logs a user in through the data manager with openId tata-1001, after which the same
        // button follows.
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        bbc.findViewById(R.id.subBtn).performClick();
        // The row is looked up again each poll since the list may rebind its rows when the follow
        // result comes back.
        Wait.until(() -> "已关注".equals(text(row(list, "BBC 英语"), R.id.subBtn)));
        assertEquals("关注", text(row(list, "VOA 慢速英语"), R.id.subBtn));

        VideoForwardHelper.toFavorVideoSubscriptionActivity(host);
        List<String> followed = texts(next(host, FavorVideoSubcriptionActivity.class).findViewById(R.id.xListView));
        assertTrue(followed.contains("BBC 英语"));
        // Only the followed channel is listed.
        assertFalse(followed.contains("VOA 慢速英语") || followed.contains("TEDx 英语"));

        row(list, "BBC 英语").performClick();
        VideoBySubscriptionActivity videos = next(more, VideoBySubscriptionActivity.class);
        ListView cards = videos.findViewById(R.id.xListView);
        // Video cards of a followed channel show 已关注 on their own button.
        assertEquals("已关注", text(row(cards, "BBC News: A Library on Wheels"), R.id.favorBtn));

        row(list, "BBC 英语").findViewById(R.id.subBtn).performClick();
        // Tapping again unfollows; the stub server's video_subscribed store must then hold no
        // record for this openId.
        Wait.until(() -> "关注".equals(text(row(list, "BBC 英语"), R.id.subBtn)));
        for (Map<String, Object> f : Data.store("video_subscribed")) {
            assertFalse("tata-1001".equals(f.get("openId")));
        }

        VideoForwardHelper.toVideoTopActivity(host);
        VideoTopActivity top = next(host, VideoTopActivity.class);
        ListView channels = top.findViewById(R.id.topicList);
        find(channels, "TEDx 英语");
        row(channels, "新闻").performClick();
        // A category row opens the more-channels screen with that name in the category extra.
        assertEquals("新闻", next(top, MoreVideoSubscriptionActivity.class).getIntent().getStringExtra("category"));
    }

    @Test
    public void filtersVideosByCategory() {
        Activity host = host();
        VideoForwardHelper.toVideoByCategoryActivity(host);
        VideoByCategoryActivity screen = next(host, VideoByCategoryActivity.class);
        ListView list = screen.findViewById(R.id.xListView);
        // Six videos before any filter is applied.
        Wait.until(() -> rows(list) == 6);

        // Tapping the banner title shows the category menu with four entries.
        click(screen, R.id.bannerTitle);
        GridView menus = screen.findViewById(R.id.navigationList);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.navigationDialog).getVisibility());
        assertEquals(4, menus.getCount());
        Screens.layout(screen);
        View speech = find(menus, "演讲");
        // Choosing 演讲 narrows the list to its three videos and renames the banner.
        menus.performItemClick(speech, menus.getPositionForView(speech), 0);
        Wait.until(() -> rows(list) == 3);
        assertEquals("演讲", text(screen.getWindow().getDecorView(), R.id.bannerTitle));
        assertFalse(texts(list).contains("Forrest Gump: Life Is Like a Box of Chocolates"));

        tapRow(list, "How to Speak So That People Want to Listen");
        BaikeActicle opened = (BaikeActicle) after(screen, VideoDetailActivity.class).getIntent().getSerializableExtra("news");
        assertEquals(3202L, (long) opened.getId());
    }
}
