/*
 * Checks that the user credit screen, opened through UserInfoForwardHelper from a plain host
 * activity after UserDataMan.tataToUser is given a user, lists three credit rows from the test
 * server with their coin and remark texts. It also checks that reopening the screen shows all
 * three rows at once.
 */
package com.tormevex.usercredit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.eappbase.R;
import com.tormevex.user.UserDataMan;

import org.junit.Test;

import testsupport.ScreenTest;
import testsupport.Wait;

public class UserCreditTest extends ScreenTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersCreditHistory() {
        UserDataMan.getUserDataMan().tataToUser("tata-1001", "Lily", "http://media.service.example/head1001.png");
        Activity host = host();
        UserInfoForwardHelper.toUserCreditItemActivity(host);
        ListView list = next(host, UserCreditItemActivity.class).findViewById(R.id.commentList);
        // rows() leaves out header and footer views, so this waits for exactly three adapter rows.
        Wait.until(() -> rows(list) == 3);
        View share = row(list, "分享激励");
        // The text is trimmed, so spaces around the amount don't affect the check.
        assertEquals("+5银币", text(share, R.id.coinsText).trim());
        assertEquals("分享文章 The Power of Habit", text(share, R.id.remarkText));
        assertEquals("+1金币", text(row(list, "建议激励"), R.id.coinsText).trim());
        // row() fails if no row shows this text, so this line only checks that the row exists.
        row(list, "评论激励");

        // The list is kept, and shown at once the next time.
        ListView again = next(hostOpening(), UserCreditItemActivity.class).findViewById(R.id.commentList);
        // No wait here, so the rows must already be present once start() settles and lays out the
        // screen.
        assertEquals(3, rows(again));
    }

    /**
     * Returns the host after it has asked to open the credit screen, so next() can take that
     * intent.
     */
    private Activity hostOpening() {
        Activity host = host();
        UserInfoForwardHelper.toUserCreditItemActivity(host);
        return host;
    }
}
