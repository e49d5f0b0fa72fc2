/*
 * Covers the message tab for one user. The list shows only that user's messages. Tapping a message
 * opens its web page and lowers both the unread count and the red dots by one. A per-type list
 * marks only its own type read. Red dots are counted in the view tree and unread counts are read
 * from the server, so screen and server are checked together.
 */
package com.priletec.redvoice.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priletec.redvoice.ui.H5WebViewActivity;
import com.priletec.redvoice.ui.HomeActivity;
import com.priletec.rsbaselib.utils.EXTRA;

import org.junit.Test;

/** The "msg" home tab: zhangsan's list, a tap that marks one read, a type list. */
public class MsgJobTest extends MsgTestBase {

    @Test
    public void listShowsOwnMessagesAndTapMarksReadAndOpensPage() throws Exception {
        home("zhangsan");
        String screen = app.screen();
        assertTrue(screen.contains("新的工单待处理") && screen.contains("年终总结提交通知") && screen.contains("请假类型：年假 请假天数：1"));
        assertFalse(screen.contains("张三提交了报销申请"));   // lisi's message
        // The dot count is recorded first, so the later check compares a change of one rather than
        // a fixed number.
        int dots = dots();
        assertEquals(1, unread("u1001", "oa"));

        app.tap("李四的请假申请已通过");
        app.settle(1500);
        assertEquals(H5WebViewActivity.class, app.current().getClass());
        // Only the end of the opened page's URL is checked, since its base depends on the server.
        assertTrue(app.current().getIntent().getStringExtra(EXTRA.WEB_URL).endsWith("/page/flow/leave.html"));
        assertEquals(0, unread("u1001", "oa"));
        app.back();
        app.settle(1000);
        // One fewer dot after returning shows the home list picked up the new read state.
        assertEquals(dots - 1, dots());
    }

    @Test
    public void typeListShowsOneTypeAndMarksOnlyItRead() throws Exception {
        home("zhangsan");
        int dots = dots();
        app.tap("通知公告");   // a row's type name
        app.settle(1500);
        assertEquals(MsgListWithTypeActivity.class, app.current().getClass());
        assertEquals(1, dots());
        app.tap("msg_list_set_all_read_img");   // a type list marks at once, without asking
        app.settle(1500);
        assertEquals(0, dots());
        assertEquals(0, unread("u1001", "notice"));
        // The task count is still 1, showing the mark was limited to the notice type.
        assertEquals(1, unread("u1001", "task"));
        app.back();   // the home list reloads: m002's dot is gone
        app.settle(1500);
        assertEquals(HomeActivity.class, app.current().getClass());
        assertEquals(dots - 1, dots());
    }
}
