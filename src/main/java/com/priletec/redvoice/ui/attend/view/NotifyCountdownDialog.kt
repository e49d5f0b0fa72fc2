/*
 * Extends NotifyDialog so it closes itself after a countdown shown on the confirm label. show sets
 * the starting count, which is at least 5. The owner then calls onTimeRefreshing repeatedly, and
 * each call lowers the count and relabels confirm. The call that reaches zero sends a
 * cancel-button click through NotifyDialog's onClick.
 */
package com.priletec.redvoice.ui.attend.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.rsbaselib.view.dialog.NotifyDialog

class NotifyCountdownDialog(context: Context) : NotifyDialog(context) {

    private var mRootView: View? = null

    /**
     * Replaced by show before display; this default matches the minimum.
     */
    private var mLastSeconds = 5

    override fun onViewCreated(context: Context, parent: View) {
        super.onViewCreated(context, parent)
        mRootView = parent
        val confirmTv = parent.findViewById(R.id.dialog_notify_confirm_tv) as TextView
        // Falls back to the rs_base_confirm resource when confirmBtnStr is null or empty.
        if (null == confirmBtnStr || confirmBtnStr!!.isEmpty()) {
            confirmTv.setText(R.string.rs_base_confirm)
        } else {
            confirmTv.text = confirmBtnStr
        }
    }

    fun onTimeRefreshing() {
        if (null != mRootView) {
            // The count drops before it is shown, so a start of 5 displays 4, 3, 2, 1 and the
            // fifth call closes the dialog.
            mLastSeconds--
            val confirmTv = mRootView!!.findViewById(R.id.dialog_notify_confirm_tv) as TextView
            if (mLastSeconds == 0) {
                // countdown finished: close as if cancel was pressed
                val cancelTv = mRootView!!.findViewById(R.id.dialog_notify_cancel_tv) as TextView
                onClick(cancelTv)
            } else {
                // For example, with no custom text and 4 left, the label reads 确定(4秒后关闭).
                confirmTv.text = ((if (null == confirmBtnStr || confirmBtnStr!!.isEmpty()) {
                    "确定"
                } else {
                    confirmBtnStr
                }) + "(" + mLastSeconds + "秒后关闭" + ")")
            }
        }
    }

    override fun show() {
        show(5)
    }

    fun show(seconds: Int) {
        // Clamps the start count to at least 5: show(3) starts at 5 and show(10) starts at 10.
        mLastSeconds = if (seconds < 5) 5 else seconds
        super.show()
    }

}
