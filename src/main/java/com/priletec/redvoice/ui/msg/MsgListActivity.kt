/*
 * Opens a screen that hosts MsgListFragment2. It passes the fragment the launching intent's extras
 * plus the activity title under EXTRA.DATA, and resets the app badge count to zero.
 */
package com.priletec.redvoice.ui.msg

import android.os.Bundle
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.msg.fragment.MsgListFragment2
import com.priletec.redvoice.utils.NotifyUtils
import com.priletec.rsbaselib.ui.base.EHRBaseActivity
import com.priletec.rsbaselib.utils.EXTRA

class MsgListActivity : EHRBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)
        val fragment = MsgListFragment2()
        // Falls back to an empty Bundle when there are no extras, so the title is still passed.
        val bundle = if (intent != null && intent.extras != null) intent.extras else Bundle()
        bundle?.putString(EXTRA.DATA, getTitle().toString())
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.default_framelayout_content_fragment, fragment)
            .commit()
        NotifyUtils.setNotificationBadgeNum(this, 0)
    }

}
