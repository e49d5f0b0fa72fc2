package com.priletec.redvoice.ui.attend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.priletec.redvoice.host.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AttendProbeTest extends AppTestBase {
    @Test
    public void probe() {
        System.setProperty("stub.location.lat", "30.5473");
        System.setProperty("stub.location.lng", "104.0632");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Thread main = Thread.currentThread();
        Thread dog = new Thread(() -> {
            try { Thread.sleep(70000); } catch (InterruptedException e) { return; }
            for (int i = 0; i < 3; i++) {
                System.out.println("=== STACK");
                for (StackTraceElement el : main.getStackTrace()) System.out.println("  " + el);
                try { Thread.sleep(2000); } catch (InterruptedException e) { return; }
            }
            System.out.flush();
            Runtime.getRuntime().halt(3);
        });
        dog.setDaemon(true);
        dog.start();
        login("zhangsan", "123456");
        System.out.println(app.screen());
        System.out.println("tap commonly " + app.tap("常用"));
        app.settle(1500);
        System.out.println(app.screen());
        System.out.println("tap daka " + app.tap("考勤打卡"));
        app.settle(3000);
        System.out.println(app.screen());
        System.out.println("tap btn " + app.tap("attend_dk_main_dk_btn"));
        app.settle(3000);
        System.out.println(app.screen());
    }
}
