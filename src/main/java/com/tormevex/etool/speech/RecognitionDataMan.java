/*
 * Wraps an iFlytek SpeechRecognizer in a lazily created, process-wide singleton for dictation from
 * the microphone or from an audio file, and keeps a shared MediaPlayer for playback.
 * SpeachAppliction.initConfig must run before getDataMan, because the SDK utility, the recognizer
 * and every player use that Application as context. Each recognition call builds a fresh callback
 * that turns JSON results into text through JsonParser and passes that text, or an error code, to
 * the caller's RecognizeListener. The language and audioPath fields are applied to the recognizer
 * only when setParam runs from startAudioRecord.
 */
package com.tormevex.etool.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.tormevex.publish.R;

public class RecognitionDataMan {

    // 语音听写对象
    private SpeechRecognizer mIat;

    private String audioPath;

    private static RecognitionDataMan dataMan;

    public static interface RecognizeListener {
        public void recognize(String result);

        public void fail(String result);
    }

    /**
     * Static, so a switch made through any instance affects every later startAudioRecord;
     * recognizeFromFile never calls setParam, so it does not apply this value itself.
     */
    private static String language = "en_us";

    /**
     * Created lazily by getMediaPlayer and shared by all callers, whereas createMediaPlayer builds
     * a separate player on every call and keeps no reference to it.
     */
    private static MediaPlayer mMediaPlayer;

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    public void setChineseLanguage() {
        language = "zh_cn";
    }

    public void setEnLanguage() {
        language = "en_us";
    }


    public synchronized MediaPlayer createMediaPlayer() {
        MediaPlayer player = MediaPlayer.create(SpeachAppliction.getInstance(), R.raw.of);
        return player;
    }


    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(SpeachAppliction.getInstance(), R.raw.of);
        }
        return mMediaPlayer;
    }


    /**
     * reset clears the shared player's earlier source so setDataSource is accepted again; prepare
     * blocks until loading finishes, then start plays. Any exception ends the call without
     * playback.
     */
    public synchronized void startMediaPlayer(String audioUrl){
        MediaPlayer mediaPlayer = getMediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }


    /**
     * On the first call the SDK utility is registered before the private constructor runs, so the
     * recognizer is created after it; later calls return the same instance.
     */
    public static synchronized RecognitionDataMan getDataMan() {
        if (dataMan == null) {
            try {
                SpeechUtility.createUtility(SpeachAppliction.getInstance(), "appid=" + "YOUR_APP_ID");
            } catch (Exception e) {
            }
            dataMan = new RecognitionDataMan();
        }
        return dataMan;
    }


    /**
     * The stored path reaches the recognizer only in setParam, so set it before startAudioRecord
     * for that session to save audio there.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }


    public String getAudioPath() {
        return this.audioPath;
    }


    /**
     * Private, so instances come only from getDataMan; mInitListener ignores the init code it
     * receives.
     */
    private RecognitionDataMan() {
        mIat = SpeechRecognizer.createRecognizer(SpeachAppliction.getInstance(), mInitListener);
    }

    public void stopAudioRecord() {
        mIat.stopListening();
    }

    /**
     * A new callback is made per call. onResult forwards text on every invocation, whatever isLast
     * says, so the listener may get several partial texts for one utterance.
     */
    public void startAudioRecord(Context context, final RecognizeListener listener) {
        RecognizerListener mRecognizerListener = new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = JsonParser.parseIatResult(results.getResultString());
                listener.recognize(text);
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(SpeechError error) {
                listener.fail("识别失败,错误码：" + error.getErrorCode());
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2,
                                Bundle obj) {
            }
        };
        // Parameters are set right before listening, so the language and audioPath current at this
        // moment take effect.
        FlowerCollector.onEvent(context, "iat_recognize");
        setParam();
        mIat.startListening(mRecognizerListener);
    }

    private void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", "cloud");
        mIat.setParameter("result_type", "json");
        mIat.setParameter("language", language);

//         设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "40000");
//         设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "40000");
//         设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        mIat.setParameter("audio_format", "wav");

        // Together with the wav format above, this makes the recognizer save the audio it receives
        // at audioPath.
        mIat.setParameter("asr_audio_path", audioPath);
    }


    /**
     * Unlike startAudioRecord, this does not call setParam, so language and other parameters stay
     * as last set on mIat. Results and errors reach the listener the same way.
     */
    public void recognizeFromFile(Context context, String voiceFilePath, final RecognizeListener listener) {
        //设置音频来源为外部文件
        mIat.setParameter("audio_source", "-1");
        RecognizerListener mRecognizerListener = new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = JsonParser.parseIatResult(results.getResultString());
                System.out.println(text);
                listener.recognize(text);
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(SpeechError error) {
                System.out.println(error);
                listener.fail("识别失败,错误码：" + error.getErrorCode());
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2,
                                Bundle obj) {
            }
        };

        // A nonzero return means the session did not start; that failure is reported through
        // listener.fail, as are errors after a successful start.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            listener.fail("识别失败,错误码：" + ret);
        } else {
            // The whole file is read into memory and sent in a single write.
            byte[] audioData = FucUtil.readAudioFile(context, voiceFilePath);

            if (null != audioData) {
                // stopListening after the single write marks the end of input so the recognizer
                // can finish and deliver its results.
                mIat.writeAudio(audioData, 0, audioData.length);
                mIat.stopListening();
            } else {
                // When no audio could be read the session is cancelled, and this method itself
                // makes no listener call for that case.
                mIat.cancel();
            }
        }
    }
}
