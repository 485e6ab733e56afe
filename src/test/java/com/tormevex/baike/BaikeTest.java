/*
 * Exercises the baike article screens against the stub server data. It covers opening an article
 * id and checking which screen it routes to, a failed fetch, favouriting with and without a
 * signed-in user, the favourites list, commenting from an article, and browsing the index and a
 * category. Each flow starts from the activity given by host(), through BaikeDetailActivity.open
 * or BaikeForwardHelper, and then takes the started screen with next(). BaikeDetailActivity.open
 * starts a screen only after the article has come, so the tests wait for a started intent before
 * taking it. Favourites are kept in BaikeHSQLDataMan's database, which later steps read back.
 */
package com.tormevex.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.find;
import static testsupport.Screens.settle;
import static testsupport.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.note.NoteDetailActivity;
import com.tormevex.user.UserDataMan;
import com.tormevex.video.R;
import com.tormevex.video.index.VideoDetailActivity;
import com.tormevex.video.listen.VideoListenerPowerBrowser;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class BaikeTest extends ScreenTest {
    /** Opens article id as the lists do, and gives the screen it routed to. */
    private <T extends Activity> T open(long id, Class<T> screen) {
        Activity host = host();
        BaikeDetailActivity.open(id, host);
        // The route is decided after the fetch, so the intent is polled. peek leaves it in place
        // for next() to take.
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return next(host, screen);
    }

    /**
     * Reads the text of view id under root. A view that is not a TextView fails the cast, and an
     * id that is not found gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource the favourite button was built from. This lets the favoured and
     * unfavoured states be compared as R.drawable ids.
     */
    private static int icon(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.favorBtn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Signs in as open id tata-1001. The favourite and comment tests need a user; without one,
     * favouriting only shows a toast.
     */
    private static void signIn() {
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
    }

    @Test
    public void anArticleOpensOnTheScreenOfItsType() {
        // Gives every media source a 500 ms duration with no preparation delay, so that media the
        // article screen prepares has info under Robolectric's shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        BaikeDetailActivity article = open(3001L, BaikeDetailActivity.class);
        assertEquals("How to Remember New Words", text(article.getWindow().getDecorView(), R.id.titleText));
        ListView list = article.findViewById(R.id.commentList);
        // Layout makes the list build its rows; before it, the comment list has no children to
        // search.
        Screens.layout(article);
        assertTrue(text(list, R.id.content).startsWith("Read each new word aloud three times.\nWrite it"));
        // The row linking to all comments carries the count of the article's two comments.
        find(list, "查看全部评论（2）");
        find(list, "每天复习一次，效果很好。");

        // Article 3101 routes to NoteDetailActivity with the fetched article in extra news, 3201
        // to VideoDetailActivity, and 3301 to VideoListenerPowerBrowser with the article in extra
        // la.
        assertEquals("Practice makes perfect.", ((com.tormevex.ebase.data.BaikeActicle)
                open(3101L, NoteDetailActivity.class).getIntent().getSerializableExtra("news")).getTitle());
        open(3201L, VideoDetailActivity.class);
        assertEquals(3301L, (long) ((com.tormevex.ebase.data.ListenActicle)
                open(3301L, VideoListenerPowerBrowser.class).getIntent().getSerializableExtra("la")).getId());
    }

    @Test
    public void anArticleThatCannotBeFetchedOpensNothing() {
        Activity host = host();
        BaikeDetailActivity.open(3999L, host);
        // An id the stub server cannot give back ends in the load-error toast instead of a started
        // screen.
        waitToast("加载数据错误");
        // settle runs queued work first, so a late start would still be caught by the null check.
        settle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void favouritingAsksToLogInFirst() {
        BaikeDetailActivity article = open(3002L, BaikeDetailActivity.class);
        // No user is signed in, so the tap must leave the icon unfavoured and write nothing to the
        // database.
        click(article, R.id.favorBtn);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.video_listenfavor, icon(article));
        assertFalse(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(3002L));
    }

    @Test
    public void favouritesAnArticleAndAVideoAndListsThem() {
        signIn();
        BaikeDetailActivity article = open(3002L, BaikeDetailActivity.class);
        click(article, R.id.favorBtn);
        assertEquals(R.drawable.video_listenfavored, icon(article));
        VideoDetailActivity video = open(3202L, VideoDetailActivity.class);
        click(video, R.id.favorBtn);
        assertEquals(R.drawable.video_listenfavored, icon(video));

        // The favourites list holds both kinds: article 3002 and video 3202 appear side by side.
        Activity host = host();
        BaikeForwardHelper.toFavoriteBaikeActivity(host);
        List<String> shown = texts(next(host, FavoriteBaikeActivity.class).findViewById(R.id.xListView));
        assertTrue(shown.contains("The Great Wall in Winter"));
        assertTrue(shown.contains("How to Speak So That People Want to Listen"));

        // A second tap on the article unfavours it; the reopened list then keeps only the video.
        click(article, R.id.favorBtn);
        assertEquals(R.drawable.video_listenfavor, icon(article));
        BaikeForwardHelper.toFavoriteBaikeActivity(host);
        shown = texts(next(host, FavoriteBaikeActivity.class).findViewById(R.id.xListView));
        assertFalse(shown.contains("The Great Wall in Winter"));
        assertTrue(shown.contains("How to Speak So That People Want to Listen"));
    }

    @Test
    public void deletingTheLastFavouriteEmptiesTheList() {
        signIn();
        // Deletes the user's stored favourites (up to 1000) so that the one added next is the only
        // row, and deleting it must leave the list empty.
        for (BaikeActicle kept : BaikeHSQLDataMan.getDbDataManager().listFavoriteActicle("tata-1001", 0, 1000)) {
            BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(kept.getId());
        }
        click(open(3002L, BaikeDetailActivity.class), R.id.favorBtn);
        Activity host = host();
        BaikeForwardHelper.toFavoriteBaikeActivity(host);
        ListView list = next(host, FavoriteBaikeActivity.class).findViewById(R.id.xListView);
        View row = row(list, "The Great Wall in Winter");
        // Calls the long-click listener with the row's adapter position, which counts any header
        // rows above it.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
        assertEquals(0, rows(list));
    }

    @Test
    public void aCommentWrittenAfterTappingTheArticleGoesOnTheArticle() {
        signIn();
        BaikeDetailActivity article = open(3001L, BaikeDetailActivity.class);
        ListView list = article.findViewById(R.id.commentList);
        list.performItemClick(list.getChildAt(0), 0, 0); // the article itself, above its comments
        // Tapping the article row aims the comment at the article itself, so the stored post has
        // targetId 3001 and toTargetId 0, not a comment id.
        settle();
        type(article, R.id.tv_comment_fake, "三遍朗读之后真的记住了。");
        click(article, R.id.tv_publish);
        waitToast("发布成功");
        Map<String, Object> posted = null;
        // Scans the stub server's comments store for the posted text. The last match wins, and no
        // match fails at posted.get with a NullPointerException.
        for (Map<String, Object> c : Data.store("comments")) {
            if ("三遍朗读之后真的记住了。".equals(c.get("content"))) posted = c;
        }
        assertEquals("3001", posted.get("targetId"));
        assertEquals("0", posted.get("toTargetId"));
    }

    @Test
    public void browsesTheArticleListAndACategory() {
        Activity host = host();
        BaikeForwardHelper.toBaikeIndexActivity(host);
        BaikeIndexActivity index = next(host, BaikeIndexActivity.class);
        ListView list = index.findViewById(R.id.xListView);
        find(list, "How to Remember New Words");
        // The rows open their own article (the list has its pull header at position 0).
        row(list, "The Great Wall in Winter").performClick();
        // The row opens its article only after fetching it, so the started intent is polled first.
        Wait.until(() -> shadowOf(index).peekNextStartedActivity() != null);
        BaikeDetailActivity article = next(index, BaikeDetailActivity.class);
        assertEquals("The Great Wall in Winter", text(article.getWindow().getDecorView(), R.id.titleText));

        // The category is passed as two arguments. Its list keeps a film article and leaves out
        // one from another category.
        BaikeForwardHelper.toBaikeCategoryActivity(host, "电影", "电影");
        BaikeCategoryActivity category = next(host, BaikeCategoryActivity.class);
        assertEquals("电影", text(category.getWindow().getDecorView(), R.id.titleText));
        List<String> shown = texts(category.findViewById(R.id.xListView));
        assertTrue(shown.contains("Forrest Gump: Life Is Like a Box of Chocolates"));
        assertFalse(shown.contains("The Power of Believing You Can Improve"));
    }
}
