package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;
import testsupport.Views;

/**
 * The start command (README): plays the host's part. Starts the stand-in server and the
 * manifest's launcher activity (or the one named by -Dscreen, with string extras from
 * -Dextras="k=v;k2=v2", a value like 42L as a long), lets the app run through its own delays,
 * then follows each activity it starts, printing every screen's class and texts and drawing it
 * to target/screens/. -Dtap="text1;text2" taps, on screen n, what shows the n-th text (a list
 * row or the button it is on), as a user would, before following.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The host plays any audio the app asks for (half a second each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest has no launcher yet: name a screen with -Dscreen=<class>");
        } else {
            intent = new Intent(app, Class.forName(screen));
            for (String pair : System.getProperty("extras", "").split(";")) {
                int eq = pair.indexOf('=');
                String v = pair.substring(eq + 1);
                if (eq > 0 && v.matches("-?\\d+L")) intent.putExtra(pair.substring(0, eq), Long.parseLong(v.substring(0, v.length() - 1)));
                else if (eq > 0) intent.putExtra(pair.substring(0, eq), v);
            }
        }
        String[] taps = System.getProperty("tap", "").split(";");
        new File("target/screens").mkdirs();
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            show(n, activity);
            if (n <= taps.length && !taps[n - 1].isEmpty()) {
                tap(activity.getWindow().getDecorView(), taps[n - 1]);
                settle();
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper through 3 s of the app's time, letting its background work post back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   picture: " + out.getPath());
    }

    private static void tap(View root, String text) {
        View view = Views.withText(root, text);
        if (view == null) throw new IllegalStateException("not shown: " + text);
        for (; view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            if (view.hasOnClickListeners()) break;
        }
        view.performClick();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
