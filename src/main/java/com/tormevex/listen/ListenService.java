package com.tormevex.listen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tormevex.ebase.basic.SystemSettingDataMan;

/**
 * The player service ListenMgr starts. PLAY_START plays the file it names on ListenMgr's player
 * (ListenMgr.play: the downloaded copy when there is one, else the stream; when a track ends the
 * play model picks the next). While it runs it checks the sleep timer once a second and pauses
 * playback at its point. Stopping the service (ListenMgr.stopPlay, pausePlay) pauses the player.
 */
public class ListenService extends Service {
    private final Handler handler = new Handler();

    /**
     * Polls the sleep timer once a second. When it is due, it closes the app and stops this
     * service; otherwise it re-posts itself.
     */
    private final Runnable sleepCheck = new Runnable() {
        @Override
        public void run() {
            if (SystemSettingDataMan.getDataMan().isShouldClose()) {
                SystemSettingDataMan.getDataMan().closeApp();
                stopSelf();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ListenMgr.PLAY_START.equals(intent.getStringExtra("type"))) {
            ListenMgr.play(intent.getStringExtra(ListenMgr.PLAY_FILE));
        }
        // Removing first keeps repeated start commands from running two checks side by side.
        handler.removeCallbacks(sleepCheck);
        handler.post(sleepCheck);
        // The service is not restarted after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sleepCheck);
        // Pauses only when playing.
        if (ListenMgr.isPlaying()) {
            ListenMgr.mp.pause();
        }
        super.onDestroy();
    }
}
