package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.time.Duration;

import server.StubServer;

/**
 * The start command (README): plays the host's part. Starts the stand-in server and the
 * manifest's launcher activity (or the one named by -Dscreen, a fragment in a plain activity, with string extras from
 * -Dextras="k=v;k2=v2", a value like 42L as a long), lets the app run through its own delays,
 * then follows each activity it starts, printing every screen's class and texts and drawing it
 * to target/screens/ (with a popup or dialog it shows drawn over it). -Dtaps="text1;text2" taps, in turn, the
 * list row or control showing each text once no screen is left to follow, as a user would
 * ("@name" touches the view of that id, "hint=value" types into a field; a screen that closes
 * gives way to the one under it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Caps the screens printed and drawn, so an app that keeps opening activities still ends the
     * run. Passes that only type, and taps whose new screen is drawn on the next pass, don't count
     * toward it.
     */
    private static final int MAX_SCREENS = 16;
    /** The services the app has started and not stopped, by class. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The video each video view was last prepared with, and the player that reports it. */
    private static final Map<VideoView, Object[]> videos = new WeakHashMap<>();
    /**
     * Counts start commands across all services for the whole run: the first command gets 1, and
     * each later one gets the next number.
     */
    private static int startId;

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The device's media player: any source the app plays opens, 60 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The display's frames come as the screen's time runs, not ahead of it (an endless animation moved the clock on).
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        String screen = System.getProperty("screen", "");
        // A fragment named as the screen is shown in a plain activity, as the screen that holds it would.
        Class<?> fragment = screen.isEmpty() || !Fragment.class.isAssignableFrom(Class.forName(screen)) ? null : Class.forName(screen);
        if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new IllegalStateException("the manifest has no launcher yet: name a screen with -Dscreen=<class>");
        } else {
            intent = new Intent(app, fragment != null ? FragmentActivity.class : Class.forName(screen));
            // An empty -Dextras splits to one empty pair. A pair with no '=', or with nothing
            // before it, is skipped. "id=42L" puts the long 42 under "id", while "id=42" puts the
            // string "42". A digits-and-L value past the long range throws.
            for (String pair : System.getProperty("extras", "").split(";")) {
                int eq = pair.indexOf('=');
                String v = pair.substring(eq + 1);
                if (eq > 0 && v.matches("-?\\d+L")) intent.putExtra(pair.substring(0, eq), Long.parseLong(v.substring(0, v.length() - 1)));
                else if (eq > 0) intent.putExtra(pair.substring(0, eq), v);
            }
        }
        new File("target/screens").mkdirs();
        // No -Dtaps, or an empty one, gives no taps rather than one empty text.
        String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split(";");
        // The open screens, top first; as on Android, the one under the top is stopped, and comes back when the top closes.
        Deque<ActivityController<? extends Activity>> open = new ArrayDeque<>();
        // Each pass either opens the activity in intent or, when the last pass started none, makes
        // the next tap. n numbers the next screen shown, and t is the next tap.
        for (int n = 1, t = 0; n <= MAX_SCREENS; ) {
            // True exactly on a tap pass, since only those run with no intent.
            boolean tapped = intent == null;
            boolean typed = false;
            if (intent != null) {
                // Only intents with a component get here: the launch intent, the one built above,
                // and those the skip loop below lets through.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // As Android does, an activity that finishes in onCreate goes no further.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
                // The new activity is created before the one under it pauses, so one that finishes
                // in onCreate leaves the one under resumed. Otherwise the one under pauses, the
                // new one resumes, and only then the one under stops.
                ActivityController<? extends Activity> under = open.peek();
                if (!controller.get().isFinishing()) {
                    if (under != null) under.pause();
                    controller.start().postCreate(null).resume().visible();
                    if (under != null) under.stop();
                    // One under that finished itself while starting this one is destroyed and
                    // dropped, not kept to come back to.
                    if (under != null && under.get().isFinishing()) open.pop().destroy();
                }
                // The first activity is kept even when it finishes in onCreate, so there is always
                // a screen to settle and show. A later one is destroyed, and the screen under it
                // stays on top.
                if (!controller.get().isFinishing() || open.isEmpty()) open.push(controller);
                else controller.destroy();
                // Only on the first pass, with the FragmentActivity just pushed on top. Clearing
                // fragment keeps later screens from getting it.
                if (fragment != null) ((FragmentActivity) open.peek().get()).getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, (Fragment) fragment.getDeclaredConstructor().newInstance()).commitNow();
                fragment = null;
            } else if (!open.isEmpty() && t < taps.length) {
                // Cleared so the toast printed below is one this tap raised, not one left from
                // earlier.
                ShadowToast.reset();
                // Typing returns false. Such a pass shows no screen, and the text waits in the
                // field for the next tap.
                typed = !tap(open.peek().get(), taps[t++]);
            } else {
                break;
            }
            settle(open.peek().get());
            if (tapped && ShadowToast.getTextOfLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            // Screens that closed are destroyed top first, and the one under is restarted and
            // resumed. The last screen stays even when finishing, so one is always left to show.
            while (open.size() > 1 && open.peek().get().isFinishing()) {
                open.pop().pause().stop().destroy();
                open.peek().restart().resume();
                settle(open.peek().get());
            }
            // Takes one started activity per pass. Others started at the same time wait for later
            // passes.
            intent = shadowOf(app).getNextStartedActivity();
            // What another app handles (an installer, an app store, a browser) is named, not followed.
            for (; intent != null && intent.getComponent() == null; intent = shadowOf(app).getNextStartedActivity()) {
                System.out.println("   opens outside the app: " + intent.getAction() + " " + intent.getDataString());
            }
            // Shown when an activity was opened, or when a tap opened none (the same screen, after
            // the tap). A tap that opens one shows nothing now, since the next pass shows the new
            // screen. Typing shows nothing.
            if (!typed && (!tapped || intent == null)) show(n++, open.peek().get());
        }
    }

    /**
     * Touches the middle of what shows text (in a popup or dialog when one shows it), as a finger would;
     * "@name" touches the view with id name; "hint=value" types value into the field that hints
     * hint (and gives false).
     */
    private static boolean tap(Activity activity, String text) {
        System.out.println("== tap: " + text);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing popup takes the tap over the screen. A showing dialog takes it over both, but
        // only when it shows the text.
        View root = popup != null && popup.isShowing() ? popup.getContentView() : activity.getWindow().getDecorView();
        if (dialog != null && dialog.isShowing()
                && locate(dialog.getWindow().getDecorView(), text) != null) root = dialog.getWindow().getDecorView();
        int eq = text.indexOf('=');
        View view = locate(root, text);
        // An "@name" with no such view, or a text nothing shows, ends the run here.
        if (view == null) throw new IllegalStateException("nothing shows " + text);
        // Scrolls any scrolling parent to bring the view into sight, as a user would. The location
        // below is read after the scroll.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Typing sets the text directly, with no touch. For "hint=value", find can only have
        // returned a TextView.
        if (eq > 0) {
            ((TextView) view).setText(text.substring(eq + 1));
            return false;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // The touch is in root's coordinates, at the view's middle: a 200x80 view at (100, 400) in
        // a root at (0, 0) is touched at (200, 440).
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up share a point and a down time and come 50 ms apart, well under the
        // long-press timeout, so the view sees a click.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /**
     * The view of "@name", or the first showing text: on screen first (a control, or an empty
     * field to type in), then further down, where a user scrolls to it.
     */
    private static View locate(View root, String text) {
        if (text.startsWith("@")) return root.findViewById(root.getResources().getIdentifier(text.substring(1), "id", root.getContext().getPackageName()));
        int eq = text.indexOf('=');
        View view = null;
        // Four passes, each wider: clickable views (empty fields when typing) on screen, then any
        // view on screen, then clickable ones anywhere, then any anywhere. A match on screen
        // therefore always beats one further down.
        for (int pass = 0; view == null && pass < 4; pass++) {
            view = find(root, eq > 0 ? text.substring(0, eq) : text, pass % 2 == 0, eq > 0 && pass % 2 == 0, pass < 2);
        }
        return view;
    }

    /**
     * The first view showing text (only a clickable one when clickable; only an empty field
     * showing it as its hint when empty; only one on screen when onScreen).
     */
    private static View find(View view, String text, boolean clickable, boolean empty, boolean onScreen) {
        // A hidden or gone view hides everything under it. With onScreen, so does a view with no
        // part visible.
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) return null;
        // Matches by text (not when an empty field is required) or by hint (then only with no text
        // when empty is required). The first match, depth first in child order, wins.
        if (view instanceof TextView && (!empty && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())) && (!empty || ((TextView) view).length() == 0))
                && (!clickable || view.isClickable())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, clickable, empty, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper through 3 s of the app's time, letting its background work post back,
     * runs the services it starts and plays the videos it shows, and draws the screen's frames as
     * a display does (a drawer slides open as it is drawn).
     */
    private static void settle(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Thirty steps of 100 ms give the app 3 s of its time. The 50 ms sleeps give its own
        // threads 1.5 s of real time in all to post results back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            playVideos(decor, 100);
            // Drawn only once laid out, since a bitmap can't be 0 wide or high.
            if (decor.getWidth() > 0) decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
        }
    }

    /**
     * As Android does: a service the app starts is created once and given each start command
     * with its intent; one the app stops, or that stops itself, is destroyed.
     */
    private static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Keyed by class name: a second start of a running service gives the same instance a
            // new command.
            ServiceController<? extends Service> service = services.get(i.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create();
                services.put(i.getComponent().getClassName(), service);
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
        // Stops are taken after starts, so a service started and stopped in one step is created,
        // given its command, then destroyed. A stop for a service not running is ignored.
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            ServiceController<? extends Service> service = services.remove(i.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            // A service that stopped itself during a command above is destroyed in this same call.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                it.remove();
                service.destroy();
            }
        }
    }

    /**
     * The device's video player: a video view given a video (a path or a uri) is prepared once it
     * loads and shows, as a 60 s, 640x360 video, and one that plays moves on with the screen's
     * time until the video completes.
     */
    private static void playVideos(View view, int millis) throws Exception {
        // Children first, so every video view in the tree moves on by the same step.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) playVideos(((ViewGroup) view).getChildAt(i), millis);
        }
        if (!(view instanceof VideoView)) return;
        ShadowVideoView video = shadowOf((VideoView) view);
        Object path = ReflectionHelpers.getField(video, "path");
        Object uri = ReflectionHelpers.getField(video, "uri");
        Object[] loaded = videos.get(view);
        // Compared by reference: the view is prepared again when given a new path or uri object,
        // and never before it shows.
        if ((path != null || uri != null) && view.isShown() && (loaded == null || loaded[0] != path || loaded[1] != uri)) {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(uri != null ? uri.toString() : path.toString());
            player.prepare();
            ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
            ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
            videos.put((VideoView) view, new Object[] {path, uri, player});
            // The duration is 60000 ms, from the media info provider set in start().
            video.setDuration(player.getDuration());
            if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(player);
        } else if (loaded != null && ((VideoView) view).isPlaying()) {
            int duration = ((VideoView) view).getDuration();
            // Moves on by the step and stops at the end: at 59950 ms, a 100 ms step gives 60000,
            // which completes the video.
            int at = Math.min(((VideoView) view).getCurrentPosition() + millis, duration);
            ReflectionHelpers.setField(video, "currentPosition", at);
            if (at == duration) {
                ReflectionHelpers.setField(video, "currentState", ShadowVideoView.STOP);
                if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion((MediaPlayer) loaded[2]);
            }
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // At least 1x1, since a bitmap can't be empty. A screen not yet laid out gives a 1x1
        // picture.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            // The popup is laid out to the full picture and drawn from its top left corner, not
            // where it would anchor.
            content.measure(View.MeasureSpec.makeMeasureSpec(bmp.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bmp.getHeight(), View.MeasureSpec.EXACTLY));
            content.layout(0, 0, bmp.getWidth(), bmp.getHeight());
            System.out.println("   -- popup:");
            printTexts(content);
            content.draw(canvas);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View content = dialog.getWindow().getDecorView();
            System.out.println("   -- dialog:");
            printTexts(content);
            // Centered down the picture: a dialog 400 high on a picture 1600 high starts 600 down.
            // The translate comes after the popup is drawn, so the popup is not moved.
            canvas.translate(0, (bmp.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
        }
        // Named by screen number and class, such as "3-Settings.png". A file of that name from an
        // earlier run is overwritten.
        File out = new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   picture: " + out.getPath());
    }

    private static void printTexts(View view) {
        // Hidden subtrees and empty texts are skipped. Texts print depth first, in child order.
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
