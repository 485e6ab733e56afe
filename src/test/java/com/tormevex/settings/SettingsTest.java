package com.tormevex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.eappbase.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import server.Data;
import server.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The screen that the helper's call starts from a plain activity. */
    private static <T extends Activity> T open(Class<T> cls, Consumer<Activity> forward) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        forward.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheAppsNameVersionAndMaker() {
        FeedActivity about = open(FeedActivity.class, SettingsForwardHelper::toFeedActivity);
        assertEquals("英语四六级", text(about, R.id.appName));
        assertEquals("1.0", text(about, R.id.appVersion));
        assertEquals("tormevex", text(about, R.id.companyText));
    }

    @Test
    public void feedbackIsSentWithTheAppsNameAndContact() {
        FeedToMeActivity feed = open(FeedToMeActivity.class, SettingsForwardHelper::toFeedToMeActivity);
        assertEquals("您对英语四六级的建议 ", text(feed, R.id.tipText));
        List<Map<String, Object>> kept = Data.store("feedbacks");
        int before = kept.size();

        // An empty suggestion is refused and nothing is sent.
        feed.findViewById(R.id.sendBtn).performClick();
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
        assertEquals(before, kept.size());

        ((EditText) feed.findViewById(R.id.fankuiEditText)).setText("希望增加更多听力");
        ((EditText) feed.findViewById(R.id.contactText)).setText("me@example.org");
        feed.findViewById(R.id.sendBtn).performClick();
        Wait.until(feed::isFinishing);
        assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, kept.size());
        assertEquals("英语四六级-希望增加更多听力--me@example.org", kept.get(before).get("content"));
    }
}
