/*
 * Runs the app under Robolectric with native graphics and turns each line read from standard input
 * into one AppDriver action, printing the rendered screen after every command. One AppDriver
 * serves the whole session, so app state, granted permissions and the microphone source carry over
 * from one command to the next. The mic and push helpers handle the two commands that need more
 * than one driver call. The session ends at end of input or on quit.
 */
package com.priletec.redvoice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.priletec.redvoice.push.receiver.AliMessageReceiver;
import com.priletec.redvoice.push.receiver.MiPushMessageReceiver;
import com.priletec.redvoice.push.receiver.TPNSMessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The README's run command: the app started under Robolectric and driven by one typed command a line:
 * tap ID|TEXT|ID@TEXT, long ID|TEXT|ID@TEXT, type ID TEXT, append ID TEXT, back, drawer, screen, png FILE, grant PERMISSION..., wait MS,
 * push ali|mi|tpns TITLE CONTENT, push open, mic FILE, camera FILE, gallery FILE..., wifi SSID MAC, home, restart, js METHOD ARG..., quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        // The first screen is printed before any waiting and again after 2.5 s, so both the
        // launcher's first state and the screen it settles on are shown.
        System.out.print(app.settle(0).screen());
        System.out.print(app.settle(2500).screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 3 keeps everything after the second word in w[2], so "type
            // login_pass_edt a b" gives the id login_pass_edt and the text "a b".
            String[] w = line.trim().split("\\s+", 3);
            // arg is the whole rest of the line with its spaces kept, for commands that take free
            // text such as tap with a label; a one-word line gives "".
            String arg = w.length > 1 ? line.trim().substring(w[0].length()).trim() : "";
            // Commands that cannot miss leave ok true, so only a failed lookup prints the
            // not-found line.
            boolean ok = true;
            switch (w[0]) {
                case "tap": ok = app.tap(arg); break;
                case "long": ok = app.longTap(arg); break;
                case "type": ok = w.length == 3 && app.type(w[1], w[2]); break;
                case "append": ok = w.length == 3 && app.append(w[1], w[2]); break;
                case "back": app.back(); break;
                case "drawer": ok = app.openDrawer(); break;
                case "png": app.png(arg); System.out.println("saved " + arg); break;
                case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(arg.split("\\s+")); break;
                // A non-numeric MS makes parseLong throw out of run, which ends the session.
                case "wait": app.settle(Long.parseLong(arg)); break;
                case "push": ok = push(app, arg.split("\\s+", 3)); break;
                case "mic": ok = mic(arg); break;
                // Only an existing file is handed to the camera; a missing one is reported as not
                // found.
                case "camera": ok = new File(arg).isFile(); if (ok) app.camera(new File(arg).getAbsoluteFile()); break;
                // Each whitespace-separated path is added in turn, with no existence check.
                case "gallery": for (String f : arg.split("\\s+")) app.gallery(new File(f).getAbsoluteFile()); break;
                case "wifi": ok = w.length == 3; if (ok) app.wifi(w[1], w[2]); break;
                case "home": app.home(); break;
                case "restart": app.restart(); break;
                case "js":
                    try {
                        // A js line with no method makes w[1] throw; that, like any failure of the
                        // call itself, is caught and reported as not found.
                        System.out.println("js: " + app.js(w[1], w.length == 3 ? w[2] : ""));
                    } catch (Exception e) {
                        ok = false;
                    }
                    break;
                // screen and blank lines do nothing here, so the common reprint below shows the
                // current screen.
                case "screen": case "": break;
                // Returning ends the test method, and with it the session.
                case "quit": return;
                default: System.out.println("commands: tap, long, type, append, back, drawer, screen, png, grant, wait, push, mic, camera, gallery, wifi, home, restart, js, quit");
            }
            if (!ok) System.out.println("not found: " + arg);
            // Every command, unknown ones included, is followed by 1.5 s of settling and a fresh
            // screen dump.
            System.out.print(app.settle(1500).screen());
        }
    }

    /** mic FILE feeds a 16 kHz mono 16-bit WAV (or raw PCM) file to the microphone, then silence. */
    private static boolean mic(String path) throws Exception {
        File f = new File(path);
        if (!f.isFile()) return false;
        byte[] pcm = Files.readAllBytes(f.toPath());
        // A file of more than 44 bytes that starts with RIFF is read as a WAV from byte 44, past
        // the canonical header; anything else is raw PCM read from byte 0. The one-element array
        // lets the anonymous source advance the position from its callback.
        int[] pos = {pcm.length > 44 && new String(pcm, 0, 4, "US-ASCII").equals("RIFF") ? 44 : 0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // len & ~1 rounds the request down to whole 16-bit samples, so 4097 becomes 4096;
                // once the file is used up the buffer is filled with zeros, so reads keep
                // returning silence.
                for (int i = 0; i < (len & ~1); i++) b[off + i] = pos[0] < pcm.length ? pcm[pos[0]++] : 0;
                return len & ~1;
            }
        });
        return true;
    }

    /** push ali|mi|tpns TITLE CONTENT hands that stand-in's receiver a message (mi: CONTENT is the tapped notification's intent_uri); push open taps the newest notification. */
    private static boolean push(AppDriver app, String[] p) throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        // open is checked before the length test, so it needs no title or content.
        if (p[0].equals("open")) return app.openNotification();
        if (p.length < 3) return false;
        switch (p[0]) {
            // The message id includes the current time, so repeated pushes get distinct ids.
            case "ali": MessageReceiver.deliverMessage(c, new AliMessageReceiver(), "host-" + System.currentTimeMillis(), p[1], p[2]); break;
            case "mi": PushMessageReceiver.deliverNotificationClicked(c, new MiPushMessageReceiver(), p[1], p[2], Collections.singletonMap("intent_uri", p[2])); break;
            case "tpns": XGPushBaseReceiver.deliverTextMessage(c, new TPNSMessageReceiver(), p[1], p[2]); break;
            default: return false;
        }
        // The notification list is printed after each delivery, so the result shows at once.
        System.out.print(app.notifications());
        return true;
    }
}
