/*
 * Follows the inbox of user tata-1001 through fetching, local storage, read marking and deletion.
 * Messages fetched into MsgListActivity are also written to MsgSQLDataMan. After each step the
 * test compares the list rows with the database counts, and it reopens the inbox to show what was
 * kept.
 */
package com.tormevex.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.user.R;
import com.tormevex.user.UserDataMan;

import org.junit.Test;

import testsupport.ScreenTest;
import testsupport.Views;
import testsupport.Wait;

public class MsgTest extends ScreenTest {
    @Test
    public void fetchesStoresMarksReadAndDeletesMessages() {
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        Activity host = host();
        MsgForwardHelper.toMsgListActivity(host);
        ListView list = next(host, MsgListActivity.class).findViewById(R.id.xListView);
        // The three fetched messages are all unread at first, and each shows the unread tip icon.
        Wait.until(() -> rows(list) == 3);
        MsgSQLDataMan db = MsgSQLDataMan.getDbDataManager();
        assertEquals(3, db.listMsg(0, 400).size());
        assertEquals(3, db.getUnReadedMsgNum("tata-1001"));
        View news = row(list, "每日阅读已更新：\nThe Power of Habit");
        assertEquals(View.VISIBLE, news.findViewById(R.id.tipIcon).getVisibility());
        assertEquals("阅读", ((TextView) news.findViewById(R.id.source)).getText().toString());

        // A tap marks the message read; the inbox shows it so when it is opened again.
        news.performClick();
        // A tap lowers the unread count from 3 to 2 at once. The reopened list hides that row's
        // tip icon.
        assertEquals(2, db.getUnReadedMsgNum("tata-1001"));
        MsgForwardHelper.toMsgListActivity(host);
        ListView again = next(host, MsgListActivity.class).findViewById(R.id.xListView);
        Wait.until(() -> rows(again) == 3);
        assertEquals(View.GONE, row(again, "每日阅读已更新：\nThe Power of Habit").findViewById(R.id.tipIcon).getVisibility());

        // A confirmed long click removes the message from the open list and the database, and it
        // stays gone when the inbox is opened again.
        row(again, "Tom 关注了你").performLongClick();
        confirm();
        assertEquals(2, rows(again));
        assertEquals(2, db.listMsg(0, 400).size());
        MsgForwardHelper.toMsgListActivity(host);
        ListView later = next(host, MsgListActivity.class).findViewById(R.id.xListView);
        assertEquals(2, rows(later));
        assertNull(Views.withText(later, "Tom 关注了你"));
    }
}
