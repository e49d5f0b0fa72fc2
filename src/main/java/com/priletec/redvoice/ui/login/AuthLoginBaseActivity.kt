/*
 * Shows a confirmation screen for a QR-code login and reports the user's choice to the server. A
 * subclass sets the token with setTempLoginTokenStr, and can set the title with setSourceTvText,
 * after onCreate has inflated the layout. The confirm and cancel buttons both go through
 * handleLogin. handleLogin posts the token, the operation type and the encrypted user id to one
 * endpoint. A successful reply closes the screen. A missing token or a failed request shows a
 * notice dialog whose confirm button also closes it.
 */
package com.priletec.redvoice.ui.login

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.KeyUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.AESUtils
import com.dorlevik.rssdk.utils.Base64

open class AuthLoginBaseActivity : EHRTitleBarBaseActivity() {

    // 临时登录Token
    private var mTempLoginTokenStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_login_base_activity)

        setTitlebarViewBackgroundColor(R.color.default_window_background_color)
        //API 21 及以上才设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.default_window_background_color)
        }

        findViewById<TextView>(R.id.auth_login_base_cancel_tv).setOnClickListener {
            onCancelLogin()
        }
        findViewById<TextView>(R.id.auth_login_base_confirm_tv).setOnClickListener {
            onConfirmLogin()
        }
    }

    /**
     * 设置中间的文字标题
     */
    fun setSourceTvText(text: CharSequence?) {
        val sourceTv = findViewById<TextView>(R.id.auth_login_base_source_tv)
        // A null or empty text falls back to the default label, and the confirmation suffix is
        // always appended, so passing "Web" shows "Web登录确认".
        val showTxt = StringBuilder().also {
            it.append(
                if (text == null || text.isEmpty()) {
                    "桌面版"
                } else {
                    text
                }
            )
            it.append("登录确认")
        }
        sourceTv.text = showTxt.toString()
    }

    /**
     * 设置临时登录Token
     */
    fun setTempLoginTokenStr(tempToken: String?) {
        mTempLoginTokenStr = tempToken
    }

    private fun onConfirmLogin() {
        handleLogin("confirm")
    }

    /**
     * Open and protected so subclasses can send the cancel operation themselves when the screen is
     * left by another route.
     */
    protected open fun onCancelLogin() {
        handleLogin("cancel")
    }

    private fun handleLogin(opType: String) {
        if (mTempLoginTokenStr.isNullOrEmpty()) {
            showNotifyDialog("登录失败或二维码已过期，请刷新二维码并重新扫码.")
            return
        }
        // 确认登录时弹出Loading框
        if ("confirm" == opType) {
            showLoadingDialog("正在登录")
        }

        val builder = HttpRequest.Builder("/fastdev/api/ehr/sso/app/qrcode")
        builder.addParams("tempToken", mTempLoginTokenStr)
        builder.addParams("opType", opType)
        var encodeUserId = ""
        try {
            // The current user id is AES-encrypted with the password keys and then Base64-encoded
            // before it is added as a parameter.
            encodeUserId = Base64.encode(
                AESUtils.encrypt(
                    AppConfigClient.getAppConfigClient().userId, KeyUtils.getPasswordKeys()
                )
            )
        } catch (ex: Exception) {
            // ignore
        }
        builder.addParams("userId", encodeUserId)

        // Success ends the activity at once, while an error keeps it open and shows the server
        // message in the notice dialog.
        MHttpClient.requestFastDev(this, builder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                dissLoadingDialog()
                finish()
            }

            override fun onError(error: RsHttpError) {
                dissLoadingDialog()
                showNotifyDialog(error.msgStr)
            }

        })
    }

    /**
     * Its confirm button finishes the activity and its cancel button does nothing, so
     * acknowledging any notice, including the expired-token one, closes the screen.
     */
    fun showNotifyDialog(contentStr: String) {
        showNotifyDialog(contentStr, true, false, object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(dialog: Dialog) {
                finish()
            }

            override fun onCancelBtnClickByDialog(dialog: Dialog) {

            }
        })
    }

}
