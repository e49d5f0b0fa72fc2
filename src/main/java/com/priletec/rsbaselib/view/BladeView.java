/*
 * Draws 27 index labels in equal rows that fill the view's height. onTouchEvent turns the touch
 * position into a row, stores it in mChoose and invalidates. onDraw then highlights that row.
 * Release or cancel clears the choice.
 */
package com.priletec.rsbaselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * @desc: 字母索引栏（# A-Z），竖向排列；按下或滑动到某个字母时回调该字母
 */
public class BladeView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemClickListener mOnItemClickListener;
    /** 当前触摸的字母下标，-1 表示未触摸 */
    private int mChoose = -1;

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels at the current display scaling, so the labels follow the
        // user's font size setting.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // This centres each label in its row, with ascent negative. With row height 40, ascent
            // -11 and descent 3, the first baseline is 20 - (-8)/2 = 24.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row by proportion: height 540 and y 45 give 45 / 540 * 27 = 2.25, so row 2,
        // "B". Drags above or below the view clamp to the first or last row.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 同一个字母只回调一次，滑到新字母时再回调
                if (index != mChoose) {
                    mChoose = index;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 lets the next press on the same letter call back again.
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String letter);
    }
}
