/*
 * Opens the credit item list screen from the given activity, with the base open animation pair
 * applied to that transition.
 */
package com.tormevex.usercredit;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.eappbase.R;

public class UserInfoForwardHelper {

    public static void toUserCreditItemActivity(Activity activity) {
        Intent in = new Intent(activity, UserCreditItemActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }


}
