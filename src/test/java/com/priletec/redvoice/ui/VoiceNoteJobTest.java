/*
 * Drives the voice note screens through the helpers of VoiceNoteTestBase. Each test checks both
 * what the screens show and what is stored: the SoundRecordBean rows from notes() and the WAV and
 * text files they point to. The tests cover recording and saving; the list's name, length and
 * month; playback speed and skipping; rename and export; deletion from the detail menu and by long
 * press; recording kept running by the foreground service after leaving the app; pause and resume
 * into one file; saving after the no-speech error; discarding on back; and saving edited text.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.priletec.redvoice.db.SoundRecordBean;
import com.priletec.redvoice.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class VoiceNoteJobTest extends VoiceNoteTestBase {
    @Test
    public void recordingIsSavedWithTextFromTheSoundAndListedWithItsLength() {
        openVoiceNotes();
        recordNote("周会纪要");
        assertEquals(SoundRecordDetailActivity.class, app.current().getClass());
        String detail = app.screen();
        assertTrue(detail, detail.contains("[sound_record_detail_title_name_edit] 周会纪要"));
        // The recognised text is derived from the recorded sound and names its length.
        assertTrue(detail, detail.contains("一段1.0秒的声音"));

        app.back();
        app.settle(1000);
        assertEquals(SoundRecordListActivity.class, app.current().getClass());
        SoundRecordBean note = notes().get(0);
        // The length follows from the WAV size: 44 header bytes, then 32000 bytes a second (16
        // kHz, 2 bytes a sample, mono). A 96,044-byte file is 3 s, and integer division drops any
        // partial second.
        int seconds = (int) ((new File(note.getSound_file_loc_path()).length() - 44) / 32000);
        assertEquals(seconds, note.getSound_record_duration());
        String list = app.screen();
        assertTrue(list, list.contains("[sound_record_list_item_name_tv] 周会纪要"));
        assertTrue(list, list.contains("[sound_record_list_item_duration_tv] " + TimeUtils.getRecordDurationStr(seconds)));
        // The list groups notes under a month title formatted from the creation date.
        assertTrue(list, list.contains("[sound_record_list_item_title_tv] " + TimeUtils.timestampToDateStr(note.getC_date(), "yyyy年M月")));
    }

    @Test
    public void playbackChangesSpeedAndSkips() {
        openVoiceNotes();
        recordNote("语速");
        app.tap("sound_record_detail_play_icon");
        app.settle(300);
        // A selected play icon means playback is running.
        assertTrue(app.find("sound_record_detail_play_icon").isSelected());
        app.tap("sound_record_detail_play_speed_tv");
        app.settle(300);
        app.tap("2.0X");
        app.settle(300);
        assertTrue(app.screen().contains("[sound_record_detail_play_speed_tv] 2.0X"));
        assertFalse("paused for the change", app.find("sound_record_detail_play_icon").isSelected());
        app.tap("sound_record_detail_play_speed_tv");
        app.settle(300);
        app.tap("0.5X");
        app.settle(300);
        assertTrue(app.screen().contains("[sound_record_detail_play_speed_tv] 0.5X"));

        // Skipping forward moves the play time to the end time shown on the screen.
        app.tap("sound_record_detail_forward_img");
        app.settle(500);
        String end = ((android.widget.TextView) app.find("sound_record_detail_play_end_time_tv")).getText().toString();
        assertTrue(app.screen(), app.screen().contains("[sound_record_detail_play_time_tv] " + end));
        app.tap("sound_record_detail_back_img");
        app.settle(300);
        // Skipping back restarts from 00:00:00 and leaves playback running.
        assertTrue(app.find("sound_record_detail_play_icon").isSelected());
        assertTrue(app.screen().contains("[sound_record_detail_play_time_tv] 00:00:00"));
    }

    @Test
    public void renameAndExportCopyTheAudioToDownload() {
        openVoiceNotes();
        recordNote("原名");
        app.type("sound_record_detail_title_name_edit", "新名");
        // The title bar's right button opens the note's menu.
        app.tap("rs_base_titlebar_right_tv");
        app.settle(300);
        app.tap("导出录音");
        app.settle(1000);
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "新名.wav");
        assertTrue(app.screen(), app.screen().contains("录音已成功导出，保存路径为 " + exported.getAbsolutePath()));
        // The export is a copy, so its length equals the stored audio file's.
        assertEquals(new File(notes().get(0).getSound_file_loc_path()).length(), exported.length());
        app.tap("确定");
        app.back();
        app.settle(1000);
        // The rename also changes the stored file name and keeps the .wav extension.
        assertEquals("新名.wav", notes().get(0).getSound_file_name());
        assertTrue(app.screen().contains("[sound_record_list_item_name_tv] 新名"));
    }

    @Test
    public void deleteFromTheDetailMenuRemovesNoteAndFiles() {
        openVoiceNotes();
        recordNote("待删除");
        // The note is read before deleting, so its id and file paths can be checked afterwards.
        SoundRecordBean note = notes().get(0);
        app.back();
        app.settle(1000);
        assertTrue(app.screen().contains("[sound_record_list_item_name_tv] 待删除"));
        app.tap("待删除");
        app.settle(1000);
        app.tap("rs_base_titlebar_right_tv");
        app.settle(300);
        app.tap("删除");
        app.settle(1000);
        assertEquals(SoundRecordListActivity.class, app.current().getClass());
        assertTrue(notes().stream().noneMatch(n -> n.get_id() == note.get_id()));
        assertFalse(new File(note.getSound_file_loc_path()).exists());
        assertFalse(new File(note.getText_file_loc_path()).exists());
        String list = app.screen();
        assertFalse(list, list.contains("待删除"));
    }

    @Test
    public void longPressInTheListDeletesAfterConfirming() {
        openVoiceNotes();
        recordNote("长按删除");
        long id = notes().get(0).get_id();
        app.back();
        app.settle(1000);
        View row = app.find("长按删除");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        app.settle(300);
        assertTrue(app.screen().contains("是否删除记录 \"长按删除\" ?"));
        app.tap("删除");
        app.settle(500);
        assertFalse(app.screen().contains("[sound_record_list_item_name_tv] 长按删除"));
        assertTrue(notes().stream().noneMatch(n -> n.get_id() == id));
    }

    @Test
    public void leavingTheAppMidRecordingStartsTheForegroundService() throws Exception {
        openVoiceNotes();
        app.tap("sound_record_list_add_record_img");
        app.settle(1000);
        Activity recording = app.current();
        assertEquals(SoundRecordActivity.class, recording.getClass());

        // The service keeps a notification up and, with the overlay permission, the float window.
        ShadowSettings.setCanDrawOverlays(true);
        // Window views are counted before leaving the app, so one more afterwards is the float
        // window.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        app.home();
        app.settle(500);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification 666 must be posted with flags set, as a foreground service's notification
        // is.
        assertTrue(shadowOf(nm).getNotification(666).flags != 0);
        assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());

        // Its notification brings the recording screen back, which stops the service; the note saved there is listed at once.
        assertTrue(app.openNotification());
        app.settle(1000);
        // The same recording activity instance comes back, not a new one.
        assertEquals(recording, app.current());
        assertTrue(app.screen(), app.screen().startsWith("== SoundRecordActivity"));
        // The service's notification is gone once the activity is back.
        assertNull(shadowOf(nm).getNotification(666));
        app.tap("dialog_notify_cancel_tv");
        app.tap("soundRecordMainSaveImg");
        app.settle(300);
        app.type("sound_record_save_dialog_name_edit", "后台录音");
        app.tap("sound_record_save_dialog_confirm_tv");
        app.settle(1500);
        app.back();
        app.settle(1000);
        assertTrue(app.screen(), app.screen().contains("[sound_record_list_item_name_tv] 后台录音"));
    }

    @Test
    public void pauseAndResumeAppendToTheSameRecording() throws Exception {
        openVoiceNotes();
        app.tap("sound_record_list_add_record_img");
        app.settle(2500);
        app.tap("soundRecordMainRecordingLayout");
        app.settle(300);
        String paused = app.screen();
        // The WAV is written during recording, so its length right after pausing is the baseline.
        File wav = new File(notes().get(0).getSound_file_loc_path());
        long pausedLength = wav.length();
        app.settle(1000);
        // Another second of waiting must not grow the file.
        assertEquals("no sound is taken while paused", pausedLength, wav.length());
        app.tap("soundRecordMainRecordingLayout");
        app.settle(2500);
        app.tap("dialog_notify_cancel_tv");
        app.tap("soundRecordMainSaveImg");
        app.settle(300);
        app.tap("sound_record_save_dialog_confirm_tv");
        app.settle(1500);

        assertEquals(SoundRecordDetailActivity.class, app.current().getClass());
        // 32000 bytes is one second of 16 kHz 16-bit mono audio, so the resumed part added more
        // than a second to the same file.
        assertTrue(wav.length() > pausedLength + 32000);
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath()), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian int at offset 40 is the WAV data chunk size; it must cover both parts,
        // which is the file length minus the 44-byte header.
        assertEquals(wav.length() - 44, header.getInt(40));
        String detail = app.screen();
        // Splitting on the recognised-segment suffix counts segments, so the detail must hold more
        // of them than the screen at the pause.
        assertTrue(detail, detail.split("秒的声音").length > paused.split("秒的声音").length);
    }

    @Test
    public void finishingRightAfterTheNoSpeechErrorSaves() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {}); // silence
        openVoiceNotes();
        app.tap("sound_record_list_add_record_img");
        app.settle(1500);
        app.tap("dialog_notify_cancel_tv");
        // Polls up to 60 times at 100 ms, about 6 s, for the no-speech toast; the loop has no
        // body.
        for (int i = 0; i < 60 && !app.settle(100).screen().contains("toast: 语音转换异常"); i++) ;
        app.tap("soundRecordMainSaveImg");
        app.settle(0);
        app.type("sound_record_save_dialog_name_edit", "无声");
        app.tap("sound_record_save_dialog_confirm_tv");
        app.settle(1500);
        assertEquals(SoundRecordDetailActivity.class, app.current().getClass());
    }

    @Test
    public void backWhileRecordingAsksAndCancelDiscardsTheRecording() {
        openVoiceNotes();
        app.tap("sound_record_list_add_record_img");
        app.settle(1500);
        app.tap("dialog_notify_cancel_tv");
        File wav = new File(notes().get(0).getSound_file_loc_path());
        long id = notes().get(0).get_id();
        app.back();
        app.settle(300);
        assertTrue(app.screen().contains("[sound_record_save_dialog_cancel_tv]"));
        app.tap("sound_record_save_dialog_cancel_tv");
        app.settle(1000);
        assertEquals(SoundRecordListActivity.class, app.current().getClass());
        // Cancelling in the save dialog deletes both the WAV file and its row.
        assertFalse(wav.exists());
        assertTrue(notes().stream().noneMatch(n -> n.get_id() == id));
    }

    @Test
    public void editedTextIsSavedAndShownAgain() {
        openVoiceNotes();
        recordNote("编辑");
        // append adds to the recognised text instead of replacing it.
        app.append("sound_record_detail_content_edit", "补充说明");
        app.back();
        app.settle(1000);
        app.tap("编辑");
        app.settle(1000);
        assertEquals(SoundRecordDetailActivity.class, app.current().getClass());
        String detail = app.screen();
        // The appended text was saved, since it still shows after leaving and reopening the note.
        assertTrue(detail, detail.contains("补充说明"));
    }

    @Test
    public void deletingASelectionAcrossThreeSegmentsIsSavedAsShown() {
        openVoiceNotes();
        recordNote("跨段删除");
        EditText edit = (EditText) app.find("sound_record_detail_content_edit");
        String text = edit.getText().toString();
        assertTrue(text, text.split("一段").length >= 4); // three or more recognised segments in one paragraph
        // Select from inside the first segment to inside the third and delete, as the keyboard's delete key does.
        edit.setSelection(text.indexOf("一段") + 10, text.lastIndexOf("一段") + 5);
        edit.getText().delete(edit.getSelectionStart(), edit.getSelectionEnd());
        app.settle(300);
        String shown = edit.getText().toString();
        app.back();
        app.settle(1000);
        app.tap("跨段删除");
        app.settle(1000);
        assertEquals(SoundRecordDetailActivity.class, app.current().getClass());
        // After reopening, the stored text must equal the text the delete left in the editor.
        assertEquals(shown, ((EditText) app.find("sound_record_detail_content_edit")).getText().toString());
    }
}
