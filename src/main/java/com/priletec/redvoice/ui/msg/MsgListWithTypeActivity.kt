/*
 * Opens a screen that hosts MsgListWithTypeFragment and hands it the launching intent's extras as
 * its arguments.
 */
package com.priletec.redvoice.ui.msg

import android.os.Bundle
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.msg.fragment.MsgListWithTypeFragment
import com.priletec.rsbaselib.ui.base.EHRBaseActivity

class MsgListWithTypeActivity : EHRBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)
        val fragment = MsgListWithTypeFragment()
        // Without extras the fragment gets no arguments at all.
        if (intent != null && intent.extras != null) {
            fragment.arguments = intent.extras
        }
        supportFragmentManager.beginTransaction().replace(R.id.default_framelayout_content_fragment, fragment)
            .commit()
    }

}
