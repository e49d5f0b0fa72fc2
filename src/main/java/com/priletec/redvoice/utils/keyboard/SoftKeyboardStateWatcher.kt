/*
 * Reports the soft keyboard opening and closing by comparing the root view's height with its
 * visible window frame on every global layout pass. The constructor registers itself with the view
 * tree observer straight away, so checks start with the first layout after creation. A boolean
 * remembers the last reported state, so the listener fires only on changes.
 */
package com.priletec.redvoice.utils.keyboard

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import com.dorlevik.log.RsLog

/**
 * 软键盘监听类(原理是监听根布局的变化),
 * 通过{@link IKeyboardVisibilityListener}回调。
 */
class SoftKeyboardStateWatcher(activityRootView: View, listener: IKeyboardVisibilityListener?) :
    ViewTreeObserver.OnGlobalLayoutListener {

    /** 监听软键盘变化的回调  */
    private val mListener: IKeyboardVisibilityListener? = listener;

    /**
     * Dialog代码布局
     */
    private val activityRootView: View = activityRootView;

    /** 键盘是否可见  */
    private var keyboardVisible = false;

    /**
     * Threshold in pixels, converted from 150 dp using the display density; for example, 450 px at
     * density 3.
     */
    private var mSoftKeyBoardMinHeight = 0;

    init {
        activityRootView.context.resources.displayMetrics.let {
            mSoftKeyBoardMinHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150f, it
            ).toInt()
        }
        RsLog.d("mSoftKeyBoardMinHeight = $mSoftKeyBoardMinHeight")
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    override fun onGlobalLayout() {
        val r = Rect()
        activityRootView.getWindowVisibleDisplayFrame(r);

        val screenHeight = activityRootView.rootView.height;
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - (r.bottom - r.top);
        // For example, a root height of 2400 and a visible frame from 0 to 1500 give 900, which is
        // above 450, so the keyboard counts as open.
        if (keypadHeight > mSoftKeyBoardMinHeight) {
            // keyboard is opened
            if (!keyboardVisible) {
                keyboardVisible = true;
                mListener?.onKeyboardVisibilityChanged(true);
            }
        } else {
            // keyboard is closed
            if (keyboardVisible) {
                keyboardVisible = false;
                mListener?.onKeyboardVisibilityChanged(false);
            }
        }
    }

}
