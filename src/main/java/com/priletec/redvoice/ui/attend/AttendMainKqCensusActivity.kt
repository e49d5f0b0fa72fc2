/*
 * Hosts AttendMainKqCensusFragment as the activity's whole content view. It passes every activity
 * result on to that fragment, so the fragment can react to screens it started.
 */
package com.priletec.redvoice.ui.attend

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.priletec.redvoice.ui.attend.fragment.AttendMainKqCensusFragment
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity

class AttendMainKqCensusActivity : RTTitleBarBaseActivity() {

    private lateinit var mKqCensusFragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mKqCensusFragment = AttendMainKqCensusFragment()
        val fm = supportFragmentManager
        // The fragment replaces whatever occupies android.R.id.content, so it fills the window.
        fm.beginTransaction().replace(android.R.id.content, mKqCensusFragment).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment gets these results only through this explicit forwarding call.
        mKqCensusFragment.onActivityResult(requestCode, resultCode, data)
    }

}
