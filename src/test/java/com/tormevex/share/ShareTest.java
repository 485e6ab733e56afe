/*
 * Opens the share sheet for a read item once per target and taps each target, checking that every
 * attempt ends in that target's toast and closes the sheet. With no client apps installed in
 * Robolectric's package manager, each target ends in a failure message instead of a share.
 */
package com.tormevex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.tormevex.user.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Views;

public class ShareTest extends ScreenTest {
    @Test
    public void sharesToEachTargetThroughItsClient() {
        Activity host = host();
        ShareDialog dialog = new ShareDialog(host, "The Power of Habit", "read",
                "http://share.example/read.html?id=2001", "http://img.example/read/2001.png", 2001L);
        // Each pair is a target's label and the toast expected after tapping it; the label is also
        // the assert message.
        String[][] targets = {{"微信好友", "请先安装微信客户端"}, {"朋友圈", "请先安装微信客户端"}, {"QQ", "分享失败"},
                {"QQ空间", "分享失败"}, {"新浪微博", "需要客户端的支持，请确保已安装微博客户端"}};
        for (String[] target : targets) {
            dialog.showShare(host.getWindow().getDecorView(), 0, 0, 0);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            View sheet = popup.getContentView();
            // The tata entry is hidden in this sheet each time it opens.
            assertEquals(View.GONE, sheet.findViewById(R.id.tata).getVisibility());
            ((View) Views.withText(sheet, target[0]).getParent()).performClick();
            // Settling lets the share attempt post its toast and dismiss the popup.
            Screens.settle();
            assertEquals(target[0], target[1], ShadowToast.getTextOfLatestToast());
            assertFalse(popup.isShowing());
        }
    }
}
