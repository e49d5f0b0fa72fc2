/*
 * Shows a small action menu for a sound record and reports the chosen action as an integer index
 * to one IDialogFragmentItemClickListener. The host sets the listener through
 * setIDialogFragmentItemClickListener. Without one, the action rows only close the dialog. The
 * dialog's height wraps its content rather than using the base class height.
 */
package com.priletec.redvoice.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.rsbaselib.ui.fragment.IDialogFragmentItemClickListener
import com.priletec.rsbaselib.ui.fragment.RsCommonDialogFragment

/**
 * 更多菜单对话框
 */
class SoundRecordDetailMoreMenuDialogFragment : RsCommonDialogFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with its container but not attached to it, so the root's layout attributes
        // apply and the dialog attaches it itself.
        val root = inflater.inflate(R.layout.sound_record_detail_more_menu_dialog_fragment, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val savePicView = view.findViewById<TextView>(R.id.sound_record_more_menu_dialog_save_pic_tv)
        val exportView = view.findViewById<TextView>(R.id.sound_record_more_menu_dialog_export_tv)
        val delView = view.findViewById<TextView>(R.id.sound_record_more_menu_dialog_del_tv)
        val cancelView = view.findViewById<TextView>(R.id.sound_record_more_menu_dialog_cancel_tv)
        val asrView = view.findViewById<TextView>(R.id.sound_record_more_menu_dialog_asr_tv)

        // Indices passed to the listener: 0 save picture, 1 delete, 2 export, 3 speech-to-text. Delete is 1 even
        // though export is laid out before it. Each item notifies the listener first, then closes
        // the dialog.
        savePicView.setOnClickListener {
            mListener?.onDialogFragmentItemClick(0)
            dismiss()
        }
        delView.setOnClickListener {
            mListener?.onDialogFragmentItemClick(1)
            dismiss()
        }
        exportView.setOnClickListener {
            mListener?.onDialogFragmentItemClick(2)
            dismiss()
        }
        asrView.setOnClickListener {
            mListener?.onDialogFragmentItemClick(3)
            dismiss()
        }
        // Cancel closes the dialog without notifying the listener.
        cancelView.setOnClickListener {
            dismiss()
        }

    }

    /**
     * Overrides the base class hook so the window is only as tall as the menu.
     */
    override fun initDialogWindowHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * Null until the host sets it; clicks then skip the notification and only dismiss.
     */
    private var mListener: IDialogFragmentItemClickListener? = null

    /**
     * 设置子控件点击监听器
     */
    fun setIDialogFragmentItemClickListener(listener: IDialogFragmentItemClickListener?) {
        // Replaces any earlier listener; passing null turns notifications off.
        mListener = listener
    }

}
