/*
 * Base DialogFragment that gives subclasses helpers bound to the hosting activity: toasts,
 * resource id lookup by name, delayed work on the UI thread, and a NotifyDialog prompt. All
 * NotifyDialog overloads funnel into the five-argument form. The shorter ones pass null for both
 * button labels, and the resource-id ones resolve their strings through getString first.
 */
package com.priletec.rsbaselib.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.priletec.rsbaselib.view.dialog.NotifyDialog
import java.util.Timer
import java.util.TimerTask

/**
 * @description dialog基类
 */
open class RsBaseDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    protected fun showToast(msgId: Int) {
        Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show()
    }

    protected fun showToast(msg: String?) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves a resource id by name and type within the host activity's package, so the fragment
     * must be attached when this is called.
     */
    protected fun getIdentifier(name: String?, defType: String?): Int {
        return resources.getIdentifier(name, defType, activity!!.packageName)
    }

    /**
     * 延迟
     */
    protected fun postDelay(runnable: Runnable?, delay: Long) {
        // Nothing is scheduled while the fragment is detached.
        if (activity == null) {
            return
        }
        // Each call owns a fresh Timer whose background thread runs the task once after delay
        // milliseconds and hands runnable to the UI thread. The timer then cancels itself so that
        // thread ends.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // 延迟期间可能已脱离Activity
                activity?.runOnUiThread(runnable)
                timer.cancel()
            }
        }, delay)
    }

    /**
     * 只显示通用Dialog提示框：可选内容，单按钮｜双按钮，监听
     */
    protected fun showNotifyDialog(contentStr: String?, singleBtn: Boolean,
                                   listener: IDialogClickListener?) {
        showNotifyDialog(contentStr, null, null, singleBtn, listener)
    }

    /**
     * 只显示通用Dialog提示框：可选内容，单按钮｜双按钮，监听
     */
    protected fun showNotifyDialog(contentStrId: Int, singleBtn: Boolean, listener: IDialogClickListener?) {
        showNotifyDialog(getString(contentStrId), null, null, singleBtn, listener)
    }

    /**
     * 只显示通用Dialog提示框：可选内容，单按钮｜双按钮，监听
     */
    protected fun showNotifyDialog(contentStrId: Int, confirmBtnStrId: Int, cancelBtnStrId: Int, singleBtn: Boolean, listener: IDialogClickListener?) {
        showNotifyDialog(getString(contentStrId), getString(confirmBtnStrId),
            getString(cancelBtnStrId), singleBtn, listener)
    }

    /**
     * 只显示通用Dialog提示框：可选内容，单按钮｜双按钮，监听
     */
    protected fun showNotifyDialog(contentStr: String?, confirmBtnStr: String?,
                                   cancelBtnStr: String?, singleBtn: Boolean,
                                   listener: IDialogClickListener?) {
        // Builds a new NotifyDialog on the host activity for each call, applying button mode,
        // content, labels and listener before showing it.
        NotifyDialog(activity).apply {
            this.setSingleBtn(singleBtn)
            this.setContentMsg(contentStr)
            this.setConfirmBtnStr(confirmBtnStr)
            this.setCancelBtnStr(cancelBtnStr)
            this.setOnViewClicklistener(listener)
            show()
        }
    }
}
