/*
 * Gives voice-note tests a fake microphone and the steps to reach the voice notes and record one.
 * Before each test a fresh sample counter feeds the recorder a repeating tone-then-quiet signal,
 * and after each test the recorder is stopped. openVoiceNotes must run before recordNote, and
 * notes() reads back what recordNote saved.
 */
package com.priletec.redvoice.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.priletec.redvoice.db.SoundRecordBean;
import com.priletec.redvoice.db.SoundRecordDbManager;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.utils.AudioRecordManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

/** Voice notes from the app's start: a microphone that hears 1 s of tone and 1 s of quiet, over and over. */
public abstract class VoiceNoteTestBase extends AppTestBase {
    @Before
    public void microphone() {
        // A one-element array lets the anonymous source advance the counter; it carries over
        // between reads, so the wave continues from buffer to buffer instead of restarting.
        long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Only whole 16-bit samples are written, low byte first: with len 7 the loop fills
                // bytes 0 to 5, and the return reports 6 (7 & ~1).
                for (int i = 0; i + 1 < len; i += 2) {
                    long n = sample[0]++;
                    // Samples 0 to 15999 of every 32000 carry a 440 Hz sine of amplitude 8000 and
                    // the rest are 0; at the 16000 samples a second the divisor assumes, that is 1
                    // s of tone, then 1 s of quiet.
                    short s = n % 32000 < 16000 ? (short) (8000 * Math.sin(n * 2 * Math.PI * 440 / 16000)) : 0;
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                return len & ~1;
            }
        });
    }

    @After
    public void stopRecorder() {
        // Stops the recorder reached through getInstance() after each test, so the next test does
        // not begin with a recording still running.
        AudioRecordManager.getInstance().stopRecord();
    }

    /** Logs in and opens the voice notes from the common services. */
    protected void openVoiceNotes() {
        login("zhangsan", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.tap("version_update_dialog_cancel_tv");
        app.tap("http_msg_dialog_confirm_btn");
        app.tap("常用");
        app.settle(500);
        app.tap("语记");
        app.settle(1000);
    }

    /** "+" records for a while, then finish names and saves the note; the detail screen opens. */
    protected void recordNote(String title) {
        app.tap("sound_record_list_add_record_img");
        app.settle(4500);
        app.tap("dialog_notify_cancel_tv");
        app.tap("soundRecordMainSaveImg");
        app.settle(300);
        app.type("sound_record_save_dialog_name_edit", title);
        app.tap("sound_record_save_dialog_confirm_tv");
        app.settle(1500);
    }

    protected static List<SoundRecordBean> notes() {
        return new SoundRecordDbManager().quertAllSoundRecord();
    }
}
