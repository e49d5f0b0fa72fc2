/*
 * Splash screen that routes by the stored user one second after creation. With no user id it
 * clears the config and opens the login screen. A login older than ten hours logs in again with
 * the stored account and password, supplied through the two overrides, and otherwise the home
 * screen opens. When that login fails, the status code decides whether to log out, ask to log in
 * again, or offer the attendance minimalism mode when its cached init data is recent and complete.
 */
package com.priletec.redvoice.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager

import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.AttendMinimalismActivity
import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean
import com.priletec.redvoice.ui.attend.utils.AttendUtils
import com.priletec.redvoice.ui.login.BaseLoginActivity
import com.priletec.redvoice.ui.login.LoginActivity
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.ui.login.utils.LoginUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.priletec.rsbaselib.http.MHttpState
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils

import kotlin.math.abs

class WelcomActivity : BaseLoginActivity() {

    private lateinit var mOAUser: OAUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the translucent status flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are
        // both needed for the transparent statusBarColor below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        val window = window
        window.statusBarColor = Color.TRANSPARENT

        setContentView(R.layout.welcom_activity)

        // Read once, and every later routing and login decision uses this snapshot.
        mOAUser = AppConfigClient.appConfigClient.oAUser
        // Routing waits one second, so the splash layout stays on screen that long.
        postDelay(Runnable { jumpNextActivity() }, 1000)
    }

    private fun jumpNextActivity() {
        if (mOAUser.userId.isEmpty()) {
            // 用户信息为空，清空配置并跳转登录界面
            AppConfigClient.appConfigClient.clearAll()
            jumpLoginActivity()
            finish()
            return
        }

        if (isLoginTimeOut()) {
            // 登录已过期，重新登录
            startLogin()
        } else {
            launchHomeActivity()
        }
    }

    private fun isLoginTimeOut(): Boolean {
        // 登录是否过期
        val currentTimeMillis = System.currentTimeMillis()
        // 10 * 3600 * 1000 = 36,000,000 ms, which is ten hours. Because of abs, a login time more
        // than ten hours in the future also counts as expired.
        return abs(currentTimeMillis - mOAUser.loginTime) > (10 * 3600 * 1000);
    }

    override fun getPassword4Login(): String {
        return mOAUser.password
    }

    override fun getUserName4Login(): String {
        // 返回登录账号
        return mOAUser.userCode4Login
    }

    override fun loginFaile(statusCode: Int, result: String) {
        showToast(result)

        // The checks run in order: a password error logs out, 401 asks to log in again, and only
        // other codes look at the cached attendance data.
        if (MHttpState.ERROR_PWD_CODE == statusCode) {
            // 执行登出操作，跳转登录界面
            LoginUtils.handleLogout()
            jumpLoginActivity()
        } else if (401 == statusCode) {
            // 提示是否重新登录
            showLoginFaileDialog()
        } else {
            // 获取考勤初始化数据最新更新时间
            val kqInitUpdateTime: Long = AttendUtils.kqInitUpdateTime
            // 考勤初始化数据超过7天未更新，提示是否重新登录
            if (abs(System.currentTimeMillis() / 1000 - kqInitUpdateTime) >= 7 * 24 * 3600) {
                showLoginFaileDialog()
            } else {
                // Reached only when the cached data is younger than 7 * 24 * 3600 = 604,800 s. The
                // update time is compared in seconds, since the current millis are divided by 1000
                // first.
                val minimalismInitData: String = JsonUtils.toJson(AttendUtils.kqInitData).toString()
                val attendKqInitBean: AttendKqInitBean =
                    GsonUtils.fromJson(minimalismInitData, AttendKqInitBean::class.java)
                // Minimalism mode is offered only when the flag is the string 1 and both the
                // access token and the host are non-empty. Every other case falls back to the
                // login-failure dialog.
                if ("1" == attendKqInitBean.minimalism) {
                    // 考勤初始化数据开启了极简模式
                    var hasMinimalismAccess: Boolean = !TextUtils.isEmpty(attendKqInitBean.accessToken)
                    var hasMinimalismHost: Boolean = !TextUtils.isEmpty(attendKqInitBean.minimalismHost)

                    if (hasMinimalismAccess && hasMinimalismHost) {
                        showNotifyDialog(
                            I18nUtils.getMsgString(R.string.work_attend_fail_minimalism_txt, "mob_msg_0021"),
                            false,
                            object : IDialogClickListener {
                                override fun onConfirmBtnClickByDialog(dialog: Dialog) {
                                    // 跳转极简模式界面
                                    startActivity(Intent(this@WelcomActivity, AttendMinimalismActivity::class.java))
                                    finish()
                                }

                                // Turning down minimalism mode leads to the same re-login choice
                                // as the other failure paths.
                                override fun onCancelBtnClickByDialog(dialog: Dialog) {
                                    // 展示登录失败对话框
                                    showLoginFaileDialog()
                                }
                            })
                    } else {
                        showLoginFaileDialog()
                    }
                } else {
                    showLoginFaileDialog()
                }
            }
        }
    }

    private fun showLoginFaileDialog() {

        // Confirming calls startLogin again, while cancelling logs out and opens the login screen.
        showNotifyDialog(
            I18nUtils.getMsgString("网络异常，是否重新登录？", "mob_msg_0052"),
            I18nUtils.getString("重新登录"),
            I18nUtils.getString("退出登录"),
            false,
            false,
            object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(dialog: Dialog) {
                    startLogin()
                }

                override fun onCancelBtnClickByDialog(dialog: Dialog) {
                    LoginUtils.handleLogout()
                    jumpLoginActivity()
                }

            });
    }

    private fun jumpLoginActivity() {
        // Finishes the splash so it is not left under the login screen.
        startActivity(Intent(this@WelcomActivity, LoginActivity::class.java))
        finish()
    }
}
