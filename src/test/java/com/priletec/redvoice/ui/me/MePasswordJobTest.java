/*
 * Walks the password-change screen through four rejections and one success. It then shows that the
 * old password no longer logs in while the new one does. Each submit fills all three fields, saves
 * from the title bar, captures the screen with its popup and dismisses the popup, so attempts can
 * follow one another on the same screen.
 */
package com.priletec.redvoice.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;
import com.priletec.redvoice.ui.login.LoginActivity;

import org.junit.Test;

public class MePasswordJobTest extends AppTestBase {
    private String submit(String old, String pw, String confirm) {
        app.type("me_password_edit_old_psd_edt", old);
        app.type("me_password_edit_new_psd_edt", pw);
        app.type("me_password_edit_new_psd_confirm_edt", confirm);
        app.tap("rs_base_titlebar_right_tv");
        String screen = app.settle(1500).screen();
        // The popup is dismissed only after the screen text has been captured, so the returned
        // text still holds its message.
        app.tap("确定");
        return screen;
    }

    @Test
    public void passwordChangeLogsOutAndOnlyTheNewPasswordLogsIn() {
        login("zhaoliu", "123456");
        app.settle(2000);   // a first login subscribes the default menus
        app.tap("我的");
        app.settle(500);
        app.tap("修改密码");
        app.settle(500);
        assertEquals(MePasswordEditActivity.class, app.current().getClass());
        assertTrue(submit("123456", "abc12345", "abc12346").contains("两次输入的新密码不一致"));
        // Eight letters with no digit fail the letter-and-digit rule even though the length is
        // enough.
        assertTrue(submit("123456", "abcdefgh", "abcdefgh").contains("新密码至少8位，且须同时包含字母和数字"));
        // Old and new are equal here and the old value is also wrong, yet the same-password
        // message shows, so that check runs before the old password is verified.
        assertTrue(submit("abc12345", "abc12345", "abc12345").contains("新密码不能与原密码相同"));
        assertTrue(submit("654321", "abc12345", "abc12345").contains("原密码不正确"));
        assertTrue(submit("123456", "abc12345", "abc12345").contains("密码修改成功"));
        // Success ends on the login screen, so the session was dropped along with the change.
        assertEquals(LoginActivity.class, app.current().getClass());

        assertEquals(LoginActivity.class, login("zhaoliu", "123456").getClass());
        assertEquals(HomeActivity.class, login("zhaoliu", "abc12345").getClass());
    }
}
