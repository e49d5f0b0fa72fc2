/*
 * DialogFragment shown as a full-width panel anchored to the bottom of the screen with a slide
 * animation style. onCreate measures the theme's action bar size and the status bar height.
 * onCreateDialog later uses both through initDialogWindowHeight, so the dialog fills the screen
 * below the two bars.
 */
package com.priletec.rsbaselib.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.priletec.rsbaselib.R
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog

/**
 * @description 默认从底部弹出的DialogFragment
 */
open class RsCommonDialogFragment : RsBaseDialogFragment() {
    /**
     * 系统默认顶栏高度
     */
    private var mActionBarHeight: Int = 0

    /**
     * 手机状态栏高度
     */
    private var mStatusBarHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RsLog.d("onCreate.")
        // Reads the actionBarSize attribute from the current theme; getDimension falls back to 0
        // when the attribute is missing, and the array is recycled right after.
        val typedArray = context!!.obtainStyledAttributes(intArrayOf(R.attr.actionBarSize))
        mActionBarHeight = typedArray.getDimension(0, 0f).toInt()
        typedArray.recycle()
        mStatusBarHeight = PublicUtils.getStatusBarHeight(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        RsLog.d("onCreateDialog.")
        val dialog = Dialog(requireContext(), R.style.RSTransparentDialog)
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        // Clearing the decor padding lets the content reach the window edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams?.let {
            it.windowAnimations = R.style.dialogAnimationBottom
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = initDialogWindowHeight()
            window.attributes = it
        }
        return dialog
    }

    /**
     * 可重写控制弹框高度，默认为屏幕高度减去顶栏及状态栏高度
     */
    open fun initDialogWindowHeight(): Int {
        // Example: if entry 1 of the screen information is 2340 and the bars are 147 and 63, the
        // window is 2130 pixels tall.
        return (PublicUtils.getScreenInformation(activity!!)[1] - mActionBarHeight - mStatusBarHeight).toInt()
    }
}
