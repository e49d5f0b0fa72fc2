/*
 * Builds a screen's root view from a wrapper layout holding the title bar plus the caller's
 * content, and forwards title-bar edits to the RsBaseTitlebarView inside it. The calls must come
 * in this order: onCreate stores the host Activity, one initContentView overload inflates the
 * wrapper with that Activity and finds the bar, and getRootView returns the result for the host to
 * display. Title-bar calls made before initContentView do nothing, because the bar field is still
 * null and each forward uses a safe call.
 */
package com.priletec.rsbaselib.ui.base.core

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout

import com.priletec.rsbaselib.R

/**
 * UI显示逻辑控制器 包含标题栏的基本信息。
 *
 *
 * 暂定标题栏控制。
 */
class RsBaseUIController : IRsBaseUIInterface {

    /**
     * 宿主
     */
    private var mActivity: Activity? = null

    /**
     * 父界面View
     */
    private var mRootView: View? = null

    /**
     * 基础标题栏
     */
    private var mRsBaseTitlebarView: RsBaseTitlebarView? = null

    /**
     * 生命周期
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // The Activity is used only as the inflation context in initContentView, so this call must
        // come before either overload.
        this.mActivity = activity
    }

    /**
     * 生命周期结束 销毁
     */
    fun onDestroy() {
        // Clears only the Activity reference; the root view and title bar fields keep their
        // values.
        this.mActivity = null
    }

    /**
     * initialize layout Id
     */
    fun initContentView(layoutResID: Int) {
        // Inflated with no parent, so the wrapper's own layout params are not applied until the
        // host attaches the view.
        mRootView = LayoutInflater.from(mActivity)
            .inflate(R.layout.rs_base_titlebar_activity_layout, null)
        mRsBaseTitlebarView =
            mRootView!!.findViewById<RsBaseTitlebarView>(R.id.rs_base_titlebar_view)
        val contentLayout: LinearLayout = mRootView!!.findViewById<LinearLayout>(R.id.rs_base_content_layout)
        // This overload hides the linear container and shows the content through the ViewStub
        // instead; the View overload fills that container.
        contentLayout.visibility = View.GONE
        val viewstub: ViewStub = mRootView!!.findViewById<ViewStub>(R.id.rs_base_content_viewstub)
        // layoutResource must be set before inflate(), which then replaces the stub in its parent
        // with the inflated layout.
        viewstub.layoutResource = layoutResID
        viewstub.inflate()
    }

    /**
     * initialize View Id
     */
    fun initContentView(mainView: View) {
        mRootView = LayoutInflater.from(mActivity)
            .inflate(R.layout.rs_base_titlebar_activity_layout, null)
        mRsBaseTitlebarView =
            mRootView!!.findViewById<RsBaseTitlebarView>(R.id.rs_base_titlebar_view)
        // -1 and -1 are MATCH_PARENT for width and height, so mainView fills the content
        // container.
        mRootView!!.findViewById<LinearLayout>(R.id.rs_base_content_layout)
            .addView(mainView, LinearLayout.LayoutParams(-1, -1))
    }

    /**
     * Returns null until an initContentView overload has run; each call to that overload replaces
     * the previous root.
     */
    fun getRootView(): View? {
        return mRootView
    }

    override fun setTitlebarViewBackgroundColor(colorId: Int) {
        mRsBaseTitlebarView?.setTitlebarViewBackgroundColor(colorId)
    }

    override fun setTitlebarTitleText(contentId: Int) {
        mRsBaseTitlebarView?.setTitlebarTitleText(contentId)
    }

    override fun setTitlebarTitleText(contentSr: CharSequence) {
        mRsBaseTitlebarView?.setTitlebarTitleText(contentSr)
    }

    override fun setTitlebarTitleTextColor(colorId: Int) {
        mRsBaseTitlebarView?.setTitlebarTitleTextColor(colorId)
    }

    override fun setTitlebarLeftText(contentId: Int) {
    }

    override fun setTitlebarLeftText(contentSr: CharSequence) {
    }

    override fun setTitlebarLeftTextColor(colorId: Int) {
    }

    override fun setTitlebarLeftViewVisibility(visibility: Int) {
    }

    override fun setTitlebarLeftOnClickListener(listener: View.OnClickListener) {
        mRsBaseTitlebarView?.setTitlebarLeftOnClickListener(listener)
    }

    override fun setTitlebarRightOnClickListener(listener: View.OnClickListener) {
        mRsBaseTitlebarView?.setTitlebarRightOnClickListener(listener)
    }

    override fun setTitlebarLeftIconBackgroundResource(resid: Int) {
        mRsBaseTitlebarView?.setTitlebarLeftIconBackgroundResource(resid)
    }

    override fun setTitlebarLeftIconVisibility(visibility: Int) {
        mRsBaseTitlebarView?.setTitlebarLeftIconVisibility(visibility)
    }

    override fun setTitlebarRightIconBackgroundResource(resid: Int) {
        mRsBaseTitlebarView?.setTitlebarRightIconBackgroundResource(resid)
    }

    override fun setTitlebarRightTextColor(colorId: Int) {
        mRsBaseTitlebarView?.setTitlebarRightTextColor(colorId)
    }

    override fun setTitlebarRightText(contentId: Int) {
        mRsBaseTitlebarView?.setTitlebarRightText(contentId)
    }

    override fun setTitlebarRightText(contentSr: CharSequence) {
        mRsBaseTitlebarView?.setTitlebarRightText(contentSr)
    }

    override fun requestTitlebarView(isShow: Boolean) {
        // Hiding uses GONE rather than INVISIBLE, so the bar gives up its layout space.
        setViewVisibility(mRsBaseTitlebarView, isShow)
    }

    private fun setViewVisibility(view: View?, isShow: Boolean) {
        // The null check makes this a no-op when initContentView has not yet set the bar.
        if (null != view) view.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 生命周期
     */
    fun onResume() {}

    /**
     * 生命周期
     */
    fun onPause() {}

}
