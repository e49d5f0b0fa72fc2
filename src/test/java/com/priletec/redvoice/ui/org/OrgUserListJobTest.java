/*
 * Tests the colleague picker opened from the teamwork tab. Rows are grouped under initial-letter
 * headers, and search narrows them. Confirm starts a one-to-one chat for one pick or a group chat
 * for several. Closing the picker before its list loads must not crash. Started activities are
 * read from Robolectric's record of intents rather than run, so the chat screen is never opened.
 */
package com.priletec.redvoice.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Width and height are fixed so every row of the picker renders into the dump.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class OrgUserListJobTest extends AppTestBase {
    /** lisi has no menus of his own, so he gets the default ones, the teamwork tab among them. */
    private String openPicker() {
        login("lisi", "123456");
        return tapTeamwork();
    }

    /** Opens the picker; its first load also reads the pinyin tables, which takes a while. */
    private String tapTeamwork() {
        app.tap("协同");
        String screen = app.settle(1500).screen();
        // Polls up to 60 more times at 500ms each, about 30 seconds, until a name row appears; a
        // slow first load would otherwise return a screen with no rows.
        for (int i = 0; i < 60 && !screen.contains("org_user_list_item_name_tv"); i++) screen = app.settle(500).screen();
        return screen;
    }

    private Intent pickAndConfirm(String... names) {
        for (String name : names) {
            app.type("default_search_input_edt", name);
            app.settle(300);
            // Each name is typed into the search first so its row is on screen before the tap.
            app.tap(name);
        }
        app.tap("org_user_list_confirm_tv");
        // Idling the main looper runs the work posted by confirm, so the started intent is
        // recorded before it is peeked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void pickerListsColleaguesByInitialAndSearchNarrows() {
        String screen = openPicker();
        assertEquals(OrgUserListActivity.class, app.current().getClass());
        assertTrue(screen, screen.contains("[org_user_list_item_name_tv] 张三") && screen.contains("[org_user_list_item_header_tv] Z"));
        assertFalse("the user himself is not offered: " + screen, screen.contains("李四"));

        app.type("default_search_input_edt", "王");
        screen = app.settle(500).screen();
        // Only text from the last picker title onward is kept, so names elsewhere in the dump do
        // not count.
        screen = screen.substring(screen.lastIndexOf("[rs_base_titlebar_content_tv] 协同"));
        assertTrue(screen, screen.contains("[org_user_list_item_name_tv] 王五") && screen.contains("[org_user_list_item_header_tv] W"));
        assertFalse(screen, screen.contains("张三"));
    }

    @Test
    public void indexHeadersRunFromAToZ() {
        String screen = openPicker();
        // Each search starts where the previous match was found, so names and headers must appear
        // in this order; for example, the W header must follow 王五 and come before 张三.
        int at = 0; // a row's header shows after its name
        for (String next : new String[] {"王五", "header_tv] W", "张三", "header_tv] Z", "张伟", "赵六"}) {
            assertTrue(screen, (at = screen.indexOf(next, at)) >= 0);
        }
        // Splitting on "header_tv]" gives one more piece than there are headers, so 3 means
        // exactly two headers, W and Z.
        assertEquals(screen, 3, screen.split("header_tv]").length);
    }

    @Test
    public void onePickOpensChatAndTwoCreateGroup() {
        openPicker();
        app.tap("org_user_list_confirm_tv");
        // Confirming with nothing picked shows a popup instead of starting a chat.
        assertTrue(app.settle(300).screen().contains("请选择人员."));
        app.tap("确定");

        Intent chat = pickAndConfirm("王五");
        // chatType 1 with the colleague's id u1003 is the one-to-one case, and the picker returns
        // home afterwards.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("u1003", chat.getStringExtra("chatId"));
        assertEquals(HomeActivity.class, app.settle(500).current().getClass());

        tapTeamwork();
        Intent group = pickAndConfirm("张三", "赵六");
        assertEquals(2, group.getIntExtra("chatType", 0));
        // The group name puts the logged-in user first, then the picks in tap order, joined by 、.
        assertEquals("李四、张三、赵六", group.getStringExtra("chatName"));
        assertEquals("Work", group.getStringExtra("groupType"));
    }

    @Test
    public void leavingThePickerBeforeItsListLoadsReturnsHomeWithoutACrash() {
        login("lisi", "123456");
        app.tap("协同");
        app.settle(50);
        assertEquals(OrgUserListActivity.class, app.current().getClass());
        app.back();
        // If the picker is still on top after the first back, one more back closes it.
        if (app.settle(50).current() instanceof OrgUserListActivity) app.back();

        // The first load is still reading the pinyin tables when the picker closes; its late end must not crash.
        app.settle(20000);
        // The 20-second wait outlasts the slow first load, so its late completion runs while home
        // is shown.
        assertEquals(HomeActivity.class, app.current().getClass());
    }
}
