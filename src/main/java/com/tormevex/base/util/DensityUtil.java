package com.tormevex.base.util;

import android.content.Context;

public class DensityUtil {

    /** Pixels for a length in dp, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds: 10dp at density 1.5 gives 15, and 3dp gives 5.
        return (int) (dp * density + 0.5f);
    }
}
