package com.tormevex.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.view.EListView;
import com.tormevex.user.UserDataMan;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.Data;
import server.StubServer;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Views;
import testsupport.Wait;

/**
 * Drives the comment screens against the stub server's comments store. It covers reading and
 * paging a thread, a refresh during paging, posting text, replies, a picture and a voice, likes,
 * the my-comments and replies-to-me lists, and a single comment's thread. Helpers open a
 * CommentActivity through CommentForwardHelper and take it with next(), set the composer text, and
 * publish while waiting for a given toast. Data.store("comments") is the server-side record that
 * list contents and posted fields are compared with.
 */
public class CommentTest extends ScreenTest {
    private static void signIn(String name) {
        // Names map to open ids 1001 and 1002 for the two checked names. Any other name maps to
        // 1003, and a null name throws NullPointerException.
        int id = name.equals("Lily") ? 1001 : name.equals("Tom") ? 1002 : 1003;
        UserDataMan.getUserDataMan().tataToUser("tata-" + id, name, "http://media.service.example/head" + id + ".png");
    }

    /**
     * Opens the thread on targetId. title appears in the title bar, and source is the item kind
     * (read or audio in these tests).
     */
    private CommentActivity open(long targetId, String title, String source) {
        Activity host = host();
        CommentForwardHelper.toCommentActivity(host, targetId, title, source);
        return next(host, CommentActivity.class);
    }

    /**
     * Returns a fresh list of matches in store order, so a list taken earlier does not grow with
     * later posts.
     */
    private static List<Map<String, Object>> stored(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : Data.store("comments")) {
            if (filter.test(c)) found.add(c);
        }
        return found;
    }

    private static List<Map<String, Object>> storedOn(String targetId) {
        return stored(c -> targetId.equals(c.get("targetId")));
    }

    /**
     * Gives the first stored comment with exactly this content, or null. The tests use it to check
     * that a post or a delete reached the server.
     */
    private static Map<String, Object> storedWith(String content) {
        List<Map<String, Object>> found = stored(c -> content.equals(c.get("content")));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Sets the composer text directly, with no key events.
     */
    private static void write(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.tv_comment_fake)).setText(text);
    }

    /**
     * Taps publish and waits for the given toast, which is how success or a specific refusal is
     * detected.
     */
    private static void publish(Activity screen, String toast) {
        click(screen, R.id.tv_publish);
        waitToast(toast);
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.commentList);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a picture from the gallery and crops it, as the composer's 图片 → 相册 asks. */
    private void pickPicture(Activity screen) throws Exception {
        // Opens the photo panel and picks the album option; the screen must answer with an
        // ACTION_PICK intent.
        click(screen, R.id.im_choose_photo);
        click(screen, R.id.tv_album_panel);
        Intent pick = Screens.next(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes a real 64 by 48 PNG to app storage, so that reading the picked file finds an
        // image.
        File picture = new File(screen.getExternalFilesDir(null), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with a file URI as a gallery would; crop() then completes the crop step
        // that follows.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(screen);
    }

    /** Scrolls to the end of the list and taps 查看更多. */
    private static void loadMore(ListView list) {
        // Selecting the second-to-last position scrolls the footer into view. Laying out the root
        // then creates it, so it can be found and tapped.
        list.setSelection(list.getCount() - 2);
        Screens.layout(list.getRootView());
        Views.withText(list, "查看更多").performClick();
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void readsAnItemsCommentsAndLoadsMore() {
        CommentActivity screen = open(2001L, "The Power of Habit", "read");
        EListView list = (EListView) list(screen);
        // The first page holds 20 rows.
        Wait.until(() -> rows(list) == 20);
        assertEquals("The Power of Habit", text(screen.getWindow().getDecorView(), R.id.titleText));
        View first = row(list, "这篇文章的生词不多，适合早读。");
        assertEquals("Lily", text(first, R.id.commentNickname));
        assertEquals("0", text(first, R.id.zanText));
        assertEquals(View.VISIBLE, row(list, "第二段的长难句值得反复读。").findViewById(R.id.mainimage).getVisibility());

        // After the second page, every comment stored on 2001 is listed. A further load only
        // toasts and removes the 查看更多 footer.
        int total = storedOn("2001").size();
        loadMore(list);
        Wait.until(() -> rows(list) == total);
        loadMore(list);
        waitToast("没有更多评论");
        assertEquals(total, rows(list));
        assertNull(Views.withText(list, "查看更多"));
    }

    @Test
    public void aPullWhileMoreAreLoadingShowsTheFirstPageAgain() {
        CommentActivity screen = open(2001L, "The Power of Habit", "read");
        ListView list = list(screen);
        Wait.until(() -> rows(list) == 20);
        loadMore(list);
        // Refreshing while the second page loads must end with just the first page, in order: 20
        // rows with the first comment directly below the headers.
        screen.onRefresh();
        Screens.settle();
        assertEquals(20, rows(list));
        assertEquals(list.getChildAt(list.getHeaderViewsCount()), row(list, "这篇文章的生词不多，适合早读。"));
    }

    @Test
    public void postsAndRepliesToTheTappedComment() {
        // Signs in as open id tata-1003, so this user's posts are told apart by openId.
        signIn("Amy");
        CommentActivity screen = open(2002L, "BBC Minute", "audio");
        ListView list = list(screen);
        Wait.until(() -> rows(list) == storedOn("2002").size());

        write(screen, "第三遍全听懂了。");
        publish(screen, "发布成功");
        Map<String, Object> posted = storedWith("第三遍全听懂了。");
        // A top-level post carries toTargetId 0; a reply carries the id of the comment it answers.
        assertEquals("tata-1003", posted.get("openId"));
        assertEquals("0", posted.get("toTargetId"));
        row(list, "第三遍全听懂了。");

        // The second row is Lily's comment: the reply goes to it, not to the row above.
        View lily = row(list, "第二遍听懂了大部分。");
        // The click passes the row's own list position. The composer is then prefilled with the
        // reply prefix naming that comment's author.
        list.performItemClick(lily, list.getPositionForView(lily), 0);
        // Runs the queued main-thread work so the prefilled text is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回复Lily : ", text(screen.getWindow().getDecorView(), R.id.tv_comment_fake));
        write(screen, "回复Lily : 一起加油！");
        publish(screen, "回复成功");
        // The reply points at the tapped comment, whose stored id is 5102.
        assertEquals("5102", storedWith("回复Lily : 一起加油！").get("toTargetId"));

        // Reopening the thread reloads from the server, so both new posts must come back from
        // there and not only from the earlier screen.
        ListView again = list(open(2002L, "BBC Minute", "audio"));
        Wait.until(() -> rows(again) == storedOn("2002").size());
        row(again, "第三遍全听懂了。");
        row(again, "回复Lily : 一起加油！");
    }

    @Test
    public void postsAPictureAndAVoiceReply() throws Exception {
        signIn("Tom");
        CommentActivity screen = open(2003L, "Daily English", "read");
        pickPicture(screen);
        // The recording made here is expected to last 1000 ms, as the stored speakTime shows.
        recordVoice(screen);
        write(screen, "配图和朗读");
        publish(screen, "发布成功");

        Map<String, Object> posted = storedWith("配图和朗读");
        // Picture and voice are uploaded before the comment. The stored comment holds two
        // different file URLs from the stub server.
        assertTrue(String.valueOf(posted.get("imgUrl")).startsWith(StubServer.FILES_URL));
        assertTrue(String.valueOf(posted.get("speakUrl")).startsWith(StubServer.FILES_URL));
        assertNotEquals(posted.get("imgUrl"), posted.get("speakUrl"));
        assertEquals("1000", posted.get("speakTime"));

        ListView again = list(open(2003L, "Daily English", "read"));
        Wait.until(() -> rows(again) == storedOn("2003").size());
        View row = row(again, "配图和朗读");
        assertEquals(View.VISIBLE, row.findViewById(R.id.mainimage).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playContainer).getVisibility());
    }

    @Test
    public void postingAsksToLogInFirstAndNeedsSomething() {
        CommentActivity screen = open(2003L, "Daily English", "read");
        // With no user signed in, publishing is refused by a toast before anything is sent.
        write(screen, "没登录也想评论");
        click(screen, R.id.tv_publish);
        assertEquals("请先登录，再发表评论，谢谢！", ShadowToast.getTextOfLatestToast());

        signIn("Amy");
        // Signed in, but with empty text and no attachment, publishing is refused with the
        // empty-comment toast.
        write(screen, "");
        click(screen, R.id.tv_publish);
        assertEquals("评论为空", ShadowToast.getTextOfLatestToast());
        // settle lets any stray request finish, so a late post would show up in the null check.
        Screens.settle();
        assertNull(storedWith("没登录也想评论"));
    }

    @Test
    public void likesAndUnlikesAComment() {
        ListView list = list(open(2001L, "The Power of Habit", "read"));
        Wait.until(() -> rows(list) > 0);
        View row = row(list, "第二段的长难句值得反复读。");
        Map<String, Object> stored = storedWith("第二段的长难句值得反复读。");
        // Takes the stored like count first, because the like changes it on the server.
        long ups = ((Number) stored.get("ups")).longValue();

        row.findViewById(R.id.zanimage).performClick();
        // The row's count changes at once. The stored count and the local liked flag for comment
        // 5002 follow later, so both are waited for.
        assertEquals(String.valueOf(ups + 1), text(row, R.id.zanText));
        Wait.until(() -> ((Number) stored.get("ups")).longValue() == ups + 1);
        Wait.until(() -> CommentDataMan.getCommentDataMan().isUps("5002"));

        row.findViewById(R.id.zanimage).performClick();
        // A second tap undoes the like, on screen and on the server.
        assertEquals(String.valueOf(ups), text(row, R.id.zanText));
        Wait.until(() -> ((Number) stored.get("ups")).longValue() == ups);
        Wait.until(() -> !CommentDataMan.getCommentDataMan().isUps("5002"));
    }

    @Test
    public void listsMyCommentsNewestFirstAndDeletesOne() {
        signIn("Lily");
        Activity host = host();
        // Lists the signed-in user's comments across the read, audio and baike sources.
        CommentForwardHelper.toMyCommentActivity(host, "read,audio,baike", null);
        MyCommentActivity screen = next(host, MyCommentActivity.class);
        ListView list = list(screen);
        List<Map<String, Object>> mine = stored(c -> "tata-1001".equals(c.get("openId")));
        Wait.until(() -> rows(list) == mine.size());
        Screens.layout(screen);
        // Newest first: the user's last stored comment is the top row, and a comment from the
        // baike source is labelled 百科.
        assertEquals(mine.get(mine.size() - 1).get("content"), text(list.getChildAt(0), R.id.title));
        assertEquals("百科", text(row(list, "这条评论稍后删除。"), R.id.source));

        // After the confirmation, the row leaves the list and the comment leaves the server store.
        row(list, "这条评论稍后删除。").performLongClick();
        confirm();
        Wait.until(() -> rows(list) == mine.size() - 1);
        assertNull(storedWith("这条评论稍后删除。"));
        assertNull(Views.withText(list, "这条评论稍后删除。"));
    }

    @Test
    public void listsRepliesToMe() {
        signIn("Lily");
        Activity host = host();
        CommentForwardHelper.toToMyCommentActivity(host, "read,audio", null);
        ListView list = list(next(host, ToMyCommentActivity.class));
        // Replies to the user list the replier as author. No view in the list has exactly the
        // user's own name as its text.
        Wait.until(() -> rows(list) >= 2);
        assertEquals("Tom", text(row(list, "回复Lily : 我也这么觉得，第一段就很吸引人。"), R.id.userName));
        row(list, "回复Lily : 我觉得译成“核心习惯”不错。");
        assertNull(Views.withText(list, "Lily"));
    }

    @Test
    public void opensACommentThreadAndRepliesInIt() {
        signIn("Amy");
        Activity host = host();
        // 99999 is not a stored comment, so only the load-error toast appears and no screen
        // starts.
        CommentDetailActivity.open(99999L, host);
        waitToast("加载数据错误");
        assertNull(shadowOf(host).getNextStartedActivity());

        // Comment 5001 opens once fetched, showing its text, its author and the title of the item
        // it was made on.
        CommentDetailActivity.open(5001L, host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        CommentDetailActivity thread = next(host, CommentDetailActivity.class);
        View root = thread.getWindow().getDecorView();
        assertEquals("The Power of Habit", text(root, R.id.titleText));
        assertEquals("Lily", text(root, R.id.userName));
        assertEquals("这篇文章的生词不多，适合早读。", text(root, R.id.content));
        assertEquals("The Power of Habit", text(root, R.id.tTitle));
        ListView list = list(thread);
        row(list, "回复Lily : 我也这么觉得，第一段就很吸引人。");

        write(thread, "我也喜欢这篇。");
        publish(thread, "发布成功");
        Map<String, Object> posted = storedWith("我也喜欢这篇。");
        // Posting from the thread replies to the opened comment (toTargetId 5001) on its item
        // (targetId 2001).
        assertEquals("5001", posted.get("toTargetId"));
        assertEquals("2001", posted.get("targetId"));
        thread.onRefresh();
        // After a refresh, the list holds every stored reply to 5001, and the screen stays open
        // after posting.
        Wait.until(() -> rows(list) == stored(c -> "5001".equals(c.get("toTargetId"))).size());
        row(list, "我也喜欢这篇。");
        assertFalse(thread.isFinishing());
    }
}
