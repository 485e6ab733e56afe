package com.tormevex.base.util;

import android.widget.TextView;

import com.tormevex.base.ETApplication;

public class FontUtils {

    /** Sets the Roboto Light typeface from the app's assets on the view. */
    public static void populateRobotLight(TextView textView) {
        // A null view is ignored, so callers need not check first.
        if (textView != null) {
            textView.setTypeface(ETApplication.getRobotTypeFace());
        }
    }
}
