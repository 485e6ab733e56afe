/*
 * Reports when views in a shared map of views to video ads cross a half-visible threshold. A Timer
 * thread posts one message per second to a Handler tied to the thread that built the tracker. The
 * handler walks the map, checks each view with isVisible, and compares the result with the last
 * state stored in the static continueVisibleMap, so visibleView or invisibleView fires only when
 * that state changes. destory stops the timer and drops queued messages.
 */
package com.tormevex.video;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tormevex.base.http.EToolLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class VideoVisibleTracker {

    /**
     * Last reported state per view, 1 for visible and 0 for invisible; being static, it is shared
     * by every tracker, and its weak keys let discarded views drop out.
     */
    static WeakHashMap<View, Integer> continueVisibleMap = new WeakHashMap<View, Integer>();

    private final Rect mClipRect = new Rect();
    private VisibleListener mVisibleListener;
    private final WeakHashMap<View, NativeVideoAd> mVideoMap;
    private Timer visibleTimer;

    private Handler handler = new Handler();

    public interface VisibleListener {
        void visibleView(View convertView, NativeVideoAd videoAd);
        void invisibleView(View convertView, NativeVideoAd videoAd);
    }

    public VideoVisibleTracker(WeakHashMap<View, NativeVideoAd> _videoMap, VisibleListener visibleListener) {
        mVideoMap = _videoMap;
        mVisibleListener = visibleListener;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mVisibleListener == null)
                    return;
                Iterator<Map.Entry<View,NativeVideoAd>> iterator = mVideoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<View,NativeVideoAd> en = iterator.next();
                    View convertView = en.getKey();
                    Integer visible = continueVisibleMap.get(convertView);
                    // A view with no stored state counts as -1, which differs from both 1 and 0,
                    // so its first poll always fires exactly one callback.
                    if (visible == null)
                        visible = -1;
                    if (isVisible(convertView)) {
                        if (visible != 1) {
                            continueVisibleMap.put(convertView, 1);
                            mVisibleListener.visibleView(convertView, en.getValue());
                        }
                    } else {
                        if (visible != 0) {
                            continueVisibleMap.put(convertView, 0);
                            mVisibleListener.invisibleView(convertView, en.getValue());
                        }
                    }
                }
            }
        };

        visibleTimer = new Timer();
        // Runs first at once and then every 1000 ms; the timer thread only posts a message, so the
        // view checks run on the handler's thread.
        visibleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage());
            }
        }, 0,  1000);
    }

    /**
     * After cancel, a message already queued is removed, and one that still runs does nothing
     * once mVisibleListener is null.
     */
    public void destory() {
        try{
            visibleTimer.cancel();
            handler.removeCallbacksAndMessages(null);
            mVisibleListener = null;
        }catch(Exception e){
            EToolLog.w("video visible tracker destroy fails!");
        }
    }

    public boolean isVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null && view.getGlobalVisibleRect(mClipRect)) {
            // Both areas are computed as long so that a large width times height cannot overflow
            // int.
            long visibleViewArea = (long) mClipRect.height() * mClipRect.width();
            long totalViewArea = (long) view.getHeight() * view.getWidth();

            // For a 100x200 view showing 100x100, 100*10000 = 1,000,000 and 50*20000 = 1,000,000,
            // so exactly half counts as visible; a zero-sized view is never visible.
            return totalViewArea > 0 && 100 * visibleViewArea >= (long) 50 * totalViewArea;
        }

        return false;
    }


}
