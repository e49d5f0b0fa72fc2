/*
 * Shows the organization member picker screen by embedding an OrgUserListFragment in a frame
 * layout. The title bar text comes from the "extra_content" string extra when it is non-empty.
 * Every intent extra is passed through unchanged as the fragment's arguments, so the fragment
 * reads the same keys the activity was started with.
 */
package com.priletec.redvoice.ui.org

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.org.fragment.OrgUserListFragment
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity

/**
 * description: 组织架构-人员选择
 */
class OrgUserListActivity : EHRTitleBarBaseActivity() {

    private var mFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)

        val title = intent.getStringExtra("extra_content")
        if (!TextUtils.isEmpty(title)) {
            setTitlebarTitleText(title)
        }

        mFragment = OrgUserListFragment()
        if (null != intent && null != intent.extras) {
            mFragment!!.arguments = intent.extras
        }
        val fm: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.default_framelayout_content_fragment, mFragment!!).commit()
    }
}
