/*
 * Overrides the inherited jump2HomeActivity hook so that any activity built on this class opens
 * HomeActivity.
 */
package com.priletec.redvoice.ui.base

import android.content.Intent

import com.priletec.redvoice.ui.HomeActivity
import com.priletec.rsbaselib.ui.base.EHRBaseActivity

/**
 * Description ：EHRBaseActivity的子类，用于实现EHR的一些共同业务。
 *
 */
open class RTBaseActivity : EHRBaseActivity() {
    override fun jump2HomeActivity() {
        val intent = Intent()
        intent.setClass(this, HomeActivity::class.java)
        // Closes activities stacked above an existing HomeActivity instead of adding another copy
        // on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

}
