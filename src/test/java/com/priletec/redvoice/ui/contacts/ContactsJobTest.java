/*
 * Checks the contacts tab, the organization tree, staff search and the person card against the
 * test server's directory. Screens fill in asynchronously, so until() and search() repeat short
 * waits until the expected text shows. search() also cuts the dump down to its topmost screen,
 * because the dump lists the screens below first.
 */
package com.priletec.redvoice.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A tall screen, so every list row is laid out and appears in the dump.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class ContactsJobTest extends AppTestBase {
    private String openContacts() {
        login("zhangsan", "123456");
        app.tap("通讯录");
        // Waits for a head-count line such as 共1人.
        return until("人\n");
    }

    /** Settles until the screen shows the text (a slow machine may need more than one pass). */
    private String until(String text) {
        String screen = app.settle(1000).screen();
        // Waits at most 1 s plus 10 × 0.5 s and returns the last dump even if the text never
        // appeared, so the caller's assertion prints it.
        for (int i = 0; i < 10 && !screen.contains(text); i++) screen = app.settle(500).screen();
        return screen;
    }

    /** Searches and returns the search screen's part (the screens below it are listed above it). */
    private String search(String name) {
        app.type("default_search_input_edt", name);
        app.tap("default_search_btn");
        String top = "";
        // Up to 8 passes of 0.8 s, stopping once a name row for the searched text appears; a
        // search with no hit runs all 8.
        for (int i = 0; i < 8 && !top.contains("item_name_tv] " + name); i++) {
            String screen = app.settle(800).screen();
            // The last title bar in the dump starts the topmost screen, so everything from it on
            // belongs to the search screen.
            top = screen.substring(screen.lastIndexOf("[rs_base_titlebar_left_layout]"));
        }
        return top;
    }

    @Test
    public void tabShowsCompanyOwnDepartmentAndItsPeople() {
        String screen = openContacts();
        assertTrue(screen, screen.contains("[home_tab_new_contacts_header_company_name_tv] 红海科技"));
        assertTrue(screen, screen.contains("[home_tab_new_contacts_header_dept_name_tv] 研发部-移动组"));
        assertTrue(screen, screen.contains("[home_tab_contacts_user_item_name_tv] 张三\n[home_tab_contacts_user_item_postname_tv] Android开发工程师"));
        // The user's own department holds one person.
        assertTrue(screen, screen.contains("共1人"));
    }

    @Test
    public void treeDrillsDownAndBack() {
        openContacts();
        app.tap("组织架构");
        String screen = until("共5人");
        assertEquals(ContactTreeActivity.class, app.current().getClass());
        // Tree rows show the name, a tab and the head count in brackets; the top level counts 5
        // people across the two departments.
        assertTrue(screen, screen.contains("研发部\t ( 2 )") && screen.contains("市场部\t ( 3 )") && screen.contains("[contactTreeUserCountTv] 共5人"));

        app.tap("研发部\t ( 2 )");
        screen = until("共2人");
        assertTrue(screen, screen.contains("移动组\t ( 1 )") && screen.contains("[home_tab_contacts_user_item_name_tv] 李四"));
        assertTrue(screen, screen.contains("[contactTreeUserCountTv] 共2人") && screen.contains("[rs_base_titlebar_content_tv] 研发部"));

        // Back returns to the upper tree level, not home; a second back leaves the tree.
        app.back();
        screen = app.settle(800).screen();
        assertEquals(ContactTreeActivity.class, app.current().getClass());
        assertTrue(screen, screen.contains("[contactTreeUserCountTv] 共5人"));
        app.back();
        assertEquals(HomeActivity.class, app.settle(800).current().getClass());
    }

    @Test
    public void searchFindsStaffByNameAndNoHitShowsNothing() {
        openContacts();
        app.tap("home_tab_new_contacts_header_search_tv");
        until("default_search_input_edt");
        assertEquals(ContactSearchActivity.class, app.current().getClass());
        String screen = search("张");
        assertTrue(screen, screen.contains("[home_tab_contacts_user_item_name_tv] 张三") && screen.contains("[home_tab_contacts_user_item_name_tv] 张伟"));
        // Searching 张 matches by name, so 李四 must not appear.
        assertFalse(screen, screen.contains("李四"));

        screen = search("钱八");
        // A name that nobody has yields neither person rows nor department rows.
        assertFalse(screen, screen.contains("home_tab_contacts_user_item_name_tv") || screen.contains("contacts_tree_dept_item_name_tv"));
    }

    @Test
    public void personCardShowsDetailAndPhoneRowDials() {
        openContacts();
        app.tap("home_tab_new_contacts_header_search_tv");
        until("default_search_input_edt");
        search("张伟");
        app.tap("张伟");
        String screen = until("13800000006");
        assertEquals(ContactDetailActivity.class, app.current().getClass());
        assertTrue(screen, screen.contains("[contact_detail_item_value_tv] 13800000006") && screen.contains("[contact_detail_item_value_tv] 市场部"));

        app.tap("contact_detail_item_phone_img");
        // Peeks at the intent without consuming it; the phone row opens the dialer with the number
        // rather than placing a call.
        Intent dial = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000006", dial.getDataString());
    }
}
