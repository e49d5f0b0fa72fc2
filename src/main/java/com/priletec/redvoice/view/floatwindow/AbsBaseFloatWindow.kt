package com.priletec.redvoice.view.floatwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog

/**
 * 悬浮窗抽象类  WindowManager.addView error added permission denied for this window
 * 重载onAddWindowFailed()方法
 */
abstract class AbsBaseFloatWindow(context: Context) {
    val FULLSCREEN_TOUCHABLE = 1 // Full screen, can respond to click events

    val FULLSCREEN_NOT_TOUCHABLE = 2 // Full screen, can not respond to click event

    val WRAP_CONTENT_TOUCHABLE = 3 // Only the popup window is displayed, which can respond to the click event
    val WRAP_CONTENT_NOT_TOUCHABLE = 4 //Only the popup window is displayed, can not respond to click event

    /**
     * Floating window root classic_view
     */
    val mRootView: View?
    private var mAdded = false
    /**
     * Top hierarchy
     */
    val mWindowManager: WindowManager?
    /**
     * root classic_view layout param
     */
    var mLayoutParams: WindowManager.LayoutParams? = null
        private set

    private val mScreenInfo: FloatArray
    /**
     * Context related to this pop-up window
     */
    val mContext: Context

    /**
     * Adding root classic_view
     */
    @Synchronized
    fun show() {
        check(mRootView != null) { "FloatView can not be null" }
        // Already added: layout params are not rebuilt, so the window keeps its current position.
        if (mAdded) {
            mRootView!!.visibility = View.VISIBLE
            return
        }
        // Params are rebuilt on every fresh add, so the position resets to x = 0 and y = a quarter
        // of mScreenInfo[1], e.g. 2400 / 4 = 600.
        getLayoutParam(initViewMode())
        mRootView!!.visibility = View.VISIBLE
        try {
            mLayoutParams!!.x = 0
            mLayoutParams!!.y = (mScreenInfo[1] / 4).toInt()
            mWindowManager!!.addView(mRootView, mLayoutParams)
            // Set only after addView succeeds; on failure mAdded stays false and the next show()
            // tries again.
            mAdded = true
        } catch (e: Exception) {
            RsLog.d("添加悬浮窗失败！！！！！！请检查悬浮窗权限")
            onAddWindowFailed(e)
        }

    }

    /**
     * Add floating window failed
     */
    protected abstract fun onAddWindowFailed(e: Exception)

    /**
     * Creating a floating root classic_view and binding data
     */
    abstract fun onCreateRootView(): Int

    /**
     * Get floating window layout parameters
     */
    private fun getLayoutParam(viewMode: Int) {
        if (viewMode == FULLSCREEN_TOUCHABLE) {
            mLayoutParams = FloatWindowParamManager.getFloatLayoutParam(mContext, true, true)
        } else if (viewMode == FULLSCREEN_NOT_TOUCHABLE) {
            mLayoutParams = FloatWindowParamManager.getFloatLayoutParam(mContext, true, false)
        } else if (viewMode == WRAP_CONTENT_NOT_TOUCHABLE) {
            mLayoutParams = FloatWindowParamManager.getFloatLayoutParam(mContext, false, false)
        } else if (viewMode == WRAP_CONTENT_TOUCHABLE) {
            mLayoutParams = FloatWindowParamManager.getFloatLayoutParam(mContext, false, true)
        }
        // START|TOP makes x and y offsets from the top-left corner.
        mLayoutParams!!.gravity = Gravity.START or Gravity.TOP
    }

    /**
     * Initialize floating window status
     */
    open fun initViewMode(): Int {
        return WRAP_CONTENT_TOUCHABLE
    }

    /**
     * Remove floating window
     */
    fun remove() {
        if (mRootView != null && mWindowManager != null) {
            // mAdded is cleared even when the view was not attached, so the next show() always
            // re-adds.
            if (mRootView!!.isAttachedToWindow) mWindowManager!!.removeView(mRootView)
            mAdded = false
        }
    }

    init {
        mContext = context
        mScreenInfo = PublicUtils.getScreenInformation(mContext)
        mWindowManager = mContext.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Calls the abstract onCreateRootView() from the base constructor, before subclass
        // properties are initialized, so an override must not read subclass fields.
        mRootView = View.inflate(mContext, onCreateRootView(), null)
    }
}
