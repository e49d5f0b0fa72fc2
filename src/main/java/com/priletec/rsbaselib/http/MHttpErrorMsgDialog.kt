/*
 * Dialog that shows one message in http_msg_dialog_layout and dismisses itself when its confirm
 * button is tapped. onCreateContent inflates the layout, and onViewCreated fills in the text and
 * wires up the button on the view it receives.
 */
package com.priletec.rsbaselib.http

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.priletec.rsbaselib.R
import com.dorlevik.rssdk.utils.ViewUtils
import com.dorlevik.rssdk.view.RsAbsBaseDialog

class MHttpErrorMsgDialog
(context: Context, private val mMsg: String?) : RsAbsBaseDialog(context) {

    override fun onCreateContent(context: Context, layoutInflater: LayoutInflater): View {
        val view = layoutInflater.inflate(R.layout.http_msg_dialog_layout, null)
        return view
    }

    override fun onViewCreated(context: Context, view: View) {
        val textView = ViewUtils.findView(view, R.id.http_msg_dialog_content_tv) as TextView
        // A null message leaves the text view empty.
        textView.text = mMsg
        val btn = ViewUtils.findView<View>(view, R.id.http_msg_dialog_confirm_btn)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@MHttpErrorMsgDialog.dismiss()
            }
        })
    }
}
