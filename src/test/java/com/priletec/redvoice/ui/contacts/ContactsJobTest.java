package com.priletec.redvoice.ui.contacts;

import com.priletec.redvoice.host.AppTestBase;

import org.junit.Test;

public class ContactsJobTest extends AppTestBase {
    private void step(String what) {
        System.out.println(">>> " + what);
        app.settle(1500);
        System.out.println(app.screen());
    }

    @Test
    public void explore() {
        login("zhangsan", "123456");
        app.tap("确定"); app.tap("取消");
        app.tap("通讯录");
        step("tab");
        app.tap("组织架构");
        step("tree");
        System.out.println(app.tap("研发部"));
        step("drill 研发部");
        app.back();
        step("back");
        app.tap("contactTreeSearchTv");
        step("search");
        app.type("default_search_input_edt", "张");
        app.tap("default_search_btn");
        step("search 张");
        app.tap("张三");
        step("detail");
        app.tap("contact_detail_item_phone_img");
        step("dial");
    }
}
