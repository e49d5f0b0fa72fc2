/*
 * Hosts MeMenuManagerFragment for reordering menus, and its save button pushes the new order to
 * the server. Saving collects the checked entries from the fragment's adapter, sends their
 * personal_id values and list positions as comma-joined strings, and on success reloads the
 * personal menu list through MeMenuUtils. When that reload succeeds, the user is asked to confirm
 * a reload that starts HomeActivity and calls closeAllActivity. The steps form one chain:
 * saveMenuSort, then requestPersonalMenus, then isRecreat.
 */
package com.priletec.redvoice.ui.me

import android.app.Dialog
import android.content.Intent
import android.os.Bundle

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.HomeActivity
import com.priletec.redvoice.ui.me.fragment.MeMenuManagerFragment
import com.priletec.redvoice.ui.me.utils.MeMenuUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.ActivityHelper
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog

/**
 * Describe：菜单排序
 */
class MeMenuManagerActivity : EHRTitleBarBaseActivity() {

    private var mMeMenuManagerFragment: MeMenuManagerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)

        setTitlebarRightText("保存")
        setTitlebarRightOnClickListener { saveMenuSort() }

        mMeMenuManagerFragment = MeMenuManagerFragment()
        if (intent != null) {
            if (intent.extras != null) {
                // Intent extras are passed through unchanged as the fragment's arguments.
                mMeMenuManagerFragment!!.arguments = intent.extras
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.default_framelayout_content_fragment, mMeMenuManagerFragment!!).commit()
    }

    /**
     * 菜单排序
     */
    private fun saveMenuSort() {
        var keys = ""
        var values = ""
        val rvAdapter = mMeMenuManagerFragment!!.rvAdapter
        if (rvAdapter != null) {
            val menuList = mMeMenuManagerFragment!!.rvAdapter.datas
            // The index is the position in the full list, unchecked items included. For example,
            // [A checked, B unchecked, C checked] gives keys "A,C," and values "0,2,".
            for ((index, menuBean) in menuList.withIndex()) {
                if (menuBean.isChecked) {
                    RsLog.d("name = " + menuBean.name);
                    keys += menuBean.personal_id + ","
                    values += "$index,"
                }
            }
        }
        // With no checked entries both strings stay empty, and an error dialog is shown instead of
        // a request.
        if (!keys.isEmpty() && !values.isEmpty()) {
            // This strips the trailing comma, turning "A,C," into "A,C" and "0,2," into "0,2".
            keys = keys.substring(0, keys.length - 1)
            values = values.substring(0, values.length - 1)
            showLoadingDialog()
            val requestBuilder = HttpRequest.Builder("/redapi/sp/tech/redteams/menu/personal/sort.mob")
            requestBuilder.addParams("rmp_id", keys)
            requestBuilder.addParams("sort", values)
            MHttpClient.requestFastDev(this, requestBuilder, object : IHttpRespListener {
                override fun onSuccess(result: String) {
                    // The loading dialog stays open until the menu reload finishes.
                    requestPersonalMenus()
                }

                override fun onError(error: RsHttpError) {
                    // A failed sort only closes the dialog; the user sees no error message.
                    dissLoadingDialog()
                }
            })
        } else {
            showNotifyDialog("菜单排序异常.", true, null)
        }
    }

    private fun requestPersonalMenus() {
        MeMenuUtils.requestPersonalMenuList(this, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                dissLoadingDialog()
                isRecreat()
            }

            override fun onError(error: RsHttpError) {
                dissLoadingDialog()
            }
        })
    }

    private fun isRecreat() {
        showNotifyDialog("首页菜单已经更新，点击确定，系统将重新加载.",
            true,
            object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                    val intent = Intent()
                    intent.setClass(this@MeMenuManagerActivity, HomeActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP is set on the HomeActivity intent, and
                    // closeAllActivity is called right after starting it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    ActivityHelper.getActivityHelper().closeAllActivity()
                }

                // Cancelling leaves the user here, even though the server already has the new
                // order.
                override fun onCancelBtnClickByDialog(dialog: Dialog?) {}
            })
    }
}
