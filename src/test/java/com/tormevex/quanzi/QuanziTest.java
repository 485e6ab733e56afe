/*
 * Robolectric screen tests for the circle features: a person's page with follow and unfollow,
 * friend and follower lists, the score ranking, the message tabs, topic browsing, and composing
 * and deleting topics. Tests open screens from a host activity through QuanziForwardHelper. They
 * then use Wait.until to wait on the stub server's stores in Data, which they read and sometimes
 * change. Records a test adds to or takes from those stores are undone in finally blocks, so later
 * tests see the seeded data. signIn sets the current user before screens that need a login, and
 * forget() clears the local message table after each test.
 */
package com.tormevex.quanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.baike.BaikeDetailActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserDataMan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.Handlers;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Views;
import testsupport.Wait;

public class QuanziTest extends ScreenTest {
    /** How many messages the server sends at a time. */
    private static final int PAGE = 20;

    @After
    public void forget() {
        // Clears the locally kept messages, so messages one test loaded do not carry into the next
        // test's lists.
        QuanziHSQLDataMan.getDbDataManager().getSystemDbContext().executeSQL("delete from quanzi_msg");
    }

    private static void signIn(int id, String name) {
        // The tata id is built from the number, so signIn(1001, ...) passes "tata-1001" along with
        // a head picture URL ending in head1001.png.
        UserDataMan.getUserDataMan().tataToUser("tata-" + id, name, "http://media.service.example/head" + id + ".png");
    }

    /** A user's name as the server has it now (other tests may rename one). */
    private static String name(long userId) {
        // The match uses Long.equals, so only a userId stored as a Long matches. If no user has
        // the id, get() throws NoSuchElementException.
        return (String) Data.store("users").stream().filter(u -> Long.valueOf(userId).equals(u.get("userId"))).findFirst().get().get("name");
    }

    /** A comment of Amy's on an article, kept by the server as if she had posted it. */
    private static Map<String, Object> say(String content) {
        // The comment targets article 2001, comes from user 1003 and starts with zero ups. Callers
        // pass the returned map to remove() in their finally blocks to take it out of the comments
        // store again.
        Map<String, Object> said = new LinkedHashMap<>();
        said.put("targetId", "2001");
        said.put("source", "read");
        said.put("title", "The Power of Habit");
        said.put("fromId", "1003");
        said.put("fromLabel", "Amy");
        said.put("content", content);
        said.put("toTargetId", "0");
        said.put("ups", 0L);
        return Handlers.save("comments", said, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View firstRow(ListView list) {
        // Lays out the views first so the list has child rows. The index skips header views, such
        // as the pull-to-refresh header, so with one header the first data row is child 1.
        Screens.layout(list.getRootView());
        return list.getChildAt(list.getHeaderViewsCount());
    }

    /** The screen a tap on the row showing text asked for. */
    private static Intent opened(ListView list, String text) {
        // The list's context is its activity, whose shadow records the activity the tap starts.
        // The wait covers a start that happens only after the tap's work completes.
        Activity screen = (Activity) list.getContext();
        Screens.tapRow(list, text);
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return Screens.next(screen);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> cls) {
        // Waits until a fragment of the class is attached, then returns the first one found.
        Wait.until(() -> manager.getFragments().stream().anyMatch(cls::isInstance));
        return cls.cast(manager.getFragments().stream().filter(cls::isInstance).findFirst().get());
    }

    private static ListView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static List<Map<String, Object>> articles() {
        return Data.store("baike_acticles");
    }

    /** Lily's composer, as the circle opens it from host, with content typed in. */
    private AddTopicActicleActivity composer(Activity host, String content) {
        signIn(1001, "Lily");
        // Starts the composer from host, and next() then launches it from the started intent.
        QuanziForwardHelper.toAddTopicActicleActivity(host);
        AddTopicActicleActivity add = next(host, AddTopicActicleActivity.class);
        type(add, R.id.content, content);
        return add;
    }

    /** Picks a picture from the gallery and crops it, as the composer's picture button asks. */
    private void pickPicture(Activity add) throws Exception {
        // The picture button opens a panel whose album entry starts a gallery pick. The test
        // answers that pick with a 64 by 48 PNG written to the app's external files directory, as
        // a file Uri, and then goes through the crop step.
        click(add, R.id.addBookImage);
        click(add, R.id.tv_album_panel);
        Intent pick = Screens.next(add);
        File picture = new File(add.getExternalFilesDir(null), "topic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(add);
    }

    /** Taps 发布 until the screen closes: sending waits for the picture and the voice to be uploaded. */
    private static void send(Activity add) {
        // Wait.until repeats the predicate, so each round taps submit, settles pending work and
        // checks whether the screen is finishing. Taps made before the uploads end do not close
        // it.
        Wait.until(() -> {
            click(add, R.id.submitBtn);
            Screens.settle();
            return add.isFinishing();
        });
    }

    private static void chooseCategory(Activity screen, String title) {
        // The first open fetches the categories; they are listed when the dialog opens again.
        click(screen, R.id.categoryText);
        // The first dialog is closed unused, and the wait ensures the categories are stored before
        // the dialog is opened a second time.
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> !TopicDataMan.getDataMan().loadTopicCategorys().isEmpty());
        click(screen, R.id.categoryText);
        // Finds the view with the category's title in the second dialog and clicks it.
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title).performClick();
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void followsAndUnfollowsOnAPersonsPage() {
        Activity host = host();
        // No user is signed in yet, so the page is expected to refuse and finish.
        QuanziForwardHelper.toQuanziIndexActivity(host, "1003");
        // An activity that finishes in onCreate goes on to onDestroy alone.
        ActivityController<QuanziIndexActivity> closed = Robolectric.buildActivity(QuanziIndexActivity.class, Screens.next(host)).create();
        // Only create() was run, so the check sees the finish called during onCreate. destroy()
        // then ends the activity.
        assertTrue(closed.get().isFinishing());
        assertEquals("请先登录，才能看ta的个人主页", ShadowToast.getTextOfLatestToast());
        closed.destroy();

        signIn(1002, "Tom");
        QuanziForwardHelper.toQuanziIndexActivity(host, "1003");
        QuanziIndexActivity page = next(host, QuanziIndexActivity.class);
        // The button's "关注" text shows the page has loaded the follow state for user 1003.
        Wait.until(() -> "关注".equals(text(page, R.id.addFriendBtn)));
        assertEquals(name(1003), text(page, R.id.userName));
        // The follower count goes from 1 to 2 after following and back to 1 after unfollowing.
        assertEquals("1", text(page, R.id.tofriendnum));
        Screens.find(page.findViewById(R.id.xListView), "spaced review 这个方法试过，有用！");

        click(page, R.id.addFriendBtn);
        Wait.until(() -> "已关注".equals(text(page, R.id.addFriendBtn)));
        assertEquals("2", text(page, R.id.tofriendnum));
        click(page, R.id.addFriendBtn);
        Wait.until(() -> "关注".equals(text(page, R.id.addFriendBtn)));
        assertEquals("1", text(page, R.id.tofriendnum));
    }

    @Test
    public void listsFriendsAndFollowersAndOpensTheTappedOne() {
        signIn(1001, "Lily");
        Activity host = host();
        QuanziForwardHelper.toQuanziMyFriendActivity(host, "1001");
        ListView mine = next(host, QuanziMyFriendActivity.class).findViewById(R.id.xListView);
        // User 1001 follows exactly one user, 1003, so that row shows "已关注" and tapping it opens
        // the page of 1003.
        Wait.until(() -> rows(mine) == 1);
        assertEquals("已关注", text(row(mine, name(1003)), R.id.addFriendBtn));
        assertEquals("1003", opened(mine, name(1003)).getStringExtra("userId"));

        QuanziForwardHelper.toQuanziHisFriendActivity(host, "1001");
        ListView his = next(host, QuanziHisFriendActivity.class).findViewById(R.id.xListView);
        // The follower list of 1001 has two rows. Following 1002 back and unfollowing again leaves
        // the follow state as seeded.
        Wait.until(() -> rows(his) == 2);
        assertEquals("已关注", text(row(his, name(1003)), R.id.addFriendBtn));
        assertEquals("1002", opened(his, name(1002)).getStringExtra("userId"));

        // Following back from the list, then leaving it again.
        row(his, name(1002)).findViewById(R.id.addFriendBtn).performClick();
        Wait.until(() -> "已关注".equals(text(row(his, name(1002)), R.id.addFriendBtn)));
        row(his, name(1002)).findViewById(R.id.addFriendBtn).performClick();
        Wait.until(() -> "关注".equals(text(row(his, name(1002)), R.id.addFriendBtn)));
    }

    @Test
    public void ranksUsersByScores() {
        Activity host = host();
        QuanziForwardHelper.toRankByScoresActivity(host);
        ListView list = next(host, RankByScoresActivity.class).findViewById(R.id.xListView);
        // The ranking shows user 1001 first with 8 points and user 1002 with 3 points.
        Wait.until(() -> rows(list) >= 3);
        View first = firstRow(list);
        assertEquals("1", text(first, R.id.orderText));
        assertEquals(name(1001), text(first, R.id.title));
        assertEquals("8分", text(first, R.id.scores));
        assertEquals("3分", text(row(list, name(1002)), R.id.scores));
        assertEquals("1002", opened(list, name(1002)).getStringExtra("userId"));

        // Pulling the list down loads the ranking again: new points put the second user first.
        Map<String, Object> credit = new LinkedHashMap<>();
        // A credit record of 10 gold coins for user 1002, which the test expects to lift 1002
        // above the leader's 8 points once the list reloads. The finally block removes the record
        // so later tests rank as seeded.
        credit.put("userId", 1002L);
        credit.put("goldcoins", 10L);
        Data.store("user_credit_items").add(credit);
        try {
            Views.pull((EListView) list, 400);
            Wait.until(() -> name(1002).equals(text(firstRow(list), R.id.title)));
            // After the refresh, the header shows its pull label again.
            assertNotNull(Views.withText(list, "下拉刷新"));
        } finally {
            Data.store("user_credit_items").remove(credit);
        }
    }

    @Test
    public void showsTheLatestTheHottestAndTheBestReadMessages() {
        // Saved before the screen opens, so it is the newest message and heads the first page.
        Map<String, Object> first = say("读完第一章了。");
        // Starts as null so the finally block can run remove() even if the second comment was
        // never saved. Removing null from the list just returns false.
        Map<String, Object> second = null;
        try {
            Activity host = host();
            QuanziForwardHelper.toSocialMsgTabActivity(host);
            SocialMsgTabActivity social = next(host, SocialMsgTabActivity.class);
            FragmentManager pages = fragment(social.getSupportFragmentManager(), QuanziMsgTabFragment.class).getChildFragmentManager();
            QuanziMsgIndexFragment latestPage = fragment(pages, QuanziMsgIndexFragment.class);
            ListView latest = list(latestPage, R.id.xListView);
            Wait.until(() -> rows(latest) == PAGE);
            assertEquals("读完第一章了。", text(firstRow(latest), R.id.title));

            // A newer message comes in at the head, alone, when the list is pulled again.
            second = say("第二章更精彩。");
            // Calls onRefresh directly instead of pulling. The toast reports the one new message,
            // and the list grows from PAGE to PAGE + 1 rows.
            latestPage.onRefresh();
            waitToast("刷新1条信息");
            Wait.until(() -> rows(latest) == PAGE + 1);
            assertEquals("第二章更精彩。", text(firstRow(latest), R.id.title));

            ListView hot = list(fragment(pages, QuanziMsgHotestIndexFragment.class), R.id.xListView);
            Wait.until(() -> rows(hot) > 0);
            // The hottest tab's first row must show the highest ups count across every comment in
            // the store.
            long most = Data.store("comments").stream().mapToLong(c -> ((Number) c.get("ups")).longValue()).max().getAsLong();
            assertEquals(String.valueOf(most), text(firstRow(hot), R.id.zanText));

            // Switches to the best-read tab, which lists two messages with user Tom's first.
            click(social, R.id.strongTab);
            ListView best = list(fragment(pages, QuanziMsgHighestScoresIndexFragment.class), R.id.xListView);
            Wait.until(() -> rows(best) == 2);
            assertEquals("Tom", text(firstRow(best), R.id.userName));
        } finally {
            Data.store("comments").remove(first);
            Data.store("comments").remove(second);
        }
    }

    @Test
    public void browsesTopicsCategoriesAndACategorysTopics() {
        Activity host = host();
        QuanziForwardHelper.toTopicTabActivity(host);
        TopicTabActivity tabs = next(host, TopicTabActivity.class);
        ListView latest = list(fragment(tabs.getSupportFragmentManager(), TopicLastestFragment.class), R.id.topicList);
        // Four topics are listed. The newest is about the article The Power of Habit, and tapping
        // topic 4002 opens the article detail screen with id 4002.
        Wait.until(() -> rows(latest) == 4);
        assertEquals("推荐这篇文章，读完很有收获。", text(firstRow(latest), R.id.title));
        assertEquals("The Power of Habit", text(firstRow(latest), R.id.tTitle));
        Intent topic = opened(latest, "四级听力怎么提高？求推荐材料。");
        assertEquals(BaikeDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("4002", topic.getStringExtra("id"));

        click(tabs, R.id.webTab);
        ListView categories = list(fragment(tabs.getSupportFragmentManager(), TopicCategoryFragment.class), R.id.topicList);
        Wait.until(() -> rows(categories) == 3);
        // Each category row shows its topic count, and a tap starts a screen whose intent carries
        // the category's type code.
        assertEquals("2个话题", text(row(categories, "学习心得"), R.id.numText));
        Intent exam = opened(categories, "考试经验");
        assertEquals("exam", exam.getStringExtra("type"));

        // Starts the category screen from that intent. It lists the one exam topic and titles
        // itself with the category name.
        TopicByCategoryActivity category = start(TopicByCategoryActivity.class, exam);
        ListView list = category.findViewById(R.id.topicList);
        Wait.until(() -> rows(list) == 1);
        assertEquals("考试经验", text(category, R.id.titleText));
        assertEquals("4002", opened(list, "四级听力怎么提高？求推荐材料。").getStringExtra("id"));
    }

    @Test
    public void publishesATopicWithAPictureAndAVoice() throws Exception {
        Activity host = host();
        AddTopicActicleActivity add = composer(host, "Looking for a speaking partner.");
        pickPicture(add);
        // After the crop, the picture preview is shown.
        assertEquals(View.VISIBLE, add.findViewById(R.id.bookImage).getVisibility());
        recordVoice(add);
        chooseCategory(add, "每日打卡");
        assertEquals("每日打卡", text(add, R.id.categoryText));

        try {
            send(add);
            // showedToast checks every toast shown, not only the latest one.
            assertTrue(ShadowToast.showedToast("发布成功"));

            QuanziForwardHelper.toTopicActivity(host);
            ListView mine = next(host, MyTopicActivity.class).findViewById(R.id.topicList);
            // The list holds the new topic plus one topic the user already had. The new topic is
            // first, with its category, picture mark and voice mark shown.
            Wait.until(() -> rows(mine) == 2);
            View row = firstRow(mine);
            assertEquals("Looking for a speaking partner.", text(row, R.id.title));
            assertEquals("每日打卡", text(row, R.id.type));
            assertEquals(View.VISIBLE, row.findViewById(R.id.commentImage).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.fayin).getVisibility());
        } finally {
            // Removes the published topic by its content so later tests see the seeded articles.
            articles().removeIf(a -> "Looking for a speaking partner.".equals(a.get("content")));
        }
    }

    @Test
    public void aPictureTakenOffIsNotPublished() throws Exception {
        AddTopicActicleActivity add = composer(host(), "Second thoughts on the picture.");
        pickPicture(add);
        Screens.settle();
        click(add, R.id.addBookImage); // takes the picture off again
        chooseCategory(add, "学习心得");
        try {
            send(add);
            // The stored article must have no imgUrl, because the picture was taken off before
            // sending.
            assertTrue(articles().stream().anyMatch(a -> "Second thoughts on the picture.".equals(a.get("content")) && a.get("imgUrl") == null));
        } finally {
            articles().removeIf(a -> "Second thoughts on the picture.".equals(a.get("content")));
        }
    }

    @Test
    public void theComposerComesBackAfterTheScreenIsRebuilt() {
        signIn(1001, "Lily");
        Activity host = host();
        QuanziForwardHelper.toAddTopicActicleActivity(host);
        // setup() runs the activity through create, start, resume and visible. recreate() then
        // rebuilds it, and the typed text must survive into the new instance.
        ActivityController<AddTopicActicleActivity> add = Robolectric.buildActivity(AddTopicActicleActivity.class, Screens.next(host)).setup();
        type(add.get(), R.id.content, "Half a thought");
        add.recreate();
        assertEquals("Half a thought", text(add.get(), R.id.content));
        // Pauses, stops and destroys the rebuilt activity.
        add.pause().stop().destroy();
    }

    @Test
    public void publishingAsksToLogInAndNeedsTextAndACategory() {
        Activity host = host();
        QuanziForwardHelper.toTataSocialTabActivity(host);
        TataSocialTabActivity social = next(host, TataSocialTabActivity.class);
        click(social, R.id.addBtn);
        // Without a login, the add button toasts and starts LoginActivity instead of the composer.
        assertEquals("请先登录,再发布话题", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Screens.next(social).getComponent().getClassName());

        // Sent by nobody, the server refuses it.
        QuanziForwardHelper.toAddTopicActicleActivity(host);
        // The composer can still be opened directly, but the server refuses the send with "请先登录"
        // and the screen stays open.
        AddTopicActicleActivity add = next(host, AddTopicActicleActivity.class);
        type(add, R.id.content, "Anyone there?");
        chooseCategory(add, "学习心得");
        click(add, R.id.submitBtn);
        waitToast("请先登录");
        assertFalse(add.isFinishing());

        signIn(1001, "Lily");
        QuanziForwardHelper.toAddTopicActicleActivity(host);
        AddTopicActicleActivity empty = next(host, AddTopicActicleActivity.class);
        // Whitespace-only content is treated as empty. Content is checked before the category, and
        // neither failure saves an article.
        type(empty, R.id.content, "   ");
        click(empty, R.id.submitBtn);
        assertEquals("请填写话题内容", ShadowToast.getTextOfLatestToast());
        type(empty, R.id.content, "Anyone there?");
        click(empty, R.id.submitBtn);
        assertEquals("请选择话题分类", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertTrue(articles().stream().noneMatch(a -> "Anyone there?".equals(a.get("content"))));
    }

    @Test
    public void deletesOneOfMyTopics() {
        // A topic of user 1003 saved straight to the server, so the user's list shows it together
        // with the one seeded topic.
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("title", "Reading club on Friday?");
        topic.put("content", "Reading club on Friday?");
        topic.put("speakTime", 0L);
        topic.put("category", "学习心得");
        topic.put("categoryCode", "study");
        topic.put("userId", 1003L);
        topic.put("userName", "Amy");
        topic.put("updateTime", System.currentTimeMillis());
        Handlers.save("baike_acticles", topic, null);

        signIn(1003, "Amy");
        Activity host = host();
        QuanziForwardHelper.toTopicActivity(host);
        ListView mine = next(host, MyTopicActivity.class).findViewById(R.id.topicList);
        Wait.until(() -> rows(mine) == 2);
        View row = row(mine, "Reading club on Friday?");
        int position = mine.getPositionForView(row);
        // Calls the long-click listener directly, passing the row's position as both position and
        // id. confirm() accepts the delete dialog.
        mine.getOnItemLongClickListener().onItemLongClick(mine, row, position, position);
        confirm();
        Wait.until(() -> rows(mine) == 1);
        Screens.find(mine, "今天的跟读打卡完成");
        // contains() compares maps by their entries, so this checks that the record is gone from
        // the server store.
        assertFalse(articles().contains(topic));

        // Deleting the last one empties the list.
        Map<String, Object> last = articles().stream().filter(a -> "今天的跟读打卡完成".equals(a.get("content"))).findFirst().get();
        int at = articles().indexOf(last);
        try {
            View lastRow = row(mine, "今天的跟读打卡完成");
            mine.getOnItemLongClickListener().onItemLongClick(mine, lastRow, mine.getPositionForView(lastRow), 0);
            confirm();
            Wait.until(() -> rows(mine) == 0);
        } finally {
            if (!articles().contains(last)) articles().add(at, last);
        }
    }
}
