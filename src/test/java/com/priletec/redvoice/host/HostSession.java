package com.priletec.redvoice.host;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's run command: the app started under Robolectric and driven by one typed command a line:
 * tap ID|TEXT, long ID|TEXT, type ID TEXT, back, screen, png FILE, grant PERMISSION, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.start();
        System.out.print(app.settle(0).screen());
        System.out.print(app.settle(2500).screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            String arg = w.length > 1 ? line.trim().substring(w[0].length()).trim() : "";
            boolean ok = true;
            switch (w[0]) {
                case "tap": ok = app.tap(arg); break;
                case "long": ok = app.longTap(arg); break;
                case "type": ok = w.length == 3 && app.type(w[1], w[2]); break;
                case "back": app.back(); break;
                case "png": app.png(arg); System.out.println("saved " + arg); break;
                case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(arg); break;
                case "wait": app.settle(Long.parseLong(arg)); break;
                case "screen": case "": break;
                case "quit": return;
                default: System.out.println("commands: tap, long, type, back, screen, png, grant, wait, quit");
            }
            if (!ok) System.out.println("not found: " + arg);
            System.out.print(app.settle(1500).screen());
        }
    }
}
