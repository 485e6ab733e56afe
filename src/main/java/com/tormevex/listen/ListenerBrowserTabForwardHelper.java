/*
 * Static entry points that open a listening article screen. Most fetch the full article by id
 * through ListenDataMan.listArticle and start ListenerPowerBrowser from the asynchronous callback,
 * showing a toast when the request fails or returns null. _open instead starts
 * ListenerBrowserTabActivity and finishes any live instance first. Where check runs first, a path
 * that does not end in .mp3 is handed to any app able to view it, and the in-app open stops.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.IntentUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

public class ListenerBrowserTabForwardHelper {

    /**
     * Delegates straight to ListenerPowerBrowser.open; _open is not used here.
     */
    public static void open(ListenActicle la, Context context) {
        ListenerPowerBrowser.open(la, context);
    }
    
    /**
     * Returns without feedback on null input or when check has sent the path to another app.
     */
    public static void _open(final ListenActicle la, final Context context) {
        if (la == null || context == null)
            return;
        if (!ListenerBrowserTabForwardHelper.check(la, context))
            return;
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                } else {
                    // Finishes the live tab screen and clears the static reference, so only one
                    // instance stays open after the new one starts.
                    if (ListenerBrowserTabActivity.instance != null && !ListenerBrowserTabActivity.instance.isFinishing()) {
                        ListenerBrowserTabActivity.instance.finish();
                        ListenerBrowserTabActivity.instance = null;
                    }
                    Intent intent = new Intent(context, ListenerBrowserTabActivity.class);
                    intent.putExtra("la", (ListenActicle) datas);
                    intent.putExtra("id", String.valueOf(la.getId()));
                    intent.putExtra("type", "listen");
                    // NEW_TASK lets a non-Activity Context start the screen; an Activity instead
                    // uses startActivityForResult with request code 0 and the open animation.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Works from any Context. It saves the fetched article as the last one listened to before
     * starting the player, which openLast later reads back.
     */
    public static void openMsgById(Long listenId, final Context context) {
        if (listenId == null || context == null)
            return;
        ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                } else {
                    ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                    Intent intent = new Intent(context, ListenerPowerBrowser.class);
                    intent.putExtra("la", (ListenActicle) datas);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Like openMsgById, but needs an Activity so it can start for a result and apply the open
     * animation.
     */
    public static void openById(Long listenId, final Activity activity) {
        if (listenId == null || activity == null)
            return;
        ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                } else {
                    ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                    Intent intent = new Intent(activity, ListenerPowerBrowser.class);
                    intent.putExtra("la", (ListenActicle) datas);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                }
            }
        });
    }

    /**
     * Makes no network request: the given article is passed as is, with "id" and "type" extras
     * added.
     */
    public static void openLocal(ListenActicle la, final Activity activity) {
        if (la == null || activity == null)
            return;
        if (!ListenerBrowserTabForwardHelper.check(la, activity))
            return;
        Intent intent = new Intent(activity, ListenerPowerBrowser.class);
        intent.putExtra("la", la);
        intent.putExtra("id", String.valueOf(la.getId()));
        intent.putExtra("type", "listen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * Reloads the last saved article by id so the screen gets fresh data, and shows a toast when
     * none has been saved.
     */
    public static void openLast(final Activity activity) {
        if (activity == null)
            return;
        ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
        if (!ListenerBrowserTabForwardHelper.check(la, activity))
            return;
        if (la == null) {
            ToastUtils.show("你还没有听过文章呢");
        } else {
            ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    if (datas == null) {
                        ToastUtils.show("无法获取听力文件");
                    } else {
                        Intent intent = new Intent(activity, ListenerPowerBrowser.class);
                        intent.putExtra("la", (ListenActicle) datas);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
                    }
                }
            });
        }
    }

    /**
     * Returns true to let the in-app open go on. A path ending in ".mp3" or ".MP3" passes; other
     * cases such as ".Mp3" count as non-MP3. For a non-MP3 path, true is also returned when no app
     * can view it. A null article returns true.
     */
    public static boolean check(ListenActicle la, Context context) {
        if (la != null) {
            String url = la.getMp3path();
            if (!url.endsWith(".mp3") && !url.endsWith(".MP3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A non-Activity Context cannot start an activity without NEW_TASK.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.deviceCanHandleIntent(context, intent)) {
                    context.startActivity(intent);
                    return false;
                }
            }
        }
        return true;
    }
}
