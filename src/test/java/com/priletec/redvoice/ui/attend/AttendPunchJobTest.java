/*
 * Checks punching from the attendance screen: an in-range punch with a remark, the hidden punch
 * button on the statistics tab after the screen is recreated, and two out-of-range flows, an
 * outside punch with a remark and a warn-then-continue punch. at() moves the stub location before
 * openDaka so the screen sees the new position. Results are read back from the server with
 * serverPunches.
 */
package com.priletec.redvoice.ui.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.LocalDate;

public class AttendPunchJobTest extends AttendTestBase {
    /**
     * Fixed when the class loads and used as the kqDate of every server query.
     */
    private static final String TODAY = LocalDate.now().toString();

    @Test
    public void inRangePunchShowsResultAndSavesRemark() throws Exception {
        openDaka("zhangsan");
        // At the default location set before each test, the screen shows the in-range place name.
        assertTrue(app.screen(), app.screen().contains("软件园A座"));
        app.tap("attend_dk_main_dk_btn");
        String shown = app.settle(2500).screen();
        assertTrue(shown, shown.contains("[attend_dialog_dk_success_remark_title_tv] 已打卡"));
        app.type("attend_dialog_dk_success_remark_content_edit", "准时到岗");
        app.tap("attend_dialog_dk_success_remark_confirm_btn");
        app.settle(1500);
        JsonArray stored = serverPunches("s1001", TODAY);
        // The remark lands on the newest stored punch, the last one in the list.
        assertEquals("准时到岗", stored.get(stored.size() - 1).getAsJsonObject().get("remark").getAsString());
    }

    @Test
    public void statisticsTabHidesPunchButtonAfterScreenIsRecreated() {
        openDaka("zhangsan");
        // Rebuilds the punch screen as a configuration change would, before the tab is switched.
        app.recreate();
        app.settle(2500);
        app.tap("selector_attend_dk_main_kq_tv");
        String shown = app.settle(2000).screen();
        assertFalse(shown, shown.contains("[attend_dk_main_dk_btn]"));
    }

    @Test
    public void outOfRangeAsksForOutsidePunchAndLogsIt() throws Exception {
        // A point far from the default location, outside the attendance range.
        at(39.9842, 116.3170);
        openDaka("zhaoliu");
        app.tap("attend_dk_main_dk_btn");
        String shown = app.settle(1000).screen();
        assertTrue(shown, shown.contains("当前不在考勤范围内，是否进行外勤打卡"));
        app.type("attend_dialog_out_daka_content_tv", "拜访客户");
        app.tap("attend_dialog_out_daka_confirm_btn");
        app.settle(2500);
        JsonArray stored = serverPunches("s1004", TODAY);
        // The outside punch is stored once, together with its remark.
        assertEquals(1, stored.size());
        assertEquals("拜访客户", stored.get(0).getAsJsonObject().get("remark").getAsString());

        app.back();
        // A long tap on the title bar's right text opens the records kept on the device.
        app.longTap("rs_base_titlebar_right_tv");
        shown = app.settle(1500).screen();
        assertEquals(AttendLocalRecordsActivity.class, app.current().getClass());
        assertTrue(shown, shown.contains("拜访客户"));
    }

    @Test
    public void outOfRangeWarningThenPlainPunchIsStored() throws Exception {
        at(39.9842, 116.3170);
        openDaka("wangwu");
        app.tap("attend_dk_main_dk_btn");
        String shown = app.settle(1000).screen();
        assertTrue(shown, shown.contains("您当前不在考勤范围内，是否继续打卡？"));
        app.tap("继续打卡");
        app.settle(2500);
        // Continuing after the warning stores a plain punch.
        assertEquals(1, serverPunches("s1003", TODAY).size());
    }
}
