/*
 * Shows the outcome of an attendance punch as a dialog whose icon, title, message visibility and
 * button labels depend on a status string. Callers set an IDialogClickListener, then call show
 * with the status and message. show stores both in fields before the base show, and onViewCreated
 * reads them, with isMinimalism, to style the views. Both buttons dismiss first and then report
 * the click to the listener.
 */
package com.priletec.redvoice.ui.attend.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.rssdk.view.RsAbsBaseDialog

class AttendMainDkResultDialog(context: Context, isMinimalism: Boolean = false) : RsAbsBaseDialog(context) {

    private var mMsgStr: String? = null
    /**
     * "1" matches no when branch, so the success title and icon stay and the message is hidden.
     */
    private var mResultStatus = "1"
    /**
     * Seconds, not milliseconds; 0 counts as unset in onViewCreated.
     */
    private var mServeTimestamp: Long = 0
    private var mListener: IDialogClickListener? = null

    // 是否极简模式
    private val isMinimalism = isMinimalism

    init {
        // 窗口尺寸
        val widthInt = (PublicUtils.getScreenInformation(context)[0] * 0.75).toInt()

        // Width is 0.75 of the first value from getScreenInformation, truncated by toInt (e.g.
        // 1080 gives 810); the height wraps the content.
        val lp = LinearLayout.LayoutParams(widthInt, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(contentView, lp)

        // Closing by back press or an outside tap bypasses the button handlers below, so they do
        // not notify the listener.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }


    override fun onCreateContent(context: Context?, layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.attend_dialog_main_dk_result_layout, null)
    }

    override fun onViewCreated(context: Context, view: View) {
        val statusImg = view.findViewById<View>(R.id.attend_dialog_main_dk_result_status_img) as ImageView
        val titleTv = view.findViewById<View>(R.id.attend_dialog_main_dk_result_title_tv) as TextView
        val timeTv = view.findViewById<View>(R.id.attend_dialog_main_dk_result_time_tv) as TextView
        val minimalismRemindTv = view.findViewById<View>(R.id.attend_dialog_main_dk_minimalism_remind_tv) as TextView
        val msgTv = view.findViewById<View>(R.id.attend_dialog_main_dk_result_msg_tv) as TextView
        val cancelBtn = view.findViewById<View>(R.id.attend_dialog_main_dk_result_cancel_btn) as Button
        val confirmBtn = view.findViewById<View>(R.id.attend_dialog_main_dk_result_confirm_btn) as Button

        // 默认状态
        titleTv.text = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_succeeded)
        titleTv.visibility = View.VISIBLE

        msgTv.text = mMsgStr
        // The message starts hidden; each listed status except the default "1" makes it visible.
        msgTv.visibility = View.GONE

        cancelBtn.text = I18nUtils.getString("查看详情")
        confirmBtn.text = I18nUtils.getString(R.string.rs_base_confirm)

        // 极简模式
        if (isMinimalism) {
            minimalismRemindTv.text = I18nUtils.getMsgString("eHR系统数据同步可能存在延迟", "mob_msg_0046")
            minimalismRemindTv.visibility = View.VISIBLE

            // Minimalism hides the details button entirely, so the retry label that status "3"
            // puts on it is not seen.
            cancelBtn.visibility = View.GONE
        }

        statusImg.setImageResource(R.mipmap.attend_dialog_main_dk_result_success_icon)


        // 这里有不同状态，需要处理不同的样式
        when (mResultStatus) {
            "1.1" -> {
                // 打卡成功
                msgTv.visibility = View.VISIBLE
            }
            "2" -> {
                // 打卡异常
                titleTv.text = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_abnormal)
                msgTv.visibility = View.VISIBLE
                statusImg.setImageResource(R.mipmap.attend_dialog_main_dk_result_faile_icon)
            }
            "2.1" -> {
                // 打卡异常
                titleTv.text = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_abnormal)
                // Same as "2" except that the title is hidden, leaving only the icon and message.
                titleTv.visibility = View.GONE
                msgTv.visibility = View.VISIBLE
                statusImg.setImageResource(R.mipmap.attend_dialog_main_dk_result_faile_icon)
            }
            "3" -> {
                // 打卡失败
                titleTv.text = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_failed)
                cancelBtn.text = I18nUtils.getString(R.string.work_attend_main_dk_clock_in_angin)
                confirmBtn.text = I18nUtils.getString(R.string.rs_base_closed)
                msgTv.visibility = View.VISIBLE
                statusImg.setImageResource(R.mipmap.attend_dialog_main_dk_result_error_icon)
            }
        }


        // Nothing shown here assigns the field except this fallback, so the displayed time is the
        // device clock in seconds when onViewCreated runs. It is multiplied by 1000 before
        // formatting as HH:mm:ss.
        if (0L == mServeTimestamp) {
            mServeTimestamp = System.currentTimeMillis() / 1000
        }
        timeTv.text = I18nUtils.getMsgString(R.string.work_attend_main_dk_result_dialog_attend_time,
                "dynamic_msg_attend_time", TimeUtils.timestampToDateStr(1000 * mServeTimestamp, "HH:mm:ss"))

        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // mListener may be null, in which case the button only dismisses.
                dismiss()
                // 先关闭再回调
                mListener?.onCancelBtnClickByDialog(dialog)
            }
        })

        confirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                // 先关闭再回调
                mListener?.onConfirmBtnClickByDialog(dialog)
            }
        })
    }

    /**
     * Passing null stops callbacks; both buttons then only dismiss.
     */
    fun setListener(listener: IDialogClickListener?) {
        mListener = listener
    }

    /**
     * Handled statuses are "1.1", "2", "2.1" and "3"; any other value keeps the success styling
     * with the message hidden.
     */
    fun show(resultStatus: String, msgStr: String) {
        mResultStatus = resultStatus
        mMsgStr = msgStr
        super.show()
    }
}
