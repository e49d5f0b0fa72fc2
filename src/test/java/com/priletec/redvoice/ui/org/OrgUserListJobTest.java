package com.priletec.redvoice.ui.org;

import com.priletec.redvoice.host.AppTestBase;

import org.junit.Test;

public class OrgUserListJobTest extends AppTestBase {
    private void step(String what) {
        System.out.println(">>> " + what);
        app.settle(1500);
        System.out.println(app.screen());
    }

    static android.view.View find(android.view.View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), c); if (f != null) return f; }
        return null;
    }

    @Test
    public void explore() {
        login("lisi", "123456");
        app.tap("确定"); app.tap("取消");
        step("home");
        app.tap("协同");
        step("picker");
        android.widget.ListView lv = (android.widget.ListView) find(app.current().getWindow().getDecorView(), android.widget.ListView.class);
        System.out.println("count " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight());
        app.type("default_search_input_edt", "王");
        step("search");
        System.out.println("count " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight());
        app.tap("王五");
        step("tapped");
        app.type("default_search_input_edt", "");
        app.tap("赵六");
        app.tap("org_user_list_confirm_tv");
        step("confirm");
    }
}
