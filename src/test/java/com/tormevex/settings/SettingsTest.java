/*
 * Checks two screens started from buttons in the home screen's drawer: the about page and the
 * feedback form, which posts to the StubServer's feedbacks store. open() sets up Tabhome, clicks
 * the button, checks which activity home asked to start and then builds that activity from the
 * same intent, so the screen gets whatever extras home put there.
 */
package com.tormevex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galriro.xnodu.Tabhome;
import com.tormevex.eappbase.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Data;
import server.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The screen that a button of the home screen's drawer starts. */
    private static <T extends Activity> T open(Class<T> cls, int drawerButton) {
        // A fresh home is built for each open, so no drawer state carries between tests.
        Activity home = Robolectric.buildActivity(Tabhome.class).setup().get();
        home.findViewById(drawerButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheAppsNameVersionAndMaker() {
        FeedActivity about = open(FeedActivity.class, com.galriro.xnodu.R.id.aboutBtn);
        assertEquals("英语四六级", text(about, R.id.appName));
        assertEquals("1.0", text(about, R.id.appVersion));
        // All three texts come from the app's own resources and build version.
        assertEquals("tormevex", text(about, R.id.companyText));
    }

    @Test
    public void feedbackIsSentWithTheAppsNameAndContact() {
        FeedToMeActivity feed = open(FeedToMeActivity.class, com.galriro.xnodu.R.id.feedBtn);
        // The tip ends with a space, which the assert includes.
        assertEquals("您对英语四六级的建议 ", text(feed, R.id.tipText));
        // kept is the server's live list, so its size after sending shows what was stored, and
        // before keeps the check independent of other tests' feedback.
        List<Map<String, Object>> kept = Data.store("feedbacks");
        int before = kept.size();

        // An empty suggestion is refused and nothing is sent.
        feed.findViewById(R.id.sendBtn).performClick();
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
        assertEquals(before, kept.size());

        ((EditText) feed.findViewById(R.id.fankuiEditText)).setText("希望增加更多听力");
        ((EditText) feed.findViewById(R.id.contactText)).setText("me@example.org");
        feed.findViewById(R.id.sendBtn).performClick();
        // The screen finishes only after the server has accepted the feedback.
        Wait.until(feed::isFinishing);
        assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, kept.size());
        // The stored content joins the app name and the suggestion with "-", then the contact with
        // "--".
        assertEquals("英语四六级-希望增加更多听力--me@example.org", kept.get(before).get("content"));
    }
}
