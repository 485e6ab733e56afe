package com.tormevex.base.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    /** True when some installed activity can handle the intent. */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // Check this before startActivity, which throws when no activity matches.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
