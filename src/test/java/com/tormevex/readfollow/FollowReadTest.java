/*
 * Drives the follow-read screens end to end under Robolectric, using the StubServer's data. The
 * screens are a browser of item 601's sentences, a detail screen that plays, records and scores
 * one sentence, a discussion screen that publishes voice replies, and the user's own list of
 * follow-reads. The helpers chain in order: browser() feeds detail(), and discussion() signs in
 * first and then goes through both. played() checks playback by waiting until AudioMgr's shared
 * player has the expected data source.
 */
package com.tormevex.readfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.publish.view.PublishAudioRecorder;
import com.tormevex.user.UserDataMan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import server.Data;
import server.StubServer;
import testsupport.ScreenTest;
import testsupport.Wait;

public class FollowReadTest extends ScreenTest {
    @Before
    public void audio() {
        // Every media source reports a 500 ms length with no preparation delay, so players prepare
        // and complete without real audio, and the sample-length-based recording stop in the first
        // test comes about 1.5 s after recording starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void played(String url) {
        // Compares against AudioMgr's current player, so it passes only once the app has set that
        // URL or file path as the source; if another source replaced it before a check, the wait
        // would keep failing.
        Wait.until(() -> DataSource.toDataSource(url).equals(shadowOf(AudioMgr.getMediaPlayer()).getDataSource()));
    }

    /** The sentences of listening item 601, opened as the app opens follow-read. */
    private FollowReadBrowserActivity browser() {
        Activity host = host();
        FollowReadBrowserActivity.open("601", "listen", host);
        // next() is given the screen that started the new one and the class it must be, the same
        // pattern used for every screen hop here.
        return next(host, FollowReadBrowserActivity.class);
    }

    /** Selects the row of sentence (the first is selected at the start) and taps its 跟读详情. */
    private FollowReadDetailActivity detail(FollowReadBrowserActivity browser, String sentence) {
        View row = row(browser.findViewById(R.id.xListView), sentence);
        // Only an unselected row is clicked, because the first row starts selected with its
        // operateBar already visible.
        if (row.findViewById(R.id.operateBar).getVisibility() != View.VISIBLE) row.performClick();
        // The row is looked up again after the click, since the list may rebuild its row views
        // when the selection changes and leave the earlier reference stale.
        row = row(browser.findViewById(R.id.xListView), sentence);
        assertEquals(View.VISIBLE, row.findViewById(R.id.operateBar).getVisibility());
        row.findViewById(R.id.followReadNumText).performClick();
        return next(browser, FollowReadDetailActivity.class);
    }

    /** Signs in as Amy and opens the discussion of the first sentence from its follow-read screen. */
    private FollowReadMoreDetailActivity discussion() {
        // Signs in account tata-1003 locally, so anything published later carries that openId,
        // which the second test uses to find its own comment in the server store.
        UserDataMan.getUserDataMan().tataToUser("tata-1003", "Amy", "http://media.service.example/head1003.png");
        FollowReadDetailActivity detail = detail(browser(), "Small habits make a big difference.");
        click(detail, R.id.commentPanel);
        return next(detail, FollowReadMoreDetailActivity.class);
    }

    /**
     * Records with the screen's recorder, presses publish and waits for the given toast, which
     * differs between a reply and a new post.
     */
    private static void publishRecording(FollowReadMoreDetailActivity more, String toast) {
        recordVoice(more);
        click(more, R.id.tv_publish);
        waitToast(toast);
    }

    @Test
    public void followReadsASentenceHearsItRecordsAndGetsItsScore() {
        FollowReadBrowserActivity browser = browser();
        ListView list = browser.findViewById(R.id.xListView);
        // Item 601 holds three sentences, and opening the browser already plays the first
        // sentence's audio.
        assertEquals(3, rows(list));
        played("http://files.example/followread/3001.mp3");

        FollowReadDetailActivity detail = detail(browser, "Practice makes perfect.");
        // Opening the detail plays the chosen sentence's own audio, and playBtn sets that same
        // source again.
        played("http://files.example/followread/3003.mp3");
        assertEquals("熟能生巧。", text(detail.getWindow().getDecorView(), R.id.cnContent));
        click(detail, R.id.playBtn);
        played("http://files.example/followread/3003.mp3");

        click(detail, R.id.recordBtn);
        PublishAudioRecorder recorder = detail.findViewById(R.id.lv_record);
        assertTrue(recorder.isRecording());
        // What the speech engine hears: one word off.
        recorder.getTranslateText().append("practice make perfect");
        TextView scores = detail.findViewById(R.id.scoresText);
        // Scoring starts from the appended recognised text, and the score only becomes visible
        // once it is computed; 62 is what the app's scoring gives for this one-word mismatch.
        Wait.until(() -> scores.getVisibility() == View.VISIBLE);
        assertEquals("62分", scores.getText().toString());

        // The recording stops a second after the sample's length and plays back.
        Wait.until(() -> !recorder.isRecording());
        // Once recording has stopped, playInputBtn plays the user's own recording, whose file path
        // becomes the player's source.
        click(detail, R.id.playInputBtn);
        played(recorder.getAudio().getAbsolutePath());
    }

    @Test
    public void discussesASentenceAndPublishesARecording() {
        FollowReadMoreDetailActivity more = discussion();
        ListView list = more.findViewById(R.id.commentList);
        assertEquals("100分", text(row(list, "small habits make a big difference"), R.id.scoresText));
        assertEquals("55分", text(row(list, "small habit make difference"), R.id.scoresText));

        // A recording in answer to the tapped comment (Tom's, the second row).
        View tom = row(list, "small habits make a big difference");
        // Clicking the item marks that comment as the reply target, so the published recording is
        // posted as an answer to it.
        list.performItemClick(tom, list.getPositionForView(tom), 0);
        publishRecording(more, "回复成功");
        Map<String, Object> posted = null;
        int comments = 0;
        // Counts every follow-read comment on sentence 3001 in the server store and keeps the one
        // from tata-1003; posted stays null if none was stored, and the next assert then fails
        // with a NullPointerException.
        for (Map<String, Object> c : Data.store("comments")) {
            if (!"3001".equals(c.get("targetId")) || !"followread".equals(c.get("source"))) continue;
            comments++;
            if ("tata-1003".equals(c.get("openId"))) posted = c;
        }
        assertEquals("5301", posted.get("toTargetId"));
        assertTrue(String.valueOf(posted.get("speakUrl")).startsWith(StubServer.FILES_URL));
        // The screen must list exactly what the server holds for the sentence, the new reply
        // included.
        assertEquals(comments, rows(list));

        click(more, R.id.allCommentBtn);
        FollowReadCommentActivity all = next(more, FollowReadCommentActivity.class);
        assertEquals("Habits That Stick", text(all.getWindow().getDecorView(), R.id.titleText));
        assertEquals(comments, rows(all.findViewById(R.id.commentList)));
    }

    @Test
    public void myFollowReadsListsPublishedSentencesAndDeletes() {
        // With no comment tapped the recording is published as a new follow-read, so its toast
        // differs from the reply toast.
        publishRecording(discussion(), "发布成功");
        Activity host = host();
        FollowReadForwardHelper.toMyFollowReadActivity(host);
        MyFollowReadActivity mine = next(host, MyFollowReadActivity.class);
        ListView list = mine.findViewById(R.id.xListView);
        assertEquals(1, rows(list));
        View row = row(list, "Small habits make a big difference.");
        // The source line joins the item type's label and the item's title.
        assertEquals("来源：听力  Habits That Stick", text(row, R.id.source));

        // The long press asks to delete; confirm() accepts the dialog and the row leaves the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
        assertEquals(0, rows(list));
    }
}
