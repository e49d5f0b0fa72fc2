// Stand-in for iFlytek MSC speech SDK: a dialog that records the microphone (16 kHz mono PCM) into a SpeechRecognizer until the user taps "说完了" or the recognizer ends the session.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Unlike the SDK dialog, which records and shows its own interface, this stub runs its own thread
 * that reads 3200-byte chunks of 16 kHz mono 16-bit PCM from the microphone into writeAudio. The
 * thread stops when the "说完了" button, end of speech, an error or dismissal clears mRecording, or
 * when the recognizer stops listening.
 */
public class RecognizerDialog extends Dialog implements RecognizerListener {
    private static final int RATE = 16000;

    private final SpeechRecognizer mRecognizer;
    private final TextView mStatus;
    private RecognizerDialogListener mListener;
    private volatile boolean mRecording;

    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
        mRecognizer = SpeechRecognizer.createRecognizer(context, listener);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        mStatus = new TextView(context);
        mStatus.setText("请说话…");
        Button done = new Button(context);
        done.setText("说完了");
        done.setOnClickListener(v -> stopRecording());
        layout.addView(mStatus);
        layout.addView(done);
        setContentView(layout);
        setOnDismissListener(d -> {
            mRecording = false;
            if (mRecognizer != null) mRecognizer.cancel();
        });
    }

    public void setListener(RecognizerDialogListener listener) { mListener = listener; }

    @Override
    public void show() {
        super.show();
        if (mRecognizer == null) {
            onError(new SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED, "SpeechUtility.createUtility was not called."));
            return;
        }
        mStatus.setText("请说话…");
        if (mRecognizer.startListening(this) != ErrorCode.SUCCESS) return;
        mRecording = true;
        new Thread(this::record, "RecognizerDialog-record").start();
    }

    private void record() {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] buf = new byte[3200];
            while (mRecording && mRecognizer.isListening()) {
                int n = recorder.read(buf, 0, buf.length);
                if (n > 0) mRecognizer.writeAudio(buf, 0, n);
                else if (n < 0) break;
            }
        } catch (RuntimeException e) {
            mRecognizer.cancel();
            getWindow().getDecorView().post(() -> onError(new SpeechError(ErrorCode.ERROR_ENGINE_BUSY, "录音失败: " + e.getMessage())));
        } finally {
            if (recorder != null) recorder.release();
        }
    }

    private void stopRecording() {
        mRecording = false;
        mStatus.setText("识别中…");
        mRecognizer.stopListening();
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        if (mListener != null) mListener.onResult(results, isLast);
        if (isLast) dismiss();
    }

    @Override
    public void onError(SpeechError error) {
        mRecording = false;
        if (mListener != null) mListener.onError(error);
        dismiss();
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) { mStatus.setText("请说话… 音量 " + volume); }

    @Override
    public void onBeginOfSpeech() { }

    @Override
    public void onEndOfSpeech() { mRecording = false; }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
}
