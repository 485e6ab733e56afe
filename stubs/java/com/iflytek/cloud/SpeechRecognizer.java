// Stand-in for the iFlytek speech SDK recognizer. There is no speech engine here: a session
// collects parameters and written audio in memory, and when it ends (stopListening) the listener
// gets onEndOfSpeech and an onError saying no engine is available; no text is ever recognised.
// As the SDK does, a microphone session saves what it heard as a WAV file at "asr_audio_path":
// there is no microphone here, so that is silence as long as the session lasted.
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    public static final int ERROR_NO_ENGINE = 21001;
    public static final int ERROR_NOT_LISTENING = 21002;

    private final Map<String, String> params = new HashMap<String, String>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;
    private long startedAt;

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
        startedAt = System.currentTimeMillis();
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
        String path = params.get("asr_audio_path");
        if (path != null && !"-1".equals(params.get("audio_source"))) {
            saveWav(path, new byte[(int) (System.currentTimeMillis() - startedAt) * 32]);
        }
        l.onEndOfSpeech();
        l.onError(new SpeechError(ERROR_NO_ENGINE, "no speech recognition engine available ("
                + audio.size() + " bytes of audio received)"));
        audio.reset();
    }

    public void cancel() {
        listener = null;
        audio.reset();
    }

    /** 16 kHz, 16-bit mono PCM in a WAV file; a file that cannot be written is left out. */
    private static void saveWav(String path, byte[] pcm) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(h.array());
            out.write(pcm);
        } catch (IOException e) {
            // no file
        }
    }
}
