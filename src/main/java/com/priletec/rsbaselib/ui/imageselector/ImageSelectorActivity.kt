/*
 * Shows the image selector screen by placing ImageSelectorBaseFragment in its container and
 * passing the launching intent's extras on as the fragment's arguments.
 */
package com.priletec.rsbaselib.ui.imageselector

import android.os.Bundle
import com.priletec.rsbaselib.R
import com.priletec.rsbaselib.ui.base.EHRBaseActivity

/*
 * @title 图片选择器
 */
class ImageSelectorActivity : EHRBaseActivity() {

    private var mRsImageSelectorFragment: ImageSelectorBaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rs_image_selector_activity)

        // On recreation the FragmentManager has already restored the fragment, so it is only
        // looked up here; adding another would put a second copy in the container.
        if (null != savedInstanceState) {
            this.mRsImageSelectorFragment = this.supportFragmentManager
                .findFragmentById(R.id.rs_image_selector_images_layout) as? ImageSelectorBaseFragment
            return
        }

        // bundle
        this.mRsImageSelectorFragment = ImageSelectorBaseFragment()
        if (null != this.intent && null != this.intent.extras) {
            this.mRsImageSelectorFragment!!.setArguments(this.intent.extras)
        }
        val transaction = this@ImageSelectorActivity.supportFragmentManager.beginTransaction()
        // A new fragment is added to this container on a fresh onCreate.
        transaction.add(R.id.rs_image_selector_images_layout, this.mRsImageSelectorFragment!!)
        transaction.commit()
    }

}
