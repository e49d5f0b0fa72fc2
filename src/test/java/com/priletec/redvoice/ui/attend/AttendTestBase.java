package com.priletec.redvoice.ui.attend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.attend.utils.AttendUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Attendance screens: location granted, a tall screen, and the way in from home. */
@Config(qualifiers = "w400dp-h1400dp")
abstract class AttendTestBase extends AppTestBase {
    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        at(30.5473, 104.0632);
        // The attendance store outlives a test inside this JVM; a new process would start without it.
        AttendUtils.Companion.cleanAllAttendData();
    }

    static void at(double lat, double lng) {
        System.setProperty("stub.location.lat", String.valueOf(lat));
        System.setProperty("stub.location.lng", String.valueOf(lng));
    }

    /** Logs in and opens the punch screen from the home's common services. */
    void openDaka(String user) {
        login(user, "123456");
        for (int i = 0; i < 20 && !app.tap("常用"); i++) app.settle(500);
        for (int i = 0; i < 20 && !app.settle(300).tap("考勤打卡"); i++) app.settle(300);
        app.settle(2500);
    }

    /** The user's punches of a day as the server stored them. */
    static JsonArray serverPunches(String staffId, String day) throws Exception {
        URL url = new URL(server.baseUrl() + "/DorlevikPlatform/MobileInterface/ios.mb?method=getKqListByDate&staffId=" + staffId + "&kqDate=" + day);
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("result");
        }
    }
}
