/*
 * Opens WebBrowserActivity with the given url and title as "url" and "title" extras, using the
 * base open animations.
 */
package com.tormevex.base;

import android.app.Activity;
import android.content.Intent;

public class ForwardHelper {
    public static void toWebActivity(Activity activity, String url, String title ) {
        Intent in = new Intent(activity, WebBrowserActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        activity.startActivity(in);
        // Must come right after startActivity for this enter and exit animation pair to apply.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
