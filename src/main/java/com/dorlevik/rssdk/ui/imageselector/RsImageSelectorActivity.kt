/*
 * Hosts an RsImageSelectorFragment in the layout's image container. On a fresh start it creates
 * the fragment and adds it. On a restore it only finds the fragment the fragment manager already
 * brought back. Activity results are passed on to that fragment.
 */
package com.dorlevik.rssdk.ui.imageselector

import android.content.Intent
import android.os.Bundle

import com.dorlevik.rssdk.R
import com.dorlevik.rssdk.app.RsBaseActivity

/**
 * Desc: Grid展示Images的Activity
 */
class RsImageSelectorActivity : RsBaseActivity() {

    private var mRsImageSelectorFragment: RsImageSelectorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rs_image_selector_activity)

        // After a restore, the fragment manager has already re-added the fragment, so adding
        // another here would put two copies in the container.
        if (savedInstanceState != null) {
            mRsImageSelectorFragment = supportFragmentManager
                .findFragmentById(R.id.rs_image_selector_images_layout) as? RsImageSelectorFragment
            return
        }

        // A new fragment is added on a fresh onCreate; it gets the launching intent's extras
        // unchanged as its arguments.
        mRsImageSelectorFragment = RsImageSelectorFragment()
        mRsImageSelectorFragment!!.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(R.id.rs_image_selector_images_layout, mRsImageSelectorFragment!!).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the fragment. If the lookup after a restore found no matching
        // fragment, the call is skipped.
        mRsImageSelectorFragment?.onActivityResult(requestCode,resultCode,data)
    }
}
