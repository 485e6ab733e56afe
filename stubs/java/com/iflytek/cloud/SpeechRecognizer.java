// Stand-in for the iFlytek speech SDK recognizer. There is no speech engine here: a session
// collects parameters and written audio in memory, and when it ends (stopListening) the listener
// gets onEndOfSpeech and an onError saying no engine is available; no text is ever recognised.
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    public static final int ERROR_NO_ENGINE = 21001;
    public static final int ERROR_NOT_LISTENING = 21002;

    private final Map<String, String> params = new HashMap<String, String>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /** Sets one parameter; the key "params" with a null value clears all of them. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        audio.reset();
        listener.onBeginOfSpeech();
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        if (listener == null) {
            return ERROR_NOT_LISTENING;
        }
        audio.write(data, offset, length);
        return 0;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        l.onEndOfSpeech();
        l.onError(new SpeechError(ERROR_NO_ENGINE, "no speech recognition engine available ("
                + audio.size() + " bytes of audio received)"));
        audio.reset();
    }

    public void cancel() {
        listener = null;
        audio.reset();
    }
}
