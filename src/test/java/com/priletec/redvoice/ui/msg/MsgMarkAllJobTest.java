/*
 * Checks mark-all on the message tab. A confirm popup comes first. After it, every dot and the
 * mark-all button are gone, and the server holds zero unread for each of the user's types while
 * another user's count is untouched.
 */
package com.priletec.redvoice.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MsgMarkAllJobTest extends MsgTestBase {
    @Test
    public void markAllReadAsksThenClearsEveryDotOnScreenAndServer() throws Exception {
        home("zhangsan");
        assertEquals(3, dots());
        app.tap("msg_list_set_all_read_img");
        assertTrue(app.settle(500).screen().contains("将所有消息标为已读？"));
        app.tap("标为已读");
        app.settle(1500);
        assertEquals(0, dots());
        // With nothing left unread, the mark-all button is no longer in the view tree at all.
        assertNull(app.find("msg_list_set_all_read_img"));
        assertEquals(0, unread("u1001", "notice") + unread("u1001", "oa") + unread("u1001", "task"));
        assertEquals(1, unread("u1002", "oa"));   // another user's message stays unread
    }
}
