/*
 * Shows up to five numeric wheels (year, month, day, hour, minute) inside a frame layout and keeps
 * them in step as one date and time. A long option value decides which wheels are visible, one hex
 * nibble per field. Setting a date moves every wheel to an index derived from the value. The day
 * wheel's upper bound is recomputed from the chosen year and month, both when a date is set and
 * after the year or month wheel stops scrolling. Each wheel change reports all five current values
 * to an optional listener.
 */
package com.dorlevik.rssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.R;
import com.dorlevik.rssdk.view.spinnerwheel.AbstractWheel;
import com.dorlevik.rssdk.view.spinnerwheel.OnWheelChangedListener;
import com.dorlevik.rssdk.view.spinnerwheel.OnWheelScrollListener;
import com.dorlevik.rssdk.view.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 功能：日期选择控件，包含年/月/日/时/分
 * 
 * 详细：
 * 
 */
public class DatePickerView extends FrameLayout implements OnWheelScrollListener, OnWheelChangedListener {
	private static final String TAG = "DatePickerView";
	// 年
	public static final long OPT_VIEW_Y = 0xF0000;
	// 年 + 月
	public static final long OPT_VIEW_YM = 0xFF000;
	// 年 + 月 + 日
	public static final long OPT_VIEW_YMD = 0xFFF00;
	// 年 + 月 + 日 + 时
	public static final long OPT_VIEW_YMDH = 0xFFFF0;
	// 年 + 月 + 日 + 时 + 分
	public static final long OPT_VIEW_YMDHM = 0xFFFFF;

	// 月
	public static final long OPT_VIEW_M = 0xF000;
	// 月 + 日 + 时 + 分
	public static final long OPT_VIEW_MDHM = 0xFFFF;
	// 日
	public static final long OPT_VIEW_D = 0xF00;
	// 时 + 分
	public static final long OPT_VIEW_HM = 0xFF;
	// 时
	public static final long OPT_VIEW_H = 0xF0;
	// 分
	public static final long OPT_VIEW_MIN = 0xF;
	/**
	 * Each mask isolates one nibble of the option value; a wheel is shown only when its whole
	 * nibble equals 0xF.
	 */
	private static final long MASK_YEAR = 0xF0000;
	private static final long MASK_MONTH = 0xF000;
	private static final long MASK_DAY = 0xF00;
	private static final long MASK_HOUR = 0xF0;
	private static final long MASK_MINUTE = 0xF;

	/**
	 * Year wheel index 0 is 1901, so its 149 items span 1901 to 2049; for example, 2024 sits at
	 * index 123.
	 */
	public static final int YEAR_START = 1901;
	public static final int YEAR_END = 2049;
	public static final int MONTH_STAT = 1;
	public static final int MONTH_END = 12;
	public static final int DAY_STAT = 1;
	public static final int DAY_END = 31;
	public static final int HOUR_STAT = 0;
	public static final int HOUR_END = 23;
	public static final int MINUTE_START = 0;
	public static final int MINUTE_END = 59;

	private AbstractWheel mYearWheelView = null;
	private AbstractWheel mMonthWheelView = null;
	private AbstractWheel mDayWheelView = null;
	private AbstractWheel mHourWheelView = null;
	private AbstractWheel mMinuteWheelView = null;
	private NumericWheelAdapter mYearWheelAdapter = null;
	private NumericWheelAdapter mMonthWheelAdapter = null;
	private NumericWheelAdapter mDayWheelAdapter = null;
	private NumericWheelAdapter mHourWheelAdapter = null;
	private NumericWheelAdapter mMinuteWheelAdapter = null;

	// 默认显示年月日
	private long mOptViewType = OPT_VIEW_YMD;
	// 时间改变监听
	private OnDateChangedListener mListener = null;

	public DatePickerView(Context context) {
		this(context, null);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 显示布局
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Inflating must come before the lookups below, which find the wheels in this layout by id
		// and are then dereferenced by updateVisubility.
		this.inflate(getContext(), R.layout.date_timepicker_layout, this);

		// 获取控件引用
		mYearWheelView = (AbstractWheel) findViewById(R.id.date_timepick_year);
		mMonthWheelView = (AbstractWheel) findViewById(R.id.date_timepick_month);
		mDayWheelView = (AbstractWheel) findViewById(R.id.date_timepick_day);
		mHourWheelView = (AbstractWheel) findViewById(R.id.date_timepick_hour);
		mMinuteWheelView = (AbstractWheel) findViewById(R.id.date_timepick_minute);

		// 根据类型，动态设置控件
		updateVisubility();

		// 年
		mYearWheelAdapter = new NumericWheelAdapter(getContext(), YEAR_START,
				YEAR_END);
		mYearWheelAdapter.setItemResource(R.layout.date_timepicker_item_layout);
		mYearWheelAdapter
				.setItemTextResource(R.id.date_timepicker_item_text);
		mYearWheelView.setViewAdapter(mYearWheelAdapter);
		// Cyclic wheels wrap around, so scrolling past 2049 continues at 1901, and past December
		// continues at January.
		mYearWheelView.setCyclic(true);
		// Only the year and month wheels get a scroll listener, because a finished scroll on
		// either can change the month's length; every wheel gets the changing listener that feeds
		// the date callback.
		mYearWheelView.addScrollingListener(this);
		mYearWheelView.addChangingListener(this);

		// 月
		mMonthWheelAdapter = new NumericWheelAdapter(getContext(), MONTH_STAT,
				MONTH_END, "%02d月");
		mMonthWheelAdapter
				.setItemResource(R.layout.date_timepicker_item_layout);
		mMonthWheelAdapter
				.setItemTextResource(R.id.date_timepicker_item_text);
		mMonthWheelView.setViewAdapter(mMonthWheelAdapter);
		mMonthWheelView.setCyclic(true);
		mMonthWheelView.addScrollingListener(this);
		mMonthWheelView.addChangingListener(this);

		// 日
		mDayWheelAdapter = new NumericWheelAdapter(getContext(), DAY_STAT,
				DAY_END, "%02d日");
		mDayWheelAdapter.setItemResource(R.layout.date_timepicker_item_layout);
		mDayWheelAdapter
				.setItemTextResource(R.id.date_timepicker_item_text);
		mDayWheelView.setViewAdapter(mDayWheelAdapter);
		mDayWheelView.setCyclic(true);
		mDayWheelView.addChangingListener(this);
		// 单纯的日不需要监听，（没有滚动通知下时范围的变化）

		// 时
		mHourWheelAdapter = new NumericWheelAdapter(getContext(), HOUR_STAT,
				HOUR_END, "%02d时");
		mHourWheelAdapter.setItemResource(R.layout.date_timepicker_item_layout);
		mHourWheelAdapter
				.setItemTextResource(R.id.date_timepicker_item_text);
		mHourWheelView.setViewAdapter(mHourWheelAdapter);
		mHourWheelView.setCyclic(true);
		mHourWheelView.addChangingListener(this);

		// 分
		mMinuteWheelAdapter = new NumericWheelAdapter(getContext(),
				MINUTE_START, MINUTE_END, "%02d分");
		mMinuteWheelAdapter
				.setItemResource(R.layout.date_timepicker_item_layout);
		mMinuteWheelAdapter
				.setItemTextResource(R.id.date_timepicker_item_text);
		mMinuteWheelView.setViewAdapter(mMinuteWheelAdapter);
		mMinuteWheelView.setCyclic(true);
		mMinuteWheelView.addChangingListener(this);

		// 当前时间
		updateDateInfo(System.currentTimeMillis());
	}

	/***
	 * 重新计算可见性
	 */
	private void updateVisubility() {
		// With the default 0xFFF00, the year, month and day nibbles are 0xF and the hour and
		// minute nibbles are 0, so only the first three wheels are visible.
		setVisibility(mYearWheelView,
				(mOptViewType & MASK_YEAR) == OPT_VIEW_Y);
		setVisibility(mMonthWheelView,
				(mOptViewType & MASK_MONTH) == OPT_VIEW_M);
		setVisibility(mDayWheelView,
				(mOptViewType & MASK_DAY) == OPT_VIEW_D);
		setVisibility(mHourWheelView, (mOptViewType & MASK_HOUR) == OPT_VIEW_H);
		setVisibility(mMinuteWheelView, (mOptViewType & MASK_MINUTE) == OPT_VIEW_MIN);
	}

	private void setVisibility(View v, boolean isVisible) {
		v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 根据时间，显示年月日
	 * 
	 * @param timeMills
	 */
	public void updateDateInfo(long timeMills) {
		// Calendar.MONTH is zero-based, hence the +1 before the value is handed on; fields are
		// read in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMills);
		updateDateInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE));
	}

	/**
	 * (年)月日显示
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	public void updateDateInfo(int year, int monthOfYear, int dayOfMonth) {
		// Hour and minute are read back from their wheels, so this overload changes only the date
		// and keeps the time already shown.
		int hour = getHourOfDay();
		int minute = getMinute();
		updateDateInfo(year, monthOfYear, dayOfMonth, hour, minute);
	}

	/**
	 * (年)月日时分显示
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @param hourOfDay
	 * @param minute
	 */
	public void updateDateInfo(int year, int monthOfYear, int dayOfMonth,
			int hourOfDay, int minute) {
		// Wheel indices are offsets from each range's start: year minus 1901 and month minus 1,
		// while hour and minute start at 0 and are used as they are.
		mYearWheelView.setCurrentItem(year - YEAR_START);
		mMonthWheelView.setCurrentItem(monthOfYear - 1);
		// 日需要根据年月来修改
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear - 1);
		// Day 1 is set so that a day taken from the current time, such as the 31st, cannot push
		// the calendar into the next month before the month length is read.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int length = cal.getActualMaximum(Calendar.DATE);
		// Example: year 2024 and month 2 give a length of 29, so a requested day of 31 is clamped
		// to 29 and the day wheel moves to index 28.
		int status = dayOfMonth;
		// 如果超范围，则取最大
		if (dayOfMonth > length) {
			status = length;
		}
		// 无法获取最大天数时，长度不变
		if (length != -1) {
			// Lowering the adapter's maximum removes days the month lacks from the wheel; when
			// length is -1 the previous maximum stays.
			mDayWheelAdapter.setMaxValue(length);
		}
		mDayWheelView.setCurrentItem(status - 1);

		mHourWheelView.setCurrentItem(hourOfDay);
		mMinuteWheelView.setCurrentItem(minute);
	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {
	}

	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		RsLog.d("onScrollingFinished.");
		// A finished scroll on the year or month wheel fits the day wheel to the newly chosen
		// month.
		updateDayOfMonth();
	}

	/**
	 * 根据年月重新计了每月的天数
	 */
	public void updateDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		// The steps match updateDateInfo but use the wheels' own values, so a 31 left on the day
		// wheel becomes 30 once the month moves to April.
		cal.set(Calendar.YEAR, getYear());
		cal.set(Calendar.MONTH, getMonthOfYear()-1);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		int length = cal.getActualMaximum(Calendar.DATE);
		int dayOfMonth = getDayOfMonth();
		// 超范围取最大
		if (dayOfMonth > length) {
			dayOfMonth = length;
		}
		// 有效时更新
		if (length != -1) {
			mDayWheelAdapter.setMaxValue(length);
		}
		// 更新到新值
		mDayWheelView.setCurrentItem(dayOfMonth - 1);
	}

	/**
	 * Fires for any of the five wheels; the listener always gets the full current date and time,
	 * not just the changed wheel's value.
	 */
	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		RsLog.d("oldValue = " + oldValue + ", newValue = " + newValue);
		if (mListener != null) {
			mListener.onDateChanged(getYear(), getMonthOfYear(),
					getDayOfMonth(), getHourOfDay(), getMinute());
		}
	}

	/**
	 * 设置显示类型 <br/>
	 * OPT_VIEW_Y<br/>
	 * OPT_VIEW_YM<br/>
	 * OPT_VIEW_YMD<br/>
	 * OPT_VIEW_YMDH<br/>
	 * OPT_VIEW_YMDHM<br/>
	 * 
	 * OPT_VIEW_M<br/>
	 * OPT_VIEW_MDHM<br/>
	 * OPT_VIEW_D<br/>
	 * OPT_VIEW_HM<br/>
	 * OPT_VIEW_MIN<br/>
	 * 
	 * @param type
	 *            各类显示常量
	 */
	public void setOptViewType(long type) {
		// Any long is accepted, and a field whose nibble is not exactly 0xF is hidden; for
		// example, 0xFF shows only hour and minute. Hidden wheels still hold and report their
		// values.
		mOptViewType = type;
		updateVisubility();
	}

	/***
	 * 监听
	 * 
	 * @param listener
	 */
	public void setDateChangedListener(OnDateChangedListener listener) {
		// Passing null stops the callbacks.
		mListener = listener;
	}

	/**
	 * 回调函数
	 * 
	 */
	public static interface OnDateChangedListener {
		void onDateChanged(int year, int monthOfYear, int dayOfMonth,
				int hourOfDay, int minute);
	}

	/***
	 * 获取年
	 * 
	 * @return
	 */
	public int getYear() {
		// Reverses the index offset used when a date is set.
		return mYearWheelView.getCurrentItem() + YEAR_START;
	}

	/**
	 * 获取月
	 * 
	 * @return
	 */
	public int getMonthOfYear() {
		return mMonthWheelView.getCurrentItem() + MONTH_STAT;
	}

	/**
	 * 获取日
	 * 
	 * @return
	 */
	public int getDayOfMonth() {
		return mDayWheelView.getCurrentItem() + DAY_STAT;
	}

	/**
	 * 获取 时
	 * 
	 * @return
	 */
	public int getHourOfDay() {
		return mHourWheelView.getCurrentItem() + HOUR_STAT;
	}

	public int getMinute() {
		return mMinuteWheelView.getCurrentItem() + MINUTE_START;
	}
}
