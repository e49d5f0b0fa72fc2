/*
 * Image selector fragment that only adds a call through to the base class's onActivityCreated.
 */
package com.priletec.redvoice.ui.fragment

import android.os.Bundle

import com.priletec.rsbaselib.ui.imageselector.ImageSelectorBaseFragment

class RtImageSelectorFragment : ImageSelectorBaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

}
