/*
 * A dialog for naming a recording before it is saved. Its arguments carry a timestamp under
 * EXTRA.DATA, shown as a formatted date, and a default name under "extra_data1", which fills the
 * edit box. Both buttons hide the keyboard, then call the listener if one is set, or else just
 * dismiss. With a listener the dialog stays open, so closing it is up to the listener, which can
 * read the typed name through getRecordNameStr.
 */
package com.priletec.redvoice.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.rsbaselib.ui.fragment.RsCommonDialogFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.utils.TimeUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.log.RsLog

/**
 * 录音保存对话框
 */
class SoundRecordSaveDialogFragment : RsCommonDialogFragment() {

    private var mNameEdit: EditText? = null

    private var mListener: IDialogClickListener? = null

    override fun initDialogWindowHeight(): Int {
        return FrameLayout.LayoutParams.WRAP_CONTENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sound_record_save_dialog_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dateTv = view.findViewById<TextView>(R.id.sound_record_save_dialog_date_tv)
        mNameEdit = view.findViewById(R.id.sound_record_save_dialog_name_edit)

        view.findViewById<TextView>(R.id.sound_record_save_dialog_cancel_tv).setOnClickListener {
            PublicUtils.hideKeyboard(activity, mNameEdit)
            if (null != mListener) {
                mListener!!.onCancelBtnClickByDialog(dialog)
            } else {
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.sound_record_save_dialog_confirm_tv).setOnClickListener {
            PublicUtils.hideKeyboard(activity, mNameEdit)
            if (null != mListener) {
                mListener!!.onConfirmBtnClickByDialog(dialog)
            } else {
                dismiss()
            }
        }

        if (null != arguments) {
            // A missing timestamp falls back to 0L, which formats as the epoch start in the local
            // time zone.
            val date = arguments!!.getLong(EXTRA.DATA, 0L)
            val nameStr = arguments!!.getString("extra_data1")
            RsLog.d("nameStr = $nameStr")
            dateTv.text = TimeUtils.timestampToDateStr(date, "yyyy-MM-dd HH:mm")
            // A missing name leaves the edit box empty.
            mNameEdit!!.setText(nameStr)
        }
    }

    /**
     * 设置点击监听
     */
    fun setDialogClickListener(listener: IDialogClickListener?) {
        mListener = listener
    }

    /**
     * 获取输入的录音名称
     */
    fun getRecordNameStr(): String? {
        // Returns null until onViewCreated has found the edit box.
        return mNameEdit?.text?.toString()
    }
}
