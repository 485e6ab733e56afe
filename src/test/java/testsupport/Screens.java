package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Opens screens as the app starts them, lays them out on a phone-sized window, and closes them. */
public final class Screens {
    /**
     * Kept in the order opened, and closed newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A plain activity for the app's helpers to start screens from. */
    public Activity host() {
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Starts the screen of an intent the app made, after its first load. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails when the app's intent is for a different screen than the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        // Settled before layout, so what the first load posted back is in the views measured.
        settle();
        layout(controller.get());
        return controller.get();
    }

    /** The screen that from started last. */
    public static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    public void closeAll() {
        settle();
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        opened.clear();
        // Settled again so work the destroys posted back runs within this test.
        settle();
    }

    /**
     * Waits until the app's background work (requests, audio) and what it posts back are done: idle
     * at three checks in a row, since a task handed to a pool thread counts as active only once
     * that thread has started it.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Any sign of work resets the count, so the three idle checks must come in a row.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    public static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    public static void layout(View root) {
        // Exactly 480x1600, whatever the views ask for, so every test sees the same layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    public static TextView find(View root, String text) {
        TextView view = Views.withText(root, text);
        assertNotNull("not shown: " + text, view);
        return view;
    }

    /** Taps the list row that shows text, as a finger would (its position counts the list's headers). */
    public static void tapRow(ListView list, String text) {
        layout(list.getRootView());
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        // The position counts the list's headers, as a tap on the row would report it. The id
        // passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The texts of a list's rows, headers and footers included, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts and hidden subtrees are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
