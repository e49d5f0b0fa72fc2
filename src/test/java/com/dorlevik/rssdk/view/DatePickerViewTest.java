/*
 * Drives DatePickerView through its public setters and one touch drag. It then reads the picked
 * values, the text of a wheel's middle row and each wheel's visibility. The tests cover clamping
 * the day to the month's length, reaching both ends of the year range, how a year change recounts
 * February, and which wheels each mask shows.
 */
package com.dorlevik.rssdk.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevik.rssdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerViewTest {
    private final DatePickerView picker = new DatePickerView(RuntimeEnvironment.getApplication());

    private String date() {
        // The fields are zero-padded, so February 29 at 23:59 prints as 2024-02-29 23:59.
        return String.format("%d-%02d-%02d %02d:%02d", picker.getYear(), picker.getMonthOfYear(),
                picker.getDayOfMonth(), picker.getHourOfDay(), picker.getMinute());
    }

    /** The text of the middle (selected) row of a wheel, as the user sees it. */
    private CharSequence shown(int wheelId) {
        ViewGroup wheel = picker.findViewById(wheelId);
        // With five child rows, childCount / 2 is index 2, the middle one.
        return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2)).getText();
    }

    @Test
    public void dayIsClampedToTheMonthAndRangeEndsAreReachable() {
        // 2024 is a leap year, so day 31 clamps to 29.
        picker.updateDateInfo(2024, 2, 31, 23, 59);
        assertEquals("2024-02-29 23:59", date());
        assertEquals("29日", shown(R.id.date_timepick_day));
        assertEquals("02月", shown(R.id.date_timepick_month));
        // The three-argument form keeps the time from the previous call, 23:59, and April has 30
        // days.
        picker.updateDateInfo(2023, 4, 31);
        assertEquals("2023-04-30 23:59", date());
        picker.updateDateInfo(DatePickerView.YEAR_START, 1, 1, 0, 0);
        assertEquals("1901-01-01 00:00", date());
        picker.updateDateInfo(DatePickerView.YEAR_END, 12, 31, 0, 0);
        assertEquals("2049-12-31 00:00", date());
    }

    @Test
    public void draggingTheYearRecountsTheDaysAndReportsTheDate() {
        List<String> reports = new ArrayList<>();
        picker.updateDateInfo(2024, 2, 29, 8, 30);
        picker.setDateChangedListener((y, m, d, h, min) -> reports.add(y + "-" + m + "-" + d));
        View year = picker.findViewById(R.id.date_timepick_year);
        // A view that has not been laid out has height 0, so the row is floored at 1 px to keep
        // the move nonzero.
        float row = Math.max(1f, year.getHeight() / 5f);
        // a drag downwards by one row shows the previous year
        year.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        year.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100 + row, 0));
        year.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 100 + row, 0));
        // Moving to 2023, which is not a leap year, turns February 29 into 28 while the time stays
        // 08:30.
        assertEquals("2023-02-28 08:30", date());
        // Reports give month and day without padding, and only the last report is checked.
        assertEquals("2023-2-28", reports.get(reports.size() - 1));
    }

    private String visible() {
        StringBuilder sb = new StringBuilder();
        int[] ids = {R.id.date_timepick_year, R.id.date_timepick_month, R.id.date_timepick_day,
                R.id.date_timepick_hour, R.id.date_timepick_minute};
        for (int id : ids) {
            // Builds one digit per wheel in the order year, month, day, hour, minute; INVISIBLE
            // and GONE both give 0.
            sb.append(picker.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        return sb.toString();
    }

    @Test
    public void masksShowOnlyTheirWheels() {
        assertEquals("11100", visible()); // default: year, month, day
        picker.setOptViewType(DatePickerView.OPT_VIEW_HM);
        assertEquals("00011", visible());
        picker.setOptViewType(DatePickerView.OPT_VIEW_MDHM);
        assertEquals("01111", visible());
        picker.setOptViewType(DatePickerView.OPT_VIEW_YMDHM);
        assertEquals("11111", visible());
        picker.setOptViewType(DatePickerView.OPT_VIEW_D);
        assertEquals("00100", visible());
    }
}
