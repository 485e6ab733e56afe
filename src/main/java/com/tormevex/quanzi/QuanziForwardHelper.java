/*
 * Collects static launchers for the Quanzi, topic, friend and ranking screens. Launchers that take
 * an Activity start the screen and then apply the shared open animation. Most launchers that take
 * a Context add FLAG_ACTIVITY_NEW_TASK, so they can run from a non-Activity context.
 * toQuanziMyFriendActivity, toQuanziHisFriendActivity, toTopicByCategoryActivity and
 * toTopicActivity do not, and start the screen in the caller's task. Arguments travel as intent
 * extras under fixed keys.
 */
package com.tormevex.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormevex.ebase.data.TataActicle;

public class QuanziForwardHelper {

    public static void toTataSocialTabActivity(Activity activity) {
        Intent in = new Intent(activity,TataSocialTabActivity.class);
        activity.startActivity(in);
        // overridePendingTransition must follow startActivity directly for the animation to apply
        // to this transition.
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }

    public static void toRankByScoresActivity(Activity activity) {
        Intent in = new Intent(activity,RankByScoresActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
    public static void toAddTopicActicleActivity(Context context) {
        Intent in = new Intent(context,AddTopicActicleActivity.class);
        // Needed when the context is not an Activity, since the platform requires a new task to
        // start an activity from such a context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
    public static void toAddTopicActicleActivity(Context context, TataActicle tataActicle) {
        Intent in = new Intent(context,AddTopicActicleActivity.class);
        // The article travels as the acticle extra; apart from that, the intent matches the one in
        // the no-argument overload.
        in.putExtra("acticle", tataActicle);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
    public static void toSocialMsgTabActivity(Context context) {
        Intent in = new Intent(context,SocialMsgTabActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
    public static void toQuanziIndexActivity(Context context, String userId) {
        Intent in = new Intent(context,QuanziIndexActivity.class);
        // userId is passed through as given, null included.
        in.putExtra("userId", userId);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
    public static void toQuanziMyFriendActivity(Context context, String userId) {
        // No new-task flag here, so the screen joins the caller's task; a non-Activity context
        // would need that flag.
        Intent in = new Intent(context,QuanziMyFriendActivity.class);
        in.putExtra("userId", userId);
        context.startActivity(in);
    }
    public static void toQuanziHisFriendActivity(Context context, String userId) {
        Intent in = new Intent(context,QuanziHisFriendActivity.class);
        in.putExtra("userId", userId);
        context.startActivity(in);
    }

    public static void toTopicCategoryActivity(Activity activity) {
        Intent in = new Intent(activity,TopicCategoryActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }

    public static void toTopicTabActivity(Activity activity) {
        Intent in = new Intent(activity,TopicTabActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
    public static void toTopicByCategoryActivity(Context context,String type, String showType) {
        Intent in = new Intent(context,TopicByCategoryActivity.class);
        // type and showType go as two separate string extras.
        in.putExtra("type",type);
        in.putExtra("showType",showType);
        context.startActivity(in);
    }
    public static void toTopicActivity(Context context) {
        // Opens MyTopicActivity with no extras and no transition override.
        Intent intent = new Intent(context,MyTopicActivity.class);
        context.startActivity(intent);
    }

    public static void toQuanziMsgHighestScoresIndexActivity(Activity activity) {
        Intent in = new Intent(activity,QuanziMsgHighestScoresIndexActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
    public static void toQuanziMsgHotestIndexActivity(Activity activity) {
        Intent in = new Intent(activity,QuanziMsgHotestIndexActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
}
