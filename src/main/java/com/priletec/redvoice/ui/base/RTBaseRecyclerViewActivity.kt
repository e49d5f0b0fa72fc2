/*
 * Gives list-based activities built on this generic class the same home navigation, starting
 * HomeActivity with CLEAR_TOP from jump2HomeActivity.
 */
package com.priletec.redvoice.ui.base

import android.content.Intent

import com.priletec.redvoice.ui.HomeActivity
import com.priletec.rsbaselib.ui.base.EHRBaseRecyclerViewActivity

abstract class RTBaseRecyclerViewActivity<T> : EHRBaseRecyclerViewActivity<T>() {
    override fun jump2HomeActivity() {
        val intent = Intent()
        intent.setClass(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
