/*
 * Walks note article 3101 through the NoteDetailActivity that BaikeDetailActivity.open routes it
 * to. It checks the note's text and source line, playback of its audio, favouriting, and posting a
 * comment. The user tata-1002 is signed in first, because the favourite and comment steps need a
 * user. The media info provider gives the shadow player a 3000 ms duration for any source, so the
 * audio can be prepared.
 */
package com.tormevex.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class NoteTest extends ScreenTest {
    @Test
    public void studiesTheDailySentencePlaysFavouritesAndComments() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        UserDataMan.getUserDataMan().tataToUser("tata-1002", "Tom", "http://media.service.example/head1002.png");
        Activity host = host();
        BaikeDetailActivity.open(3101L, host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        NoteDetailActivity note = next(host, NoteDetailActivity.class);
        ListView list = note.findViewById(R.id.commentList);
        // Layout builds the list rows, so the content, the source line and the existing comment
        // can be found.
        Screens.layout(note);
        assertEquals("Practice makes perfect.\n熟能生巧。常用来鼓励别人坚持练习：练得越多，做得越好。",
                ((TextView) list.findViewById(R.id.content)).getText().toString());
        find(list, "来源：听力  Daily Listening 501");
        find(list, "Practice makes perfect 是我的座右铭。");

        View player = list.findViewById(R.id.fayinContainer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The pronounce button loads the note's audio URL into the player held by
        // RecognitionDataMan.
        list.findViewById(R.id.fayin).performClick();
        assertEquals(DataSource.toDataSource("http://media.service.example/baike/3101.mp3"),
                shadowOf(RecognitionDataMan.getDataMan().getMediaPlayer()).getDataSource());

        click(note, R.id.favorBtn);
        assertEquals(R.drawable.video_listenfavored,
                shadowOf(((ImageView) note.findViewById(R.id.favorBtn)).getDrawable()).getCreatedFromResId());

        type(note, R.id.tv_comment_fake, "这句话我每天都读一遍。");
        click(note, R.id.tv_publish);
        waitToast("发布成功");
        Screens.layout(note);
        find(list, "这句话我每天都读一遍。");
        Map<String, Object> posted = null;
        // Finds the posted comment. It is stored on target 3101 with source baike and the
        // signed-in user's openId.
        for (Map<String, Object> c : Data.store("comments")) {
            if ("这句话我每天都读一遍。".equals(c.get("content"))) posted = c;
        }
        assertEquals("3101", posted.get("targetId"));
        assertTrue("baike".equals(posted.get("source")) && "tata-1002".equals(posted.get("openId")));
    }
}
