package com.priletec.redvoice.host;

import android.app.Activity;

import com.priletec.redvoice.ui.login.utils.LoginUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * Tests run the app from its start: the stub backend is started for the test class (each class runs in a
 * JVM of its own, so the app's hosts, read once, point at it), and each test starts the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    protected final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        System.setProperty("redvoice.backend", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A fresh install: the app's singletons outlive Robolectric's reset between tests, so the app's logout clears them. */
    @Before
    public void freshInstall() {
        LoginUtils.handleLogout();
    }

    /** Closes what the test opened, so its windows don't stay under the next test's taps. */
    @After
    public void closeApp() {
        app.finishAll();
    }

    /** Starts the app and logs in through the login screen; returns the activity shown after it. */
    protected Activity login(String user, String password) {
        app.start();
        app.settle(1500);
        app.type("login_exp_name_edt", user);
        app.type("login_pass_edt", password);
        app.tap("login_login_btn");
        return app.settle(3000).current();
    }
}
