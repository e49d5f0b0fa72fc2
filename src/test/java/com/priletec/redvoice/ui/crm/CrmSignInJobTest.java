package com.priletec.redvoice.ui.crm;

import com.priletec.redvoice.host.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrmSignInJobTest extends AppTestBase {
    private void step(String what) {
        System.out.println(">>> " + what);
        app.settle(400);
        System.out.println(app.screen());
    }

    @Test
    public void explore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login("zhangsan", "123456");
        app.tap("确定"); app.tap("取消");
        app.tap("常用");
        step("common");
        app.tap("客户签到");
        step("signin");
        step("signin2");
        app.tap("crm_signin_dk_btn");
        step("picker");
        app.type("default_search_input_edt", "物流");
        app.tap("default_search_btn");
        step("search");
        app.tap("北辰物流集团");
        app.tap("crm_customer_list_finish_tv");
        step("confirm");
    }
}
