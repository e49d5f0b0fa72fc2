/*
 * Shows a notice that a clock-in is out of range, with confirm and cancel labels and a close icon.
 * Confirm and cancel forward to the listener and then dismiss. The close icon only dismisses and
 * calls no listener method. Because the dialog is made cancelable and closes on an outside touch,
 * it can also go away with no callback at all. For one particular rootId from AppConfigClient the
 * confirm label is hidden, which leaves only cancel and close.
 */
package com.priletec.redvoice.ui.attend.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.rssdk.view.RsAbsBaseDialog

class AttendOutRangeDialog(context: Context, listener: IDialogClickListener) : RsAbsBaseDialog(context) {

    /**
     * Nullable here even though the constructor requires a listener, which init always assigns.
     */
    private var mListener: IDialogClickListener? = null

    init {
        mListener = listener
        // The init block runs after the RsAbsBaseDialog constructor, so these settings apply to
        // the dialog object the base class provides.
        getDialog().setCancelable(true)
        getDialog().setCanceledOnTouchOutside(true)
    }

    override fun onCreateContent(context: Context, layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.attend_out_range_dialog_layout, null)
    }

    override fun onViewCreated(context: Context, parent: View) {
        val contentTv = parent.findViewById(R.id.attend_out_range_dialog_content_tv) as TextView
        val confirmTv = parent.findViewById(R.id.attend_out_range_dialog_confirm_tv) as TextView
        val cancelTv = parent.findViewById(R.id.attend_out_range_dialog_cancel_tv) as TextView
        val closeImg = parent.findViewById(R.id.attend_out_range_dialog_close_img) as ImageView

        contentTv.text = I18nUtils.getMsgString(R.string.work_attend_main_dk_out_range_remind, "mob_msg_0030")
        cancelTv.text = I18nUtils.getString(R.string.work_attend_main_dk_out_range_cancel)
        confirmTv.text = I18nUtils.getString(R.string.work_attend_main_dk_out_range_confirm)
        // this root id gets no confirm button
        if ("nannanlvye" == AppConfigClient.getAppConfigClient().rootId) {
            confirmTv.visibility = View.GONE
        }
        // The listener is called before dismiss, matching the order used by cancel.
        confirmTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (null != mListener) {
                    mListener!!.onConfirmBtnClickByDialog(getDialog())
                }
                dismiss()
            }
        })
        cancelTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (null != mListener) {
                    mListener!!.onCancelBtnClickByDialog(getDialog())
                }
                dismiss()
            }
        })
        // Unlike cancel, the close icon dismisses without telling the listener.
        closeImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

    }

}
