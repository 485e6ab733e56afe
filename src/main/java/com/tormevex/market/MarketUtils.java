package com.tormevex.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.eappbase.R;

/**
 * The app's page in the app store, and the rating prompt that leads there.
 */
public class MarketUtils {

    /** Opens this app's page in whatever app store the device has. */
    public static void launchAppDetail(Context context) {
        // The market: scheme opens in any installed store. FLAG_ACTIVITY_NEW_TASK allows a
        // non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }

    /** Asks for a rating, until the user has answered like or hate (MarketScoresDialog). */
    public static void checkToScores(Activity activity) {
        // Shown on every call while the "market_scores" preference is false or unset.
        if (!SuperDataMan.getPref("market_scores", false)) {
            new MarketScoresDialog(activity, R.layout.market_scores).show();
        }
    }
}
