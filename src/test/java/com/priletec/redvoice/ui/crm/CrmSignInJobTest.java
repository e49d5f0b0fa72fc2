/*
 * Runs the customer sign-in screen end to end. Each test first fixes the location through system
 * properties and granted permissions, logs in, and opens sign-in from the common-services tab. It
 * then works through the customer picker. Results are checked on the rendered screen text and
 * again by reading the server's sign-in list over HTTP, so a test fails if either the screen or
 * the stored record is wrong.
 */
package com.priletec.redvoice.ui.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.priletec.redvoice.host.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CrmSignInJobTest extends AppTestBase {
    private static final String PLACE = "示例市天河区体育西路12号";

    /** Logs in with location granted at a set place, and opens the sign-in from the common services. */
    private void openSignIn() {
        // These are set before login and before the screen opens, so whatever reads them when a
        // location is requested sees this point; latitude 23.1375 is asserted again in the stored
        // record.
        System.setProperty("stub.location.lat", "23.1375");
        System.setProperty("stub.location.lng", "113.3246");
        System.setProperty("stub.location.address", PLACE);
        // Both location permissions are granted before anything asks for them, so no runtime
        // request interrupts the taps that follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        login("zhangsan", "123456");
        app.tap("常用");
        app.settle(800);
        app.tap("客户签到");
        app.settle(1500);
    }

    @Test
    public void signInAtCustomerIsStoredAndListedToday() throws Exception {
        openSignIn();
        String screen = app.screen();
        assertEquals(CrmSignInActivity.class, app.current().getClass());
        assertTrue(screen, screen.contains("[crm_signin_user_name_tv] 张三") && screen.contains(PLACE));
        // The button label carries a live clock, so only its hh:mm:ss shape is matched, e.g. a
        // label ending in 09:05:31; (?s) lets .* run across the dump's line breaks.
        assertTrue(screen, screen.matches("(?s).*\\[crm_signin_dk_btn\\] 签到 \\d\\d:\\d\\d:\\d\\d.*"));

        app.tap("crm_signin_dk_btn");
        screen = app.settle(1500).screen();
        assertTrue(screen, screen.contains("东方贸易有限公司") && screen.contains("南山医疗器械"));
        app.tap("北辰物流集团");
        app.tap("crm_customer_list_finish_tv");
        screen = app.settle(1500).screen();

        assertTrue(screen, screen.contains("签到成功"));
        // Two tabs separate the status from the customer name, and a single space separates the
        // name from the place.
        assertTrue(screen, screen.matches("(?s).*已签到\t\t北辰物流集团 " + PLACE + ".*"));
        // The server must hold the picked customer as c02, with the fixed address and latitude,
        // which shows that the location fix reached the saved request.
        String stored = get("/redapi/sp/tech/redteams/signin/list.mob?staff_id=s1001");
        assertTrue(stored, stored.contains("\"customer_id\":\"c02\"") && stored.contains(PLACE) && stored.contains("\"lat\":\"23.1375\""));
    }

    @Test
    public void customerSearchNarrowsTheListAndNoHitEmptiesIt() {
        openSignIn();
        app.tap("crm_signin_dk_btn");
        app.settle(1500);
        app.type("default_search_input_edt", "物流");
        app.tap("default_search_btn");
        String screen = app.settle(1500).screen();
        assertTrue(screen, screen.contains("北辰物流集团"));
        assertFalse(screen, screen.contains("东方贸易有限公司"));

        app.type("default_search_input_edt", "不存在的客户");
        app.tap("default_search_btn");
        screen = app.settle(1500).screen();
        // If no row-name id appears in the dump, the search left the list with no rows at all.
        assertFalse(screen, screen.contains("crm_customer_dialog_list_item_name_tv"));

        // Nothing picked: confirming signs in nowhere.
        String before = signIns();
        app.tap("crm_customer_list_finish_tv");
        assertTrue(app.settle(500).screen().contains("[crm_customer_list_title_tv] 选择客户"));
        // An unchanged total shows that confirming with no pick stored nothing; the title check
        // above shows the picker stayed open.
        assertEquals(before, signIns());
    }

    private String signIns() {
        // Cuts the response down to its "total":N text, e.g. "total":3, so two snapshots compare
        // by count alone.
        return get("/redapi/sp/tech/redteams/signin/list.mob?staff_id=s1001").replaceAll(".*(\"total\":\\d+).*", "$1");
    }

    private String get(String path) {
        // Any failure to open or read the URL becomes an AssertionError, so a server error fails
        // the test without forcing callers to declare checked exceptions.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
