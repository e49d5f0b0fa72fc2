/*
 * A RelativeLayout that inflates its own title-bar layout into itself and caches five child views
 * by id: the bar frame, the left click area, the left icon, the title text and the right text.
 * Each public setter forwards one change to one of those cached views. Every access uses !!, so
 * each setter throws NullPointerException if the inflated layout lacks the id it needs. The right
 * TextView also holds the right icon as a compound drawable, so right text and right icon share
 * one view and one click listener.
 */
package com.priletec.rsbaselib.ui.base.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.priletec.rsbaselib.R

/**
 *
 * 标题栏布局
 */
class RsBaseTitlebarView : RelativeLayout {

    /**
     * 标题栏主框架
     */
    private var mTitlebarView: RelativeLayout? = null

    /**
     * 左边布局
     */
    private var mLeftLayout: LinearLayout? = null

    /**
     * 左边ImageView
     */
    private var mLeftImageView: ImageView? = null

    /**
     * 标题栏 Text
     */
    private var mContentTextView: TextView? = null

    /**
     * 右边TextView
     */
    private var mRightTextView: TextView? = null

    /**
     * Passes a null AttributeSet so instances created in code follow the same inflate-and-lookup
     * path as those created from XML.
     */
    constructor(context: Context) : this(context, null)


    constructor(context: Context, attri: AttributeSet?) : super(context, attri) {
        // Inflating with this view as the parent attaches the layout's children to this view,
        // which is what lets the findViewById calls below find them.
        RelativeLayout.inflate(context, R.layout.rs_base_titlebar_layout, this)

        mTitlebarView = findViewById<RelativeLayout>(R.id.rs_base_titlebar_layout)
        mLeftLayout = findViewById<LinearLayout>(R.id.rs_base_titlebar_left_layout)
        mLeftImageView = findViewById<ImageView>(R.id.rs_base_titlebar_left_img)
        mContentTextView = findViewById<TextView>(R.id.rs_base_titlebar_content_tv)
        mRightTextView = findViewById<TextView>(R.id.rs_base_titlebar_right_tv)
    }

    /**
     * 设置标题栏背景
     *
     * @param colorId
     */
    fun setTitlebarViewBackgroundColor(colorId: Int) {
        // The value is passed to setBackgroundResource, so it must be a resource id (a color or a
        // drawable), not a packed ARGB value.
        mTitlebarView!!.setBackgroundResource(colorId)
    }

    /**
     * 设置标题栏标题
     *
     * @param contentId
     */
    fun setTitlebarTitleText(contentId: Int) {
        mContentTextView!!.setText(contentId)
    }

    /**
     * 设置标题栏标题
     *
     * @param contentSr
     */
    fun setTitlebarTitleText(contentSr: CharSequence) {
        mContentTextView!!.setText(contentSr)
    }

    /**
     * 设置标题栏颜色
     *
     * @param colorId
     */
    fun setTitlebarTitleTextColor(colorId: Int) {
        // The value is resolved through resources.getColor, so it must be a color resource id; an
        // ARGB int that is not a valid id throws Resources.NotFoundException.
        mContentTextView!!.setTextColor(resources.getColor(colorId))
    }

    /**
     * 设置标题栏左按钮监听器
     *
     * @param listener
     */
    fun setTitlebarLeftOnClickListener(listener: View.OnClickListener) {
        // The listener is set on the whole left layout rather than on the icon alone, so a tap
        // anywhere in that area triggers it.
        mLeftLayout!!.setOnClickListener(listener)
    }

    /**
     * 设置标题栏右按钮监听器
     *
     * @param listener
     */
    fun setTitlebarRightOnClickListener(listener: View.OnClickListener) {
        mRightTextView!!.setOnClickListener(listener)
    }

    /**
     * 设置标题栏左边图标
     *
     * @param resid
     */
    fun setTitlebarLeftIconBackgroundResource(resid: Int) {
        // Setting an icon also makes the ImageView visible, which undoes an earlier
        // setTitlebarLeftIconVisibility(View.GONE).
        mLeftImageView!!.visibility = View.VISIBLE
        mLeftImageView!!.setImageResource(resid)
    }

    /**
     * 设置标题栏左边图标显示还是隐藏
     *
     * @param visibility
     */
    fun setTitlebarLeftIconVisibility(visibility: Int) {
        mLeftImageView!!.visibility = visibility
    }

    /**
     * 设置标题栏右边图标
     *
     * @param resid
     */
    fun setTitlebarRightIconBackgroundResource(resid: Int) {
        mRightTextView!!.visibility = View.VISIBLE
        // The drawable goes in the left compound slot at its intrinsic size, so it is drawn before
        // any existing right text in the same view.
        val drawable: Drawable = resources.getDrawable(resid)
        mRightTextView!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * 设置标题栏右边TextView文字颜色
     *
     */
    fun setTitlebarRightTextColor(colorId: Int) {
        mRightTextView!!.setTextColor(resources.getColor(colorId))
    }

    /**
     * 设置标题栏右边TextView文字
     *
     */
    fun setTitlebarRightText(contentId: Int) {
        mRightTextView!!.setText(contentId)
    }

    /**
     * 设置标题栏右边TextView文字
     *
     */
    fun setTitlebarRightText(contentSr: CharSequence) {
        mRightTextView!!.setText(contentSr)
    }

}
