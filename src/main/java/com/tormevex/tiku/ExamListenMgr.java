/*
 * Holds one process-wide MediaPlayer for streaming audio, with static helpers to play, seek, stop
 * and report position and buffering. play accepts an http or https URL, prepares it asynchronously
 * and starts playback once preparation completes. The static block records the buffering
 * percentage into cachePercent for getPlayCacheProgress.
 */
package com.tormevex.tiku;

import android.content.Context;
import android.media.MediaPlayer;

import com.tormevex.base.util.ToastUtils;

public class ExamListenMgr {
    public static MediaPlayer mp = new MediaPlayer();

    /**
     * Holds the latest buffering percentage, from 0 to 100, reported by the player.
     */
    public static int cachePercent = 0;

    static {
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                cachePercent = percent;
            }
        });
    }

    public static void play(String resourceUrl) {

        if (mp == null) {
            mp = new MediaPlayer();
        }

        MediaPlayer.OnCompletionListener completeListen = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        };

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ExamListenMgr.mp.start();
            }
        };

        try {
            if (resourceUrl.startsWith("http://") || resourceUrl.startsWith("https://")) {
                mp.setDataSource(resourceUrl);
                mp.setOnCompletionListener(completeListen);
                mp.setOnPreparedListener(preparedListener);
                mp.prepareAsync();
            } else {
                ToastUtils.show("http url error-");
            }
        } catch (Exception e) {
            // On an error, tries to start whatever is already loaded unless it is playing. An
            // IllegalStateException from that attempt is ignored.
            e.printStackTrace();
            if (!mp.isPlaying()) {
                try {
                    mp.start();
                } catch (IllegalStateException e1) {
                }
            }
        }

    }

    public static int getPlayPosition() {
        return mp == null ? 0 : mp.getCurrentPosition();
    }

    public static int getPlayCacheProgress(int progressSize) {
        // The division is integer and happens first. With 50% buffered, a progressSize of 400
        // gives 4*50 = 200, and 250 gives 2*50 = 100.
        return (progressSize / 100) * cachePercent;
    }

    public static boolean isPlaying() {
        return mp == null ? false : mp.isPlaying();
    }

    public static void stop() {
        if (mp != null) {
            // The player is released and replaced, so the next play call starts with a fresh
            // instance.
            mp.stop();
            mp.release();
            mp = new MediaPlayer();
        }
    }

    public static void playToSeconds(Context context, int time) {
        // 设置当前进度播放视频
        mp.seekTo(time);
    }

    public static void playTo(Context context, int progress) {

        // progress is scaled against 400. For example, 200 on a 60000 ms track seeks to 0.5*60000
        // = 30000 ms.
        int pos = (int) ((progress / (400 * 1.0)) * mp.getDuration());
        // 设置当前进度播放视频
        mp.seekTo(pos);
    }
}
