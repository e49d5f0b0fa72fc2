/*
 * Logs in as zhangsan against the stub backend and checks the home screen. The tests cover the
 * tabs offered to that user, the me tab and drawer contents, the screens that service and me rows
 * start, both logout paths, and the update offer with its APK download. Screen checks match the
 * dump's "[view id] text" lines, and each screen string also serves as the assertion message, so a
 * failure prints it. loginHome, openDrawer and started wrap the steps that several tests share.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;


import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.attend.AttendDakaMainActivity;
import com.priletec.redvoice.ui.crm.CrmSignInActivity;
import com.priletec.redvoice.ui.login.LoginActivity;
import com.priletec.redvoice.ui.me.MeAboutVersionActivity;
import com.priletec.redvoice.ui.me.MePasswordEditActivity;
import com.priletec.redvoice.utils.AppConfigClient;
import com.priletec.rsbaselib.utils.EXTRA;
import com.dorlevik.rssdk.utils.FilePathUtils;
import com.tencent.qcloud.tuicore.TUILogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class HomeJobTest extends AppTestBase {
    private final Application application = RuntimeEnvironment.getApplication();


    @Test
    public void homeShowsTheUsersTabsMeTabAndDrawer() {
        loginHome();
        String screen = app.screen();
        for (String tab : new String[]{"消息", "通讯录", "常用", "我的"}) assertTrue(screen, screen.contains("[home_main_tab_item_name_tv] " + tab));
        // A tab that this user is not given must not appear.
        assertFalse(screen, screen.contains("协同"));
        app.tap("我的");
        screen = app.settle(1500).screen();
        assertTrue(screen, screen.contains("[home_tab_fragment_person_postname_tv] Android开发工程师"));
        assertTrue(screen, screen.contains("[home_tab_fragment_dept_name_tv] 红海科技 移动组"));
        assertTrue(screen, screen.contains("[home_tab_menu_item_name_tv] 修改密码"));
        openDrawer();
        screen = app.screen();
        assertTrue(screen, screen.contains("[home_drawerlayout_menu_user_name_tv] 张三"));
        assertTrue(screen, screen.contains("[home_drawerlayout_menu_version_tv] 1.0.0"));
        // The stub server records a device token per user, so a non-null token for u1001 shows the
        // app sent its push token after login.
        assertNotNull("push token submitted", server.deviceToken("u1001"));
        assertTrue("IM logged in", TUILogin.isUserLogined());
    }

    @Test
    public void commonServicesAndMeRowsStartTheirScreens() {
        loginHome();
        app.tap("常用");
        app.settle(1000);
        // started consumes the queued intent, so each call sees only what its own tap started.
        assertEquals(SoundRecordListActivity.class.getName(), started("语记").getComponent().getClassName());
        assertEquals(AttendDakaMainActivity.class.getName(), started("考勤打卡").getComponent().getClassName());
        assertEquals(CrmSignInActivity.class.getName(), started("客户签到").getComponent().getClassName());
        Intent web = started("公司公告");
        assertEquals(H5WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The notice URL is built on the stub's base URL because the app's hosts come from
        // redvoice.backend.
        assertEquals(server.baseUrl() + "/DorlevikPlatform/page/notice.html", web.getStringExtra(EXTRA.WEB_URL));

        app.tap("我的");
        app.settle(1000);
        assertEquals(MePasswordEditActivity.class.getName(), started("修改密码").getComponent().getClassName());
        assertEquals(MeAboutVersionActivity.class.getName(), started("关于").getComponent().getClassName());
        // The profile row passes the user and staff ids as a query string.
        assertEquals("pt_userId=u1001&staffId=s1001", started("个人信息").getStringExtra(EXTRA.WEB_PARAMS));
    }

    @Test
    public void logoutFromMeTabAndDrawerReturnsToLoginWithLoginCleared() {
        loginHome();
        app.tap("我的");
        app.settle(1000);
        // Stands in for scrolling the "me" page down to its logout row.
        View page = app.find("home_tab_fragment_person_name_tv");
        while (!(page instanceof ScrollView)) page = (View) page.getParent();
        ((ScrollView) page).fullScroll(View.FOCUS_DOWN);
        app.settle(300).tap("home_tab_fragment_person_logout_tv");
        assertEquals(LoginActivity.class, app.settle(1500).current().getClass());
        // After logout the stored OA user id is empty.
        assertEquals("", AppConfigClient.Companion.getAppConfigClient().getOAUser().getUserId());

        // A second login in the same test checks the drawer's logout as well.
        loginHome();
        openDrawer();
        app.tap("home_drawerlayout_menu_logout_tv");
        assertEquals(LoginActivity.class, app.settle(1500).current().getClass());
        assertEquals("", AppConfigClient.Companion.getAppConfigClient().getOAUser().getUserId());
        // Starting the app again lands on the login screen, so no login survives a logout.
        app.start();
        assertEquals("restart asks for a login", LoginActivity.class, app.settle(1500).current().getClass());
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsTheApk() {
        // login is used here instead of loginHome, so the update offer stays open after the first
        // popup is closed.
        login("zhangsan", "123456");
        app.tap("确定");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[version_update_dialog_new_ver_tv] V 2.1.0"));
        app.tap("立即更新");
        // Without permission to install packages, the app shows this notice instead of
        // downloading.
        assertTrue(app.settle(300).screen().contains("安装新版本需要允许安装未知来源应用，请在设置中开启"));
        app.tap("取消");

        // Allowing installs lets the second tap go on to the download.
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        app.tap("立即更新");
        // The installer opened (outside the app) without error: the button keeps its install text.
        assertTrue(app.settle(3000).screen().contains("[version_update_dialog_confirm_tv] 立即安装"));
        // The APK is named after the offered version 2.1.0 and saved in the app's download
        // directory.
        File apk = new File(FilePathUtils.getDownloadDir(application), "redteams-2.1.0.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void closingTheAppDuringTheApkDownloadDoesNotCrashAndKeepsTheApk() {
        login("zhangsan", "123456");
        app.tap("确定");
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        app.tap("立即更新");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[version_update_dialog_confirm_tv] 正在下载"));
        // The user closes the app while the download runs; its progress and end then arrive with no screen to show them.
        app.finishAll();
        // Settling after every activity is gone lets the download run to its end with no screen
        // attached.
        app.settle(3000);
        File apk = new File(FilePathUtils.getDownloadDir(application), "redteams-2.1.0.apk");
        assertTrue("the APK was saved", apk.length() > 0);
    }

    @Test
    public void drawerVersionRowChecksAgain() {
        loginHome();
        Activity home = app.current();
        openDrawer();
        app.tap("home_drawerlayout_menu_version_tv");
        String screen = app.settle(1500).screen();
        assertTrue(screen, screen.contains("[version_update_dialog_new_ver_tv] V 2.1.0"));
        // The check shows its dialog over the same home activity instead of starting a new one.
        assertSame(home, app.current());
    }

    /** Logs in and closes the start-up popups (IM signature notice, update offer). */
    private void loginHome() {
        assertEquals(HomeActivity.class, login("zhangsan", "123456").getClass());
        app.tap("确定");
        app.tap("取消");
        app.settle(300);
    }

    private void openDrawer() {
        app.openDrawer();
        app.settle(300);
    }

    /** Taps an item and takes the intent it started, before the host opens it. */
    private Intent started(String item) {
        app.tap(item);
        // getNextStartedActivity gives null when the tap started nothing, and the assertion then
        // reports the item's name.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertNotNull(item, intent);
        return intent;
    }
}
