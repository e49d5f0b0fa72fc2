/*
 * Shows the string passed under EXTRA.WEB_URL as plain text in a single TextView; it does not load
 * it as a page. When there are no arguments or no such key, the text is empty.
 */
package com.priletec.redvoice.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.EXTRA

class TextViewFragmet : EHRBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false so the fragment framework attaches the view itself.
        return inflater.inflate(R.layout.textview_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var url = ""
        if (arguments != null) {
            url = arguments!!.getString(EXTRA.WEB_URL, "")
        }

        val contentTv = view.findViewById<TextView>(R.id.text_fragment_content_tv)
        contentTv.text = url
    }
}
