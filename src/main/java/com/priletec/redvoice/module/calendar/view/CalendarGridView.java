/*
 * Grid whose height follows from its width. Each of the seven columns is treated as a square cell,
 * and the height is capped at one cell width times the row count, which starts at six.
 */
package com.priletec.redvoice.module.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <pre>
 *     desc   : 日历格布局
 * </pre>
 */
public class CalendarGridView extends GridView {

    private int mVerticalCount = 6;

    public CalendarGridView(Context context) {
        super(context);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalCount(int verticalCount) {
        mVerticalCount = verticalCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a width of 1080 and no padding, a cell is (int)(154.29 + 0.5) = 154 px, so six rows
        // cap the height at 924 px. AT_MOST lets the grid be shorter than that.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 高度 = 单格宽度 * 行数
        int expandSpec = MeasureSpec.makeMeasureSpec(
                (int) ((widthSize - getPaddingLeft() - getPaddingRight()) / 7.0F + 0.5F) * mVerticalCount,
                MeasureSpec.AT_MOST
        );
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
