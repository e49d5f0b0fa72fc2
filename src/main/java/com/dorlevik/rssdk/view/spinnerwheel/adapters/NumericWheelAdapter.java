package com.dorlevik.rssdk.view.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * Wheel items for the numbers minValue..maxValue, each shown through an optional format
 * (e.g. "%02d月"). Items come from the item layout (setItemResource) with the number in the text
 * view setItemTextResource names; without a layout a plain centred TextView is used.
 */
public class NumericWheelAdapter {
    private final Context mContext;
    private final DataSetObservable mObservable = new DataSetObservable();
    private final int mMinValue;
    private int mMaxValue;
    private final String mFormat;
    private int mItemResourceId = 0;
    private int mItemTextResourceId = 0;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public void setItemResource(int itemResourceId) {
        mItemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    /**
     * Changes the last number (e.g. the days of a month); attached wheels rebuild.
     */
    public void setMaxValue(int maxValue) {
        if (mMaxValue != maxValue) {
            mMaxValue = maxValue;
            mObservable.notifyChanged();
        }
    }

    public int getItemsCount() {
        return Math.max(0, mMaxValue - mMinValue + 1);
    }

    public CharSequence getItemText(int index) {
        int value = mMinValue + index;
        return null != mFormat ? String.format(Locale.getDefault(), mFormat, value) : Integer.toString(value);
    }

    /**
     * The view of item index, reusing convertView when it was made by this adapter.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            if (0 != mItemResourceId) {
                view = LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
            } else {
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                view = textView;
            }
        }
        TextView textView = (0 != mItemTextResourceId) ? (TextView) view.findViewById(mItemTextResourceId)
                : (view instanceof TextView ? (TextView) view : null);
        if (null != textView) {
            textView.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        }
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
