// Stand-in for iFlytek MSC speech SDK: dictation over the 16-bit PCM written to it; each non-silent stretch becomes a result whose words describe its measured length and loudness.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike iFlytek's recognizer, which records from the microphone itself unless "audio_source" is
 * -1, this stub never opens the microphone and ignores "audio_source", so a session hears only
 * what writeAudio passes in.
 */
public class SpeechRecognizer {
    /** A 20 ms frame whose level is above this (dBFS) counts as sound. */
    private static final double VOICE_DB = -40;
    /** This much silence ends a stretch of sound. */
    private static final int GAP_MS = 400;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private volatile RecognizerListener mListener;
    private boolean mListening;

    // Session state, in samples of audio written since startListening.
    private long mSamples;
    private int mSn;
    private boolean mHeardSpeech;
    private long mSilentSince;
    private long mStretchStart = -1;
    private double mStretchEnergy;
    private long mStretchFrames;
    private double mStretchPeakDb;
    private final byte[] mPending = new byte[2];
    private int mPendingLen;
    private final short[] mFrame = new short[4096];
    private int mFrameLen;

    private SpeechRecognizer() { }

    /** Returns null until SpeechUtility.createUtility has run. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) return null;
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) recognizer.mHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return recognizer;
    }

    /** Setting "params" to null clears every parameter. */
    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(mParams.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private int rate() { return intParam(SpeechConstant.SAMPLE_RATE, 16000); }
    private long ms(long samples) { return samples * 1000 / rate(); }

    public synchronized int startListening(RecognizerListener listener) {
        if (mListening) return ErrorCode.ERROR_ENGINE_BUSY;
        mListener = listener;
        mListening = true;
        mSamples = 0;
        mSn = 0;
        mHeardSpeech = false;
        mSilentSince = 0;
        mStretchStart = -1;
        mPendingLen = 0;
        mFrameLen = 0;
        post(l -> l.onBeginOfSpeech());
        return ErrorCode.SUCCESS;
    }

    public synchronized boolean isListening() { return mListening; }

    /** Takes little-endian 16-bit mono PCM at "sample_rate" (16000 by default). */
    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (!mListening) return ErrorCode.ERROR_ENGINE_BUSY;
        double sum = 0;
        int n = 0;
        for (int i = offset; i < offset + length; i++) {
            mPending[mPendingLen++] = data[i];
            if (mPendingLen < 2) continue;
            mPendingLen = 0;
            short s = (short) ((mPending[0] & 0xff) | (mPending[1] << 8));
            sum += (double) s * s;
            n++;
            mFrame[mFrameLen++] = s;
            if (mFrameLen == rate() / 50 || mFrameLen == mFrame.length) {
                frame();
                if (!mListening) return ErrorCode.SUCCESS;
            }
        }
        if (n > 0) {
            int volume = (int) Math.max(0, Math.min(30, (db(sum / n) + 60) / 2));
            byte[] copy = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            post(l -> l.onVolumeChanged(volume, copy));
        }
        return ErrorCode.SUCCESS;
    }

    private static double db(double meanSquare) {
        return meanSquare <= 0 ? -96 : 10 * Math.log10(meanSquare / (32768.0 * 32768.0));
    }

    private void frame() {
        double sum = 0;
        for (int i = 0; i < mFrameLen; i++) sum += (double) mFrame[i] * mFrame[i];
        double frameDb = db(sum / mFrameLen);
        long frameStart = mSamples;
        mSamples += mFrameLen;
        if (frameDb > VOICE_DB) {
            if (mStretchStart < 0) {
                mStretchStart = frameStart;
                mStretchEnergy = 0;
                mStretchFrames = 0;
                mStretchPeakDb = -96;
            }
            mStretchEnergy += sum / mFrameLen;
            mStretchFrames++;
            mStretchPeakDb = Math.max(mStretchPeakDb, frameDb);
            mHeardSpeech = true;
            mSilentSince = mSamples;
        } else if (mStretchStart >= 0 && ms(mSamples - mSilentSince) >= GAP_MS) {
            closeStretch(false);
        }
        mFrameLen = 0;
        if (!mHeardSpeech && ms(mSamples) >= intParam(SpeechConstant.VAD_BOS, 5000)) {
            mListening = false;
            post(l -> l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦.")));
        } else if (mHeardSpeech && mStretchStart < 0 && ms(mSamples - mSilentSince) >= intParam(SpeechConstant.VAD_EOS, 2000)) {
            finish();
        }
    }

    /** Reports the stretch that ended at the last loud frame. */
    private void closeStretch(boolean last) {
        long end = mSilentSince;
        double seconds = ms(end - mStretchStart) / 1000.0;
        double meanDb = db(mStretchEnergy / mStretchFrames);
        // Only "language" is read here: "asr_ptt" is ignored and the words always end with
        // punctuation, whereas iFlytek leaves punctuation out when "asr_ptt" is "0".
        String lang = mParams.get(SpeechConstant.LANGUAGE);
        String words = lang == null || lang.startsWith("zh")
                ? String.format(Locale.ROOT, "一段%.1f秒的声音，平均音量%.0f分贝，最响%.0f分贝。", seconds, meanDb, mStretchPeakDb)
                : String.format(Locale.ROOT, "A %.1f second sound, average %.0f dB, peak %.0f dB. ", seconds, meanDb, mStretchPeakDb);
        long bg = ms(mStretchStart);
        mStretchStart = -1;
        deliver(words, bg, ms(end), last);
    }

    private void deliver(String words, long bg, long ed, boolean last) {
        JSONObject json = new JSONObject();
        try {
            json.put("sn", ++mSn).put("ls", last).put("bg", bg).put("ed", ed).put("pgs", "apd");
            JSONArray ws = new JSONArray();
            if (words != null) {
                ws.put(new JSONObject().put("bg", bg / 10)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", words))));
            }
            json.put("ws", ws);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        RecognizerResult result = new RecognizerResult(json.toString());
        post(l -> l.onResult(result, last));
    }

    /** Ends the session: a stretch still open becomes the last result, else an empty last result follows. */
    private void finish() {
        mListening = false;
        post(l -> l.onEndOfSpeech());
        if (mStretchStart >= 0) {
            closeStretch(true);
        } else {
            deliver(null, ms(mSamples), ms(mSamples), true);
        }
    }

    public synchronized void stopListening() {
        if (mListening) finish();
    }

    /** Drops the session without results. */
    public synchronized void cancel() {
        mListening = false;
        mListener = null;
    }

    public synchronized boolean destroy() {
        cancel();
        return true;
    }

    private interface Call {
        void on(RecognizerListener l);
    }

    private void post(Call call) {
        RecognizerListener l = mListener;
        if (l != null) mHandler.post(() -> {
            if (mListener == l) call.on(l);
        });
    }
}
