/*
 * Pauses playback when the phone is ringing or a call is off-hook, reading the call state from
 * TelephonyManager on every broadcast regardless of the intent's action.
 */
package com.tormevex.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class ListenStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (ListenMgr.isPlaying()) {
						ListenMgr.pausePlay(context);    //如果正在通话，暂停播放声音
					}
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (ListenMgr.isPlaying()) {
						ListenMgr.pausePlay(context);    //如果电话响铃，暂停播放声音
					}
                    break;
                // Idle takes no action, so playback is not resumed after a call; any exception,
                // such as from a null manager, is swallowed and leaves playback unchanged.
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
