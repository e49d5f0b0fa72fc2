/*
 * Timed task that renews the session cookie by logging in again with the stored account. With no
 * stored user code, it reports failure to WebCookieManager at once. Otherwise it marks itself
 * running and starts LoginController with itself as the view. The login callback clears the
 * running flag and reports success only for status 1.
 */
package com.priletec.redvoice.module.timingtask.imp

import com.priletec.redvoice.module.cookie.WebCookieManager
import com.priletec.redvoice.module.timingtask.BaseTimingTask
import com.priletec.redvoice.ui.login.ILoginView
import com.priletec.redvoice.ui.login.LoginController
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.log.RsLog

/**
 * 刷新会话cookie：用已保存的账号密码静默登录，登录接口返回的 Set-Cookie 由 MLoginHttpListenerImpl 交给 WebCookieManager。
 */
class WebCookieTask : BaseTimingTask(), ILoginView {

    override fun execingTask() {
        val user = AppConfigClient.getAppConfigClient().getOAUser()
        if (user.userCode4Login.isEmpty()) {
            RsLog.d("TimingTask", "没有登录账号，无法刷新cookie.")
            WebCookieManager.getInstance().onFinish4SettingCookie(false)
            return
        }
        updateTaskExecingStatus(true)
        // Uses the application context, so the task holds no Activity.
        LoginController(AppContext.getInstance().applicationContext, this).startHttpRequest()
    }

    override fun onFinish4Login(statusCode: Int, result: String) {
        updateTaskExecingStatus(false)
        WebCookieManager.getInstance().onFinish4SettingCookie(1 == statusCode)
    }

    override fun getUserName4Login(): String = AppConfigClient.getAppConfigClient().getOAUser().userCode4Login

    override fun getPassword4Login(): String = AppConfigClient.getAppConfigClient().getOAUser().password

    override fun clear() {
        updateTaskExecingStatus(false)
    }
}
