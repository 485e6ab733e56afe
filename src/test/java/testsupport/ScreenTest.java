package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galriro.xnodu.ForwardHelper;
import com.galriro.xnodu.Tabhome;
import com.tormevex.etool.cropper.TTCropperActivity;
import com.tormevex.publish.R;
import com.tormevex.publish.view.PublishAudioRecorder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import server.StubServer;

/**
 * Base of the tests that open screens against the stand-in server: the screens are started as
 * the app starts them (Screens) and destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test closes only the screens it opened.
     */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void server() {
        // Runs once per class, before any test.
        StubServer.start();
    }

    @After
    public void close() {
        screens.closeAll();
    }

    public Activity host() {
        return screens.host();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        return screens.start(cls, intent);
    }

    /** The home screen, as the splash opens it (ForwardHelper.toMain). */
    public Tabhome home() {
        Activity host = host();
        ForwardHelper.toMain(host);
        // Fails unless the host's next started activity is a Tabhome.
        return next(host, Tabhome.class);
    }

    /** The screen from started next, as the app asked for it. */
    public <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, Screens.next(from));
    }

    /**
     * Crops the picture as the cropper that screen started does (its 确定 button) and hands the
     * result back to screen.
     */
    public void crop(Activity screen) {
        // Takes the intent the screen started last, which is no longer queued afterward.
        Intent crop = Screens.next(screen);
        TTCropperActivity cropper = start(TTCropperActivity.class, crop);
        click(cropper, com.tormevex.base.R.id.cropper_ok);
        // Returned with the cropper's result code and data, matched to the screen's request
        // through the crop intent.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Opens the composer's recorder (where it has a button for it) and holds its record button for a little over a second. */
    public static void recordVoice(Activity screen) {
        // Clicked only where the screen has that view.
        if (screen.findViewById(R.id.im_record_voice) != null) click(screen, R.id.im_record_voice);
        View button = screen.findViewById(R.id.im_record);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        PublishAudioRecorder recorder = screen.findViewById(R.id.lv_record);
        // The release waits until the recorder counts a full second, whatever the wall time.
        Wait.until(() -> recorder.getRecordLengthInMillis() >= 1000);
        // Same down time as the press and 1100 ms later in event time, so the press reads as held
        // over a second.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the recorder's posted work run before checking that it wrote a file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(new File(recorder.getVoicePath()).isFile());
    }

    /** The class of the screen from started next. */
    public static String startedClass(Activity from) {
        return Screens.next(from).getComponent().getClassName();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void waitToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of a list's own adapter, without its header and footer views. */
    public static int rows(ListView list) {
        // For example, 12 items with one header and one footer give 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list row showing text (after a layout of the screen). */
    public static View row(ListView list, String text) {
        Screens.layout(list.getRootView());
        View view = Screens.find(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** Taps 确定 on the dialog shown last. */
    public static void confirm() {
        assertNotNull(ShadowDialog.getLatestDialog());
        // Clicks the first view showing 确定 with performClick, not a touch.
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }
}
