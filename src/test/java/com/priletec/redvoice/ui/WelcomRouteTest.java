/*
 * Checks where the welcome screen routes on start: the login screen when no login is saved, home
 * when the saved login is recent, and a silent re-login when it is old, which ends in logout if
 * the stored password is refused. Each saved-login test calls loginThenClose first, which
 * backdates the saved login, and then starts the app again.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.login.LoginActivity;
import com.priletec.redvoice.ui.login.OAUser;
import com.priletec.redvoice.utils.AppConfigClient;

import org.junit.Test;

public class WelcomRouteTest extends AppTestBase {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;


    @Test
    public void freshStartWithoutSavedLoginLandsOnLogin() {
        assertEquals(WelcomActivity.class, app.start().getClass());
        assertEquals(LoginActivity.class, app.settle(1500).current().getClass());
    }

    @Test
    public void savedFreshLoginGoesStraightHome() {
        OAUser user = loginThenClose(2 * HOUR);
        long loginTime = user.getLoginTime();
        app.start();
        assertEquals(HomeActivity.class, app.settle(2500).current().getClass());
        // An unchanged login time shows that no new login happened.
        assertEquals("no new login", loginTime, user.getLoginTime());
    }

    @Test
    public void loginOlderThanTenHoursLogsInAgainSilently() {
        OAUser user = loginThenClose(11 * HOUR);
        app.start();
        assertEquals(HomeActivity.class, app.settle(3000).current().getClass());
        // The stored time was 11 h old, so a value within a minute of now means it was set again.
        assertTrue("login renewed", System.currentTimeMillis() - user.getLoginTime() < 60_000);
    }

    @Test
    public void silentLoginWithAChangedPasswordLogsOut() {
        OAUser user = loginThenClose(11 * HOUR);
        user.setPassword("654321");
        app.start();
        assertEquals(LoginActivity.class, app.settle(3000).current().getClass());
        // An empty user id shows the saved login was cleared.
        assertEquals("", AppConfigClient.Companion.getAppConfigClient().getOAUser().getUserId());
    }

    /** Logs in, dates the saved login the given time back, and closes the app. */
    private OAUser loginThenClose(long age) {
        login("zhangsan", "123456").finish();
        app.settle(200);
        OAUser user = AppConfigClient.Companion.getAppConfigClient().getOAUser();
        // Backdates the saved login by age, e.g. 11 * HOUR makes it eleven hours old.
        user.setLoginTime(System.currentTimeMillis() - age);
        return user;
    }
}
