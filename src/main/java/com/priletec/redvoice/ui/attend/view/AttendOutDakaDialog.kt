/*
 * Shows a dialog for clocking in from outside the allowed area, with the current time, an address
 * and a required reason box. The address given to the constructor is stored, then written into the
 * view in onViewCreated, which also keeps the root view for later updates. While the dialog is
 * open, the owner can call onLocationChange and onTimeRefreshing to update the address and the
 * clock. Confirm is blocked with a NotifyDialog until the trimmed reason is non-empty. Confirm and
 * cancel each notify the listener first and then dismiss, so the owner can still read the reason
 * through getOutDakaContentStr inside the confirm callback.
 */
package com.priletec.redvoice.ui.attend.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.utils.TimeUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.priletec.rsbaselib.view.dialog.NotifyDialog
import com.dorlevik.rssdk.view.RsAbsBaseDialog

/**
 * <p>
 * description：外勤打卡弹框
 * </p>
 */
class AttendOutDakaDialog(context: Context, address: String?) : RsAbsBaseDialog(context), View.OnClickListener {

    /**
     * Optional listener; when it is null, both buttons still dismiss the dialog.
     */
    private var mListener: IDialogClickListener? = null
    private val mContext: Context = context
    /**
     * Holds the latest address, so an update that arrives before the view exists is still shown
     * when onViewCreated runs.
     */
    private var mAddressStr: String? = address
    /**
     * Stays null until onViewCreated runs; the update methods skip their work while it is null.
     */
    private var mRootView: View? = null

    override fun initDialog(context: Context?, width: Int, height: Int) {
        // dialog takes 80% of the screen width
        val widthInt = (PublicUtils.getScreenInformation(context).get(0) * 0.8).toInt()
        // Only the width is replaced and the height passes through unchanged. For example, a value
        // of 1080 at index 0 gives (1080 * 0.8).toInt() = 864.
        super.initDialog(context, widthInt, height)
    }

    override fun onCreateContent(context: Context, layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.attend_out_daka_dialog_layout, null)
    }

    override fun onViewCreated(context: Context, parent: View) {
        mRootView = parent
        val titleTv = parent.findViewById(R.id.attend_dialog_out_daka_title_tv) as TextView
        val tipsTv = parent.findViewById(R.id.attend_dialog_out_daka_tips_tv) as TextView
        val timeTipTv = parent.findViewById(R.id.attend_dialog_out_daka_time_tip_tv) as TextView
        val timeTv = parent.findViewById(R.id.attend_dialog_out_daka_time_tv) as TextView
        val addressTv = parent.findViewById(R.id.attend_dialog_out_daka_address_tv) as TextView
        val contentEt = parent.findViewById(R.id.attend_dialog_out_daka_content_tv) as EditText
        val cancelBtn = parent.findViewById<Button>(R.id.attend_dialog_out_daka_cancel_btn)
        val confirmBtn = parent.findViewById<Button>(R.id.attend_dialog_out_daka_confirm_btn)

        titleTv.text = I18nUtils.getString("外勤打卡")
        tipsTv.text = I18nUtils.getMsgString("当前不在考勤范围内，是否进行外勤打卡", "mob_msg_0045")
        // The time is set once when the dialog opens; after that it changes only through
        // onTimeRefreshing.
        timeTv.text = TimeUtils.getCurrentDate("HH:mm:ss")
        timeTipTv.text = I18nUtils.getString("打卡时间") + "："
        addressTv.text = mAddressStr
        contentEt.hint = I18nUtils.getMsgString(R.string.work_attend_main_outsize_dk_reason, "mob_msg_0029")
        cancelBtn.text = I18nUtils.getString("不打了")
        confirmBtn.text = I18nUtils.getString(R.string.rs_base_confirm)

        cancelBtn.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (R.id.attend_dialog_out_daka_confirm_btn == v.getId()) {
            // The check runs on the trimmed text, so a reason of only spaces counts as empty. The
            // prompt reuses the hint text, and the early return keeps this dialog open.
            if (getOutDakaContentStr().isEmpty()) {
                val notifyDialog = NotifyDialog(mContext)
                notifyDialog.setContentMsg(I18nUtils.getMsgString(R.string.work_attend_main_outsize_dk_reason, "mob_msg_0029"))
                notifyDialog.setSingleBtn(true)
                notifyDialog.show()
                return
            }
            if (null != mListener) {
                // The listener runs before dismiss, so the reason box can still be read during the
                // callback.
                mListener!!.onConfirmBtnClickByDialog(getDialog())
            }
            dismiss()
        } else if (R.id.attend_dialog_out_daka_cancel_btn == v.getId()) {
            if (null != mListener) {
                mListener!!.onCancelBtnClickByDialog(getDialog())
            }
            dismiss()
        }
    }

    fun setListener(mListener: IDialogClickListener) {
        this.mListener = mListener
    }

    /**
     * Safe to call before the view exists: the value is stored and applied later in onViewCreated.
     */
    fun onLocationChange(addStr: String?) {
        mAddressStr = addStr
        if (null != mRootView) {
            val addressTv = mRootView!!.findViewById(R.id.attend_dialog_out_daka_address_tv) as TextView
            addressTv.text = addStr
        }
    }

    fun onTimeRefreshing() {
        if (null != mRootView) {
            val timeTv = mRootView!!.findViewById(R.id.attend_dialog_out_daka_time_tv) as TextView
            timeTv.text = TimeUtils.getCurrentDate("HH:mm:ss")
        }
    }

    fun getOutDakaContentStr(): String {
        // Requires onViewCreated to have run first, because mRootView is dereferenced without a
        // null check.
        val contentEt = mRootView!!.findViewById(R.id.attend_dialog_out_daka_content_tv) as EditText
        return contentEt.text.toString().trim()
    }

}
