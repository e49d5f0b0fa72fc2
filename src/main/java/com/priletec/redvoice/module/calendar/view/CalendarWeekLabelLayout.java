package com.priletec.redvoice.module.calendar.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletec.redvoice.R;
import com.priletec.redvoice.module.i18n.I18nUtils;
import com.dorlevik.log.RsLog;

/**
 * <pre>
 *     desc   : 日历项的顶部标题布局：周日 周一 周二...
 * </pre>
 */
public class CalendarWeekLabelLayout extends LinearLayout {

    /**
     * Size 15dp and the gray color are used when the styled attributes at indices 2 and 1 are
     * absent. The first day, index 0, defaults to 0.
     */
    private int mTextSize = 15;
    private ColorStateList mTextColor;
    private int mFirstDayInWeek;

    public CalendarWeekLabelLayout(Context context) {
        super(context);
        mTextColor = ColorStateList.valueOf(getResources().getColor(R.color.default_gray_dark));
        mTextSize = (int) (mTextSize * getResources().getDisplayMetrics().density + 0.5F);
    }

    public CalendarWeekLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.calendarWeekLabelLayout);
        // default color.
        mTextColor = ta.getColorStateList(1);
        if (null == mTextColor) {
            mTextColor = ColorStateList.valueOf(getResources().getColor(R.color.default_gray_dark));
        }
        // default size.
        mTextSize = ta.getDimensionPixelSize(2, (int) (mTextSize * getResources().getDisplayMetrics().density + 0.5F));
        // first day of week.
        mFirstDayInWeek = ta.getInt(0, 0);
        ta.recycle();
    }

    /**
     * Adds seven labels, one per column, each a seventh of the width rounded, so 1080 gives 154.
     * Runs once, on the first onMeasure pass.
     */
    private void init(Context context, int width) {
        // 初始化内容
        setOrientation(HORIZONTAL);
        int itemWidth = (int) (width / 7.0F + 0.5F);
        final String[] weekString = context.getResources().getStringArray(R.array.calendar_week_string_value);
        for (int i = 0; i < 7; i++) {
            TextView mCurTextView = new TextView(context);
            LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            mCurTextView.setLayoutParams(lp);
            mCurTextView.setGravity(Gravity.CENTER);
            mCurTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mCurTextView.setTextColor(mTextColor);
            // Rotates the names so the first column shows mFirstDayInWeek, and one subtraction
            // wraps the index: start 3 with i 5 gives 8, then 1 with seven names.
            int index = (mFirstDayInWeek % 7) + i;
            if (index >= weekString.length) {
                index -= weekString.length;
            }
            mCurTextView.setText(I18nUtils.getString(weekString[index]));
            this.addView(mCurTextView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        RsLog.d("width = " + width);
        // The labels are built here, once the width is known, and before they are measured.
        if (getChildCount() == 0) {
            init(getContext(), width - getPaddingLeft() - getPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
