/*
 * Hosts CrmSignInFragment in a single frame container and passes the launching intent's extras
 * through unchanged as the fragment's arguments.
 */
package com.priletec.redvoice.ui.crm

import android.os.Bundle

import com.priletec.redvoice.R
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity

/**
 * CRM签到
 */
class CrmSignInActivity : EHRTitleBarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)

        val fragment = CrmSignInFragment()
        // Without extras, the fragment is created with no arguments.
        if (intent != null && intent.extras != null) {
            fragment.arguments = intent.extras
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.default_framelayout_content_fragment, fragment)
            .commit()
    }
}
