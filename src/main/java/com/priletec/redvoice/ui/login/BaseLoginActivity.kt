/*
 * Base for password login screens: it creates a LoginController bound to itself and starts the
 * request behind a loading dialog. The reported status then goes either to the home screen or to
 * the subclass's loginFaile.
 */
package com.priletec.redvoice.ui.login

import android.content.Intent
import android.os.Bundle

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.HomeActivity
import com.priletec.redvoice.ui.base.RTBaseActivity
import com.priletec.redvoice.utils.AppConfigClient

/**
 * 登录界面基类
 *
 */
abstract class BaseLoginActivity : RTBaseActivity(), ILoginView {

    private var mController: LoginController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, so startLogin must not run before onCreate.
        mController = LoginController(this, this)
    }

    /**
     * 开始登录
     */
    open fun startLogin() {
        showLoadingDialog(R.string.login_ing)
        mController!!.startHttpRequest()
    }

    override fun onFinish4Login(statusCode: Int, result: String) {
        dissLoadingDialog()
        // Status 1 is what LoginController reports on success; any other code goes to the
        // subclass.
        if ("1" == statusCode.toString()) {
            AppConfigClient.getAppConfigClient().getOAUser()
            launchHomeActivity()
        } else {
            loginFaile(statusCode, result)
        }
    }

    override fun jump2HomeActivity() {
    }

    /**
     * 跳转主页
     */
    protected fun launchHomeActivity() {
        val intent = Intent()
        intent.setClass(this, HomeActivity::class.java)
        // 设置清空当前Activity及以上Activity的Task
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    protected abstract fun loginFaile(statusCode: Int, result: String)
}
