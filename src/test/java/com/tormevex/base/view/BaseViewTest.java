/*
 * Exercises the pull-to-refresh list and the confirm dialog under Robolectric. list() builds an
 * EListView over three fixed rows and hooks a listener that counts refresh and load-more callbacks
 * in the two fields. It also sizes the list to 480×800 so gestures and visibility act on real
 * geometry. Each list test checks that a counter moves once per gesture and then holds until the
 * matching stop call. The dialog test finds its cancel and confirm buttons by their text.
 */
package com.tormevex.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class BaseViewTest {
    /**
     * Bumped by the list listener; JUnit makes a new instance for each test, so both start at zero
     * in every test.
     */
    int refreshes, loads;

    private EListView list(Activity activity) {
        EListView list = new EListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("apple", "book", "cat")));
        list.setXListViewListener(new EListView.IXListViewListener() {
            public void onRefresh() {
                refreshes++;
            }

            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // The explicit exact measure and layout give the list and its rows real sizes before any
        // pull or click is simulated.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void eListViewPullRefreshesOnceUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EListView list = list(activity);
        Views.pull(list, 30);
        assertEquals("a short pull does not refresh", 0, refreshes);
        // A pull of 600, unlike the 30 above, triggers the refresh, and while it runs the header
        // shows the loading text.
        Views.pull(list, 600);
        assertEquals(1, refreshes);
        assertNotNull(Views.withText(list, "正在加载..."));
        Views.pull(list, 600);
        assertEquals("no second refresh while one runs", 1, refreshes);
        // Only after stopRefresh ends the running refresh does a further pull count again.
        list.stopRefresh();
        Views.pull(list, 600);
        assertEquals(2, refreshes);
    }

    @Test
    public void eListViewLoadsMoreFromItsFooterOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EListView list = list(activity);
        TextView footer = Views.withText(list, "查看更多");
        // Load-more starts disabled, so the footer exists but is not shown.
        assertFalse(footer.isShown());
        list.setPullLoadEnable(true);
        footer.performClick();
        assertEquals(1, loads);
        assertEquals("正在加载...", footer.getText().toString());
        footer.performClick();
        assertEquals("no second load while one runs", 1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
        // Stopping the running load first makes the last click test the disabled state rather than
        // the in-progress guard.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void swDialogConfirmRunsItsCallbackAndCancelDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] ok = {0};
        SwDialog dialog = new SwDialog(activity, "删除", "确定删除这条记录吗？");
        dialog.setOkListener(() -> ok[0]++);
        dialog.show();
        Views.withText(dialog.getWindow().getDecorView(), "取消").performClick();
        assertEquals(0, ok[0]);
        assertFalse(dialog.isShowing());

        dialog.show();
        // The second show is reached through the latest dialog Robolectric recorded, which is this
        // same dialog's window.
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals(1, ok[0]);
        assertFalse(dialog.isShowing());
    }
}
