package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;

import com.priletec.redvoice.host.AppDriver;
import com.priletec.redvoice.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomRouteTest {
    @Test
    public void freshStartWithoutSavedLoginLandsOnLogin() {
        AppDriver app = new AppDriver();
        assertEquals(WelcomActivity.class, app.start().getClass());
        assertEquals(LoginActivity.class, app.settle(1500).current().getClass());
    }
}
