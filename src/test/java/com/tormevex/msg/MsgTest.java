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
import org.robolectric.android.controller.ActivityController;

import testsupport.ScreenTest;
import testsupport.Views;
import testsupport.Wait;

public class MsgTest extends ScreenTest {
    @Test
    public void fetchesStoresMarksReadAndDeletesMessages() {
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        Activity host = host();
        MsgForwardHelper.toMsgListActivity(host);
        ActivityController<MsgListActivity> controller = start(MsgListActivity.class, started(host));
        ListView list = controller.get().findViewById(R.id.xListView);
        Wait.until(() -> rows(list) == 3);
        MsgSQLDataMan db = MsgSQLDataMan.getDbDataManager();
        assertEquals(3, db.listMsg(0, 400).size());
        assertEquals(3, db.getUnReadedMsgNum("tata-1001"));
        View news = row(list, "每日阅读已更新：\nThe Power of Habit");
        assertEquals(View.VISIBLE, news.findViewById(R.id.tipIcon).getVisibility());
        assertEquals("阅读", ((TextView) news.findViewById(R.id.source)).getText().toString());

        // A tap marks the message read; the list shows it so when it is loaded again.
        news.performClick();
        assertEquals(2, db.getUnReadedMsgNum("tata-1001"));
        controller.pause().resume();
        Wait.until(() -> rows(list) == 3);
        assertEquals(View.GONE, row(list, "每日阅读已更新：\nThe Power of Habit").findViewById(R.id.tipIcon).getVisibility());

        row(list, "Tom 关注了你").performLongClick();
        confirm();
        assertEquals(2, rows(list));
        assertEquals(2, db.listMsg(0, 400).size());
        controller.pause().resume();
        settle();
        assertEquals(2, rows(list));
        assertNull(Views.withText(list, "Tom 关注了你"));
    }
}
