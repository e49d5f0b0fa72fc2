/*
 * Declares the title-bar operations a screen can request: background, title text and color, left
 * and right text, icons, click listeners, and showing or hiding the whole bar. In the
 * implementations shown, Int overloads take resource ids and CharSequence overloads take literal
 * text.
 */
package com.priletec.rsbaselib.ui.base.core

import android.view.View

/**
 * 标题栏接口
 * title 为Activity/Fragment 标题栏控制
 *
 */

interface IRsBaseUIInterface {

    /**
     * 标题栏
     */

    fun setTitlebarViewBackgroundColor(colorId: Int)

    fun setTitlebarTitleText(contentId: Int)

    fun setTitlebarTitleText(contentSr: CharSequence)

    fun setTitlebarTitleTextColor(colorId: Int)

    fun setTitlebarLeftText(contentId: Int)

    fun setTitlebarLeftText(contentSr: CharSequence)

    fun setTitlebarLeftTextColor(colorId: Int)

    fun setTitlebarLeftViewVisibility(visibility: Int)

    fun setTitlebarLeftOnClickListener(listener: View.OnClickListener)

    fun setTitlebarRightOnClickListener(listener: View.OnClickListener)

    fun setTitlebarLeftIconBackgroundResource(resid: Int)

    fun setTitlebarLeftIconVisibility(visibility: Int)

    fun setTitlebarRightIconBackgroundResource(resid: Int)

    fun setTitlebarRightTextColor(colorId: Int)

    fun setTitlebarRightText(contentId: Int)

    fun setTitlebarRightText(contentSr: CharSequence)

    /**
     * In the controller's implementation, true makes the bar VISIBLE and false makes it GONE, so a
     * hidden bar takes no layout space.
     */
    fun requestTitlebarView(isShow: Boolean)

}
