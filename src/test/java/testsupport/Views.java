/*
 * Test helpers that find a TextView by its exact text and feed a list a synthetic downward drag.
 */
package testsupport;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.EListView;

/** Finds what a screen shows, by its text, and pulls a list down as a finger does. */
public final class Views {
    private Views() {
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first match or
     * null; contentEquals compares characters, so styled text still matches.
     */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Drags from y=10 in ten equal steps, then lifts at 10 + distance; for distance 200 the moves
     * land at y=30, 50 … 210.
     */
    public static void pull(EListView list, float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }
}
