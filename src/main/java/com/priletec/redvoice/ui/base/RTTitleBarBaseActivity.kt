/*
 * Makes jump2HomeActivity in title-bar activities start HomeActivity; CLEAR_TOP closes activities
 * stacked above an existing HomeActivity instead of adding a new copy.
 */
package com.priletec.redvoice.ui.base

import android.content.Intent

import com.priletec.redvoice.ui.HomeActivity
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity

/**
 * Description ：EHRTitleBarBaseActivity的子类，用于实现EHR的一些共同业务。
 *
 */
open class RTTitleBarBaseActivity : EHRTitleBarBaseActivity() {
    override fun jump2HomeActivity() {
        val intent = Intent()
        intent.setClass(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
