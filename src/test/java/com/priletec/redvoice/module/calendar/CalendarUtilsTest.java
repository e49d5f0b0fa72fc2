/*
 * Checks that the Sunday-first month grid from CalendarUtils runs from the Sunday on or before the
 * 1st to the Saturday on or after the last day.
 */
package com.priletec.redvoice.module.calendar;

import static org.junit.Assert.assertEquals;

import com.priletec.redvoice.module.calendar.bean.CalendarBean;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarUtilsTest {
    /**
     * Takes a 1-based month. The helper passes month - 1 to GregorianCalendar and sets the 15th at
     * 13:30, so results can't depend on the input's day or time.
     */
    private static List<CalendarBean> month(int year, int month) {
        return CalendarUtils.getOneMonthDateInfo(new GregorianCalendar(year, month - 1, 15, 13, 30), CalendarUtils.FirstDayInWeek.SUNDAY);
    }

    @Test
    public void monthStartingOnSundayBeginsWithItsFirstDay() {
        List<CalendarBean> cells = month(2026, 11);
        assertEquals("2026-11-01", cells.get(0).dateInfoYMD);
        // November 2026 starts on a Sunday and ends on Monday the 30th, so the grid runs to
        // Saturday 5 December: 5 weeks, 35 cells.
        assertEquals("2026-12-05", cells.get(cells.size() - 1).dateInfoYMD);
        assertEquals(35, cells.size());
    }

    @Test
    public void monthCellsAreWholeWeeksAtMidnightWithOneBasedMonths() {
        List<CalendarBean> cells = month(2026, 12);
        assertEquals("2026-11-29", cells.get(0).dateInfoYMD);
        assertEquals(11, cells.get(0).monthInt);
        assertEquals("2027-01-02", cells.get(cells.size() - 1).dateInfoYMD);
        assertEquals(0, cells.size() % 7);
        assertEquals(0, cells.get(10).calendar.get(Calendar.HOUR_OF_DAY));
        // February 2026 starts on a Sunday and has 28 days, exactly four weeks.
        assertEquals(28, month(2026, 2).size());
    }
}
