/*
 * Checks the fallback when silent re-login is refused: the app offers a minimal punch mode that
 * punches with data cached earlier, and the punch reaches the server. The first openDaka has to
 * run so the cache exists before the login is aged and broken.
 */
package com.priletec.redvoice.ui.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priletec.redvoice.ui.login.OAUser;
import com.priletec.redvoice.utils.AppConfigClient;

import org.junit.Test;

import java.time.LocalDate;

public class AttendMinimalismJobTest extends AttendTestBase {
    @Test
    public void refusedSilentLoginOffersMinimalModeWhichPunchesWithTheStoredToken() throws Exception {
        openDaka("zhangwei"); // minimalism "1": the punch screen caches the init data with token and host
        app.current().finish();
        app.settle(200);
        OAUser user = AppConfigClient.Companion.getAppConfigClient().getOAUser();
        user.setLoginTime(System.currentTimeMillis() - 11 * 3600_000L);
        user.setUserCode4Login("nobody"); // the server refuses it with 用户不存在, not a password error
        app.start();
        assertTrue(app.settle(3000).screen(), app.screen().contains("考勤服务暂不可用，是否进入极简打卡？"));
        app.tap("dialog_notify_confirm_tv");
        assertEquals(AttendMinimalismActivity.class, app.settle(2000).current().getClass());
        app.tap("attend_minimalism_dk_btn");
        String shown = app.settle(2500).screen();
        // Exactly one punch is stored today for staff s1006.
        assertEquals(1, serverPunches("s1006", LocalDate.now().toString()).size());
        assertTrue(shown, shown.contains("今日已打卡：1次"));
        // An address row has to be shown, whatever its text.
        assertTrue(shown, shown.contains("[attend_minimalism_dk_item_address_tv] "));
    }
}
