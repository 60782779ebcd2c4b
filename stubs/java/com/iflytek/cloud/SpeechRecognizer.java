// Stand-in for the iFlytek speech SDK's SpeechRecognizer (SDK not served by any registry): plain stand-in.
// It initialises, accepts parameters and a start, then reports on the main thread that no speech engine is
// present in this build.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Error code reported by every listening attempt: no engine. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecognizerListener current = listener;
                listener = null;
                if (current != null) {
                    current.onError(new SpeechError(ERROR_ENGINE_NOT_AVAILABLE, "语音识别不可用"));
                }
            }
        });
        return 0;
    }

    public void stopListening() {
        listener = null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        return true;
    }
}
