/*
 * Shows the installed version name and lets the user check for updates through
 * VersionUpdateManager. The activity registers itself as the manager's callback, and
 * onFinish4VersionUpdate switches the labels depending on whether an update bean comes back. The
 * request code 10086 is given to the manager and matched again in onActivityResult to run the
 * check once more. Destroying the activity forwards onDestroy to the manager.
 */
package com.priletec.redvoice.ui.me

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.module.version.IVersionUpdateInterface
import com.priletec.redvoice.module.version.VersionUpdateBean
import com.priletec.redvoice.module.version.VersionUpdateManager
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.PublicUtils

/**
 * Describe：版本信息
 */
class MeAboutVersionActivity : EHRTitleBarBaseActivity(), IVersionUpdateInterface {

    private var mUpdateContent: TextView? = null
    private var mUpdateLabel: TextView? = null
    private var mUpdateTv: TextView? = null
    private var mCurVersionCode: TextView? = null

    private var mVersionUpdateManager: VersionUpdateManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.me_about_version_activity)
        mUpdateContent = findViewById(R.id.me_about_version_update_content)
        mUpdateLabel = findViewById(R.id.me_about_version_update_label_tv)
        mUpdateTv = findViewById(R.id.me_about_version_update_tv)
        mCurVersionCode = findViewById(R.id.me_about_cur_version_code_txt)
        mCurVersionCode!!.text = PublicUtils.getVersionName(this)
        mUpdateContent!!.setText(R.string.me_about_version_thank_txt)
        // 点击检查更新
        mUpdateTv!!.setOnClickListener { checkForUpdate() }
        // This request code must match the one checked in onActivityResult, or the follow-up check
        // after returning will not run.
        mVersionUpdateManager = VersionUpdateManager(this, 10086)
        // The callback is registered here, before any click can start a check, so every result
        // reaches this activity.
        mVersionUpdateManager!!.setVersionUpdateInterface(this)
    }

    private fun checkForUpdate() {
        // The loading dialog opened here is dismissed only in onFinish4VersionUpdate.
        showLoadingDialog()
        mVersionUpdateManager?.checkForUpdate(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (10086 == requestCode) {
            // This repeat check shows no loading dialog, but the callback still dismisses one if
            // it is showing.
            mVersionUpdateManager?.checkForUpdate(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mVersionUpdateManager?.onDestroy()
    }

    override fun onFinish4VersionUpdate(versionUpdateBean: VersionUpdateBean?) {
        dissLoadingDialog()
        // A non-null bean means an update exists: the label shows the current version and the
        // button changes to update now.
        if (versionUpdateBean != null) {
            mUpdateLabel?.text = getString(
                R.string.me_about_version_code_txt,
                PublicUtils.getVersionName(this)
            )
            mUpdateTv?.setText(R.string.version_update_update_now_txt)
        } else {
            // A null bean means the app is already current, so a toast appears and the labels
            // reset to offer another check.
            showToast(R.string.me_about_version_new_txt)
            mUpdateLabel?.setText(R.string.me_about_version_new_txt)
            mUpdateTv?.setText(R.string.me_about_check_new_version_txt)
        }
    }
}
