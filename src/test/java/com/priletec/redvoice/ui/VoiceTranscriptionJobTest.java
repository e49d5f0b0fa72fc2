/*
 * Drives voice-note features through the UI: speech-to-text from a note's detail menu, decoding an
 * imported audio file, saving the note text as an image, and a markdown edit made through the page
 * bridge. Each test opens the voice notes and records exactly one note, so notes().get(0) is that
 * note. The checks read the screen dump, the server's progress-query count, the files beside the
 * audio and the note's database fields.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.priletec.redvoice.R;
import com.priletec.redvoice.db.SoundRecordBean;
import com.priletec.redvoice.ui.fileselector.SoundFileSelectorActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class VoiceTranscriptionJobTest extends VoiceNoteTestBase {
    /** 语音转文字 from the detail screen's menu, confirmed. */
    private void transcribe() {
        app.tap("rs_base_titlebar_right_tv");
        app.settle(300);
        app.tap("语音转文字");
        app.settle(300);
        app.tap("继续");
    }

    @Test
    public void transcriptionPollsUntilDoneAndShowsSegments() {
        openVoiceNotes();
        recordNote("转写");
        // The count is taken before the transcription starts, so the comparison below counts only
        // the queries it causes.
        int polls = server.progressQueries();
        transcribe();
        app.settle(6000);
        String s = app.screen();
        // Two segments of 1.0 s each, one for each tone burst the fake microphone fed into the
        // recording.
        assertTrue(s, s.contains("第1段声音：时长1.0秒") && s.contains("第2段声音：时长1.0秒"));
        // At least two progress queries shows the job was polled repeatedly rather than fetched
        // once.
        assertTrue("polled " + (server.progressQueries() - polls), server.progressQueries() - polls >= 2);
    }

    @Test
    public void transcriptionOfAMissingFileReportsTheError() {
        openVoiceNotes();
        recordNote("丢失");
        // Removes the recorded audio so transcription starts without a readable file; if delete()
        // returns false, the test fails here rather than later.
        assertTrue(new File(notes().get(0).getSound_file_loc_path()).delete());
        transcribe();
        app.settle(1000);
        String s = app.screen();
        // The error has to replace the progress message, not appear beside it.
        assertTrue(s, s.contains("文件不存在或不可读") && !s.contains("正在转换文本"));
    }

    @Test
    public void textEditedAfterTranscriptionIsSavedOnce() {
        openVoiceNotes();
        recordNote("转写后编辑");
        transcribe();
        app.settle(6000);
        // The text as the transcription left it, read straight from the field.
        String transcribed = ((EditText) app.current().findViewById(R.id.sound_record_detail_content_edit)).getText().toString();
        app.append("sound_record_detail_content_edit", "补充");
        // Leaving the note and reopening it by its title in the list shows what was saved; the
        // exact match catches both a lost append and the transcription added a second time.
        app.back();
        app.settle(1000);
        app.tap("转写后编辑");
        app.settle(1000);
        assertEquals(transcribed + "补充", ((EditText) app.current().findViewById(R.id.sound_record_detail_content_edit)).getText().toString());
    }

    /** Opens the note's audio from 音频转文字 and returns the decode screen once it has run. */
    private String importNote(String name) {
        app.back();
        app.settle(1000);
        app.tap("音频转文字");
        app.settle(1000);
        // Both class checks fail at once if the selector or the decode screen did not open, before
        // any dump is returned.
        assertEquals(SoundFileSelectorActivity.class, app.current().getClass());
        app.tap(name);
        app.settle(3000);
        assertEquals(SoundDecordActivity.class, app.current().getClass());
        return app.screen();
    }

    @Test
    public void importedFileIsTurnedIntoText() {
        openVoiceNotes();
        recordNote("导入");
        String s = importNote("导入");
        assertTrue(s, s.contains("一段1.0秒的声音"));
    }

    @Test
    public void importedFileThatCannotBeDecodedReportsTheError() throws Exception {
        openVoiceNotes();
        recordNote("损坏");
        // Overwrites the recorded audio with nine bytes of text so that decoding fails.
        Files.write(new File(notes().get(0).getSound_file_loc_path()).toPath(), "not audio".getBytes());
        String s = importNote("损坏");
        assertTrue(s, s.contains("音频解码失败"));
    }

    @Test
    public void shareRendersTheNoteTextAndSavesTheImage() {
        openVoiceNotes();
        recordNote("分享");
        app.tap("rs_base_titlebar_right_tv");
        app.settle(300);
        app.tap("保存为图片");
        app.settle(1500);
        assertEquals(ShareContentTxtActivity.class, app.current().getClass());
        String s = app.screen();
        assertTrue(s, s.contains("一段1.0秒的声音") && s.contains("语记文档截图已保存到相册"));
    }

    @Test
    public void markdownEditIsSavedBesideTheAudioAndUploaded() throws Exception {
        openVoiceNotes();
        recordNote("会议");
        app.tap("sound_record_detail_launch_md_img");
        app.settle(1000);
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        WebView web = app.current().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/markdown/edit.html", shadowOf(web).getLastLoadedUrl());
        // What the page's script does: read the note's text through the bridge, then commit the edit.
        String text = (String) app.js("redVoice_getEditText", "");
        assertTrue(text, text.contains("一段1.0秒的声音"));
        String md = "# 会议\n\n" + text;
        app.js("redVoice_commit", md);
        app.settle(1500);

        // The note is read after the commit has settled, so its fields show the upload state the
        // app stored.
        SoundRecordBean note = notes().get(0);
        File audio = new File(note.getSound_file_loc_path());
        // The markdown lies next to the audio with only the extension swapped, e.g. x.wav becomes
        // x.md in the same folder.
        File saved = new File(audio.getParent(), audio.getName().replace(".wav", ".md"));
        assertEquals(md, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(app.screen().contains("MD文档已成功保存到 云笔记-我的笔记-默认笔记."));
        // A value of 1 marks the markdown as uploaded, and the file id stored for it starts with
        // md.
        assertEquals(1, note.getMd_is_uploaded());
        assertTrue(note.getMd_file_id(), note.getMd_file_id().startsWith("md"));
    }
}
