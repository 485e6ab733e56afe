/*
 * Makes a view open the circle page of the given user when tapped; a null view or user id leaves
 * the view untouched.
 */
package com.tormevex.quanzi;

import android.content.Context;
import android.view.View;

public class QuanziUtils {
    public static void bindToQuanziIndex(View view, final Context context, final String toUserId) {
        if (view != null && toUserId != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuanziForwardHelper.toQuanziIndexActivity(context, toUserId);
                }
            });
        }
    }
}
