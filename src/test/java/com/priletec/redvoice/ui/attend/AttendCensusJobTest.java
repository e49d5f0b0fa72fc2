/*
 * Checks the attendance statistics tab against zhangsan's seeded punch history and the server's
 * stored punches: the month summary by category, the month calendar view, and today's punch in the
 * day records. Dates are counted back from today, so a test switches to the previous month when
 * the punches it needs fall there.
 */
package com.priletec.redvoice.ui.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.priletec.redvoice.R;

import org.junit.Test;

import java.time.LocalDate;

public class AttendCensusJobTest extends AttendTestBase {
    @Test
    public void summaryListsTheMonthsStoredPunchesByCategory() {
        // zhangsan's seeded history: late 2 days back, leave 4 days back, early leave 5 days back.
        LocalDate early = LocalDate.now().minusDays(5);
        openDaka("zhangsan");
        app.tap("selector_attend_dk_main_kq_tv");
        // If the early leave 5 days back falls in last month, the summary has to show last month.
        if (early.getMonth() != LocalDate.now().getMonth()) app.settle(2000).tap("attend_main_kq_census_pre_month_tv");
        app.settle(2000).tap("attend_main_kq_summary_layout");
        String shown = app.settle(2000).screen();
        assertEquals(AttendKqSummaryActivity.class, app.current().getClass());
        // The late punch is early + 3 days, so its row is expected only when that day falls in the
        // shown month; e.g. today 2023-03-03 gives early Feb 26 and late Mar 1, so no late row,
        // while the leave on Feb 27 does show.
        assertEquals(shown, early.getMonth() == early.plusDays(3).getMonth(), shown.contains(row("迟到", "1 次")));
        assertTrue(shown, shown.contains(row("早退", "1 次")));
        assertEquals(shown, early.getMonth() == early.plusDays(1).getMonth(), shown.contains(row("请假", "1 天")));
        app.tap("1 次"); // the last such row: early leave
        shown = app.settle(500).screen();
        assertTrue(shown, shown.contains(early.toString()));
    }

    private static String row(String title, String count) {
        // Matches one summary row as the screen dump prints it: each view's id in brackets, then
        // its text, one view per line.
        return "[attend_kq_summary_item_title_tv] " + title + "\n[attend_kq_summary_item_count_tv] " + count;
    }

    @Test
    public void monthViewShowsEveryWeekAndItsLastDayCanBeTapped() throws Exception {
        // Last day of the previous month, e.g. 2024-03-15 gives 2024-02-29.
        LocalDate last = LocalDate.now().withDayOfMonth(1).minusDays(1);
        String lastDay = String.valueOf(last.getDayOfMonth());
        openDaka("zhangsan");
        app.tap("selector_attend_dk_main_kq_tv");
        app.settle(2000).tap("attend_main_kq_census_pre_month_tv");
        app.settle(2000).tap("attend_main_kq_census_kq_fold_img"); // the month view
        String shown = app.settle(2000).screen();
        assertTrue(shown, shown.contains("\n日\n一\n二\n三\n四\n五\n六\n"));
        assertTrue(shown, app.tap(lastDay));
        shown = app.settle(500).screen();
        TextView day = (TextView) app.find(lastDay);
        // The selected day's number turns white.
        assertEquals(shown, app.current().getColor(R.color.rs_white), day.getCurrentTextColor()); // selected
        for (JsonElement p : serverPunches("s1001", last.toString())) {
            // Each stored punch's kqTime from index 11 to 16, the HH:mm part of a yyyy-MM-dd
            // HH:mm:ss stamp, has to appear as a row time in the list.
            assertTrue(shown, shown.contains("[attend_kq_census_list_item_time_tv] " + p.getAsJsonObject().get("kqTime").getAsString().substring(11, 16)));
        }
    }

    @Test
    public void todaysPunchShowsInTheDayRecords() {
        openDaka("lisi");
        // Picks a shift and confirms it before punching.
        app.tap("attend_main_banci_list_item_name_tv");
        app.tap("attend_main_banci_list_finish_tv");
        app.settle(1500).tap("attend_dk_main_dk_btn");
        app.settle(2500).tap("attend_dialog_dk_success_remark_cancel_btn");
        app.tap("selector_attend_dk_main_kq_tv");
        app.settle(2000).longTap("rs_base_titlebar_right_tv");
        String shown = app.settle(1500).screen();
        assertTrue(shown, shown.contains("示例市高新区软件园路1号"));
    }
}
