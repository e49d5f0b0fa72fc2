package com.dorlevik.rssdk.view.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The concrete vertical wheel for layouts (e.g. the date_timepick_* views of DatePickerView).
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context) {
        super(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
