/*
 * Hosts RtImageSelectorFragment in the rs_image_selector_images_layout container. The launching
 * intent's extras are handed to it unchanged as its arguments.
 */
package com.priletec.redvoice.ui

import android.os.Bundle

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.fragment.RtImageSelectorFragment
import com.priletec.rsbaselib.ui.base.EHRBaseActivity

class RtImageSelectorActivity : EHRBaseActivity() {
    private var mRsImageSelectorFragment: RtImageSelectorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rs_image_selector_activity)
        // After recreation the fragment manager has already restored the fragment, so it is only
        // looked up here; adding again would put a second copy in the container.
        if (savedInstanceState != null) {
            mRsImageSelectorFragment = supportFragmentManager
                .findFragmentById(R.id.rs_image_selector_images_layout) as? RtImageSelectorFragment
            return
        }
        mRsImageSelectorFragment = RtImageSelectorFragment()
        // Whatever the caller put in the intent reaches the fragment, such as the max count,
        // camera flag and isScanQrCode extras set by ScanCodeActivity.
        if (intent != null) {
            if (intent.extras != null) {
                mRsImageSelectorFragment!!.arguments = intent.extras
            }
        }
        supportFragmentManager
            .beginTransaction()
            .add(R.id.rs_image_selector_images_layout, mRsImageSelectorFragment!!)
            .commit()
    }
}
