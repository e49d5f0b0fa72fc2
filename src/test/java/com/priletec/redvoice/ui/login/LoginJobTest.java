/*
 * Checks three outcomes of the login screen. A right password reaches home and saves the user into
 * the app config. A wrong one stays on login, shows both error texts and leaves the saved user id
 * empty. Blank fields are refused with toasts and the screen stays on login.
 */
package com.priletec.redvoice.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;
import com.priletec.redvoice.utils.AppConfigClient;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {

    @Test
    public void rightPasswordOpensHome() {
        assertEquals(HomeActivity.class, login("zhangsan", "123456").getClass());
        OAUser saved = AppConfigClient.Companion.getAppConfigClient().getOAUser();
        assertEquals("u1001", saved.getUserId());
        assertEquals("zhangsan", saved.getUserCode4Login());
        // The saved login time must fall within the last minute, so it was written by this login
        // and not left over from earlier.
        assertTrue(System.currentTimeMillis() - saved.getLoginTime() < 60_000);
    }

    @Test
    public void wrongPasswordShowsThePasswordPopupAndSavesNothing() {
        assertEquals(LoginActivity.class, login("zhangsan", "654321").getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("密码错误，可点击眼睛图标查看输入的密码"));
        assertTrue(screen, screen.contains("[http_msg_dialog_content_tv] 密码错误"));
        // An empty saved user id means the failed attempt wrote no user.
        assertEquals("", AppConfigClient.Companion.getAppConfigClient().getOAUser().getUserId());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        app.start();
        // With both fields empty the user-name toast comes first; filling only the name then
        // reaches the password check.
        app.settle(1500).tap("login_login_btn");
        assertTrue(app.screen().contains("toast: 请输入用户名"));
        app.type("login_exp_name_edt", "zhangsan");
        app.tap("login_login_btn");
        String screen = app.settle(500).screen();
        assertTrue(screen, screen.contains("toast: 请输入密码"));
        assertEquals(LoginActivity.class, app.current().getClass());
    }
}
