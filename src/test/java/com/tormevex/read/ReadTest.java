/*
 * Covers the daily reading flow. It checks today's and past days' lists, the reader with word
 * lookup, favourite, comments, sharing and the reading report, the favourites list, the history of
 * days, and the category grid. Screens open through ReadForwardHelper or ReadBrowserActivity.open
 * and are taken with next(). The reader starts only once its article is fetched, so reader() waits
 * for a started intent first. The @After hook clears history and the favourites of ids 2001 to
 * 2006 so these do not carry into the next test.
 */
package com.tormevex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.ETMan;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.comment.CommentActivity;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.history.TTSQLDataMan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import server.Data;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Views;
import testsupport.Wait;

public class ReadTest extends ScreenTest {
    @After
    public void noFavouritesNorHistory() {
        TTSQLDataMan.getDbDataManager().deleteHistoryAll();
        for (long id = 2001; id <= 2006; id++) {
            // Builds a ReadActicle from JSON with only the id set, which is all removeFavor is
            // given here.
            ReadDataMan.getReadDataMan().removeFavor(ETMan.getMananger().getGson().fromJson("{\"id\":" + id + "}", ReadActicle.class));
        }
    }

    private static String daysAgo(int n) {
        // Formats a time n days before now with TimeUtil, matching the day labels of the history
        // list. For n = 1 this subtracts 86,400,000 ms; n * 24 * 3600 is int arithmetic before the
        // long multiply.
        return TimeUtil.getDate(System.currentTimeMillis() - n * 24 * 3600 * 1000L);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ReadIndexListActivity day(String day) {
        Activity host = host();
        // An empty day opens today's list; a date opens that day's list.
        ReadForwardHelper.toReadIndexListActivity(host, day);
        return next(host, ReadIndexListActivity.class);
    }

    /** The reader that from opens once the article has come. */
    private ReadBrowserActivity reader(Activity from) {
        // Polls with peek so the intent stays for next() to take.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, ReadBrowserActivity.class);
    }

    private ReadBrowserActivity article(long id) {
        Activity host = host();
        ReadBrowserActivity.open(id, host);
        return reader(host);
    }

    @Test
    public void todaysListShowsTodaysArticles() {
        ReadIndexListActivity today = day("");
        ListView list = today.findViewById(R.id.xListView);
        assertEquals("每日阅读", text(today, R.id.bannerTitle));
        // Today's list has the plain banner and a history button. A past day's list puts the date
        // in the banner and hides the button.
        assertEquals(View.VISIBLE, today.findViewById(R.id.historyBtn).getVisibility());
        assertEquals(2, rows(list));
        assertEquals("Why small routines shape our days", ((TextView) row(list, "The Power of Habit").findViewById(R.id.subtitle)).getText());
        assertEquals("难度：六级  |  单词数：152 | 类别： Science", ((TextView) row(list, "Why We Sleep").findViewById(R.id.category)).getText());
    }

    @Test
    public void pastDaysOpenTheirOwnLists() {
        ReadIndexListActivity today = day("");
        click(today, R.id.historyBtn);
        HistoryReadIndexListActivity history = next(today, HistoryReadIndexListActivity.class);
        ListView days = history.findViewById(R.id.xListView);
        Screens.find(days, "仅包含最近一个月内容");
        history.onRefresh();
        // The refreshed history covers 30 days.
        assertEquals(30, rows(days));

        Screens.tapRow(days, daysAgo(1));
        ReadIndexListActivity yesterday = next(history, ReadIndexListActivity.class);
        assertEquals("每日阅读(" + daysAgo(1) + ")", text(yesterday, R.id.bannerTitle));
        assertEquals(View.GONE, yesterday.findViewById(R.id.historyBtn).getVisibility());
        ListView list = yesterday.findViewById(R.id.xListView);
        assertEquals(2, rows(list));
        row(list, "The Tea Trade");
        row(list, "Cities on Bicycles");
    }

    @Test
    public void aDayWithNoArticlesShowsNone() {
        day("");
        // A date three days back has no articles, so its list is empty.
        ReadIndexListActivity empty = day(daysAgo(3));
        assertEquals(0, rows((ListView) empty.findViewById(R.id.xListView)));
    }

    @Test
    public void readsAnArticleLooksUpAWordFavouritesCommentsAndShares() {
        ReadIndexListActivity today = day("");
        Screens.tapRow(today.findViewById(R.id.xListView), "The Power of Habit");
        ReadBrowserActivity reader = reader(today);
        assertEquals("The Power of Habit", text(reader, R.id.titleText));
        WebView page = reader.findViewById(R.id.webview);
        // The article body reaches the WebView through loadDataWithBaseURL, so its HTML is checked
        // there.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Every habit starts with a cue"));
        int comments = 0;
        for (Map<String, Object> c : Data.store("comments")) {
            if ("2001".equals(c.get("targetId")) && "read".equals(c.get("source"))) comments++;
        }
        // The comment button shows the number of stored comments on 2001 from the read source.
        assertEquals(String.valueOf(comments), text(reader, R.id.commentBtn));

        // A tapped word (the page's script calls the app) opens the lookup popup.
        ((ReadBrowserActivity.ReadBrowserApi) shadowOf(page).getJavascriptInterface("readBrowserApi"))
                .showTranslate("habit", "Every habit starts with a cue, a routine and a reward.", "10", "10");
        // Runs the queued work so the lookup popup is showing before its word is read.
        Screens.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("habit", ((TextView) popup.findViewById(R.id.word)).getText().toString());

        ImageView favor = reader.findViewById(R.id.favorBtn);
        // The icon starts as the unfavoured resource and switches on tap.
        assertEquals(R.drawable.read_listenfavor, shadowOf(favor.getDrawable()).getCreatedFromResId());
        favor.performClick();
        assertEquals(R.drawable.read_listenfavored, shadowOf(favor.getDrawable()).getCreatedFromResId());

        click(reader, R.id.commentBtn);
        CommentActivity thread = next(reader, CommentActivity.class);
        assertEquals("The Power of Habit", ((TextView) thread.findViewById(R.id.titleText)).getText().toString());

        click(reader, R.id.shareToTopicBtn);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        Screens.find(share.getContentView(), "微信好友");

        // The reading is reported to the server once.
        Wait.until(() -> {
            // Polls a copy of the store for a type 1 record with values 2001, which marks this
            // reading.
            for (Map<String, Object> s : new ArrayList<>(Data.store("read_user_stats"))) {
                if ("2001".equals(s.get("values")) && "1".equals(s.get("type"))) return true;
            }
            return false;
        });
    }

    @Test
    public void anArticleThatCannotBeFetchedOpensNothing() {
        Activity host = host();
        ReadBrowserActivity.open(2099L, host);
        waitToast("无法获取数据");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The favourites list, once two articles have been favourited (the newer, 2003, first). */
    private ReadFavorListActivity twoFavourites() {
        // Each article is opened, fetched and favourited in turn, 2001 before 2003.
        click(article(2001), R.id.favorBtn);
        click(article(2003), R.id.favorBtn);
        Activity host = host();
        ReadForwardHelper.toReadFavorListActivity(host);
        return next(host, ReadFavorListActivity.class);
    }

    @Test
    public void managesReadingFavourites() {
        ReadFavorListActivity favourites = twoFavourites();
        ListView list = favourites.findViewById(R.id.xListView);
        assertEquals(2, rows(list));
        assertEquals(View.GONE, favourites.findViewById(R.id.noListViewBtn).getVisibility());

        // The newest favourite comes first; the second row opens its own article.
        assertEquals(list.getChildAt(0), row(list, "The Tea Trade"));
        Screens.tapRow(list, "The Power of Habit");
        assertEquals("The Power of Habit", text(reader(favourites), R.id.titleText));

        View tea = row(list, "The Tea Trade");
        // The long click gets the row's list position, and confirm deletes it, leaving the other
        // favourite as the only row.
        list.getOnItemLongClickListener().onItemLongClick(list, tea, list.getPositionForView(tea), 0);
        confirm();
        assertEquals(1, rows(list));
        row(list, "The Power of Habit");
        assertNull(Views.withText(list, "The Tea Trade"));
    }

    @Test
    public void aFavouriteRemovedInTheReaderLeavesTheTappedOneToDelete() {
        ReadFavorListActivity favourites = twoFavourites();
        ListView list = favourites.findViewById(R.id.xListView);
        Screens.tapRow(list, "The Tea Trade");
        // 2003 is unfavoured from its reader while the list behind keeps its rows.
        click(reader(favourites), R.id.favorBtn);

        // Back on the list, which still shows both, the second row is deleted.
        View habit = row(list, "The Power of Habit");
        // The long-clicked row must be the one deleted, so the stored favourites and the list both
        // end empty.
        list.getOnItemLongClickListener().onItemLongClick(list, habit, list.getPositionForView(habit), 0);
        confirm();
        assertTrue(ReadDataMan.getReadDataMan().listFavors().isEmpty());
        assertEquals(0, rows(list));
    }

    @Test
    public void refreshingTheHistoryShowsEachDayOnce() {
        Activity host = host();
        ReadForwardHelper.toReadIndexHistoryActivity(host);
        HistoryReadIndexActivity history = next(host, HistoryReadIndexActivity.class);
        // Refreshing must not add days twice, so there are still 30 rows.
        history.onRefresh();
        assertEquals(30, rows((ListView) history.findViewById(R.id.xListView)));
    }

    @Test
    public void categoriesListTheirArticles() {
        // The category fragment sits in a bare FragmentActivity. commitNow adds it at once, so its
        // grid can be looked up on the next line.
        FragmentActivity host = start(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReadCategoryFragment()).commitNow();
        GridView grid = host.findViewById(R.id.topicList);
        // The grid fills asynchronously, so the test waits for four categories.
        Wait.until(() -> grid.getCount() == 4);
        Screens.layout(host);
        View culture = Screens.find(grid, "Culture");
        while (culture.getParent() != grid) culture = (View) culture.getParent();
        grid.performItemClick(culture, grid.getPositionForView(culture), 0);

        ReadListActivity category = next(host, ReadListActivity.class);
        // The category list's banner shows culture in lower case, where the grid cell showed
        // Culture.
        assertEquals("culture", text(category, R.id.bannerTitle));
        ListView list = category.findViewById(R.id.xListView);
        assertEquals(2, rows(list));
        Screens.tapRow(list, "Learning a Language at Any Age");
        assertEquals("Learning a Language at Any Age", text(reader(category), R.id.titleText));
    }
}
