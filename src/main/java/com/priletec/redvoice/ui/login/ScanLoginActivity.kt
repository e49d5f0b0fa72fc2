/*
 * Handles a scanned QR-code login: it reads a JSON payload from the launching intent, shows its
 * source name, and checks that both the redirect_uri and token fields are present. It then sends
 * the scanned token and an encrypted user id to the server. A tempToken in the response's data
 * object is handed to the base class through setTempLoginTokenStr. Missing input or request errors
 * are shown in a notify dialog, and cancelling simply finishes the activity.
 */
package com.priletec.redvoice.ui.login

import android.os.Bundle

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.KeyUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.AESUtils
import com.dorlevik.rssdk.utils.Base64
import com.dorlevik.rssdk.utils.JsonUtils

/**
 * Describe：扫码登录/桌面版登录
 */
class ScanLoginActivity : AuthLoginBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = intent.getStringExtra(EXTRA.DATA)
        // A missing or empty payload stops setup here, so no request is made.
        if (content.isNullOrEmpty()) {
            showNotifyDialog("二维码异常，请刷新二维码并重新扫码.")
            return
        }
        val qrCodeObj = JsonUtils.toJson(content)
        // If the payload has no name field, the label falls back to the desktop-version text.
        setSourceTvText(qrCodeObj.optString("name", "桌面版"))
        // 扫码地址
        val redirectUri = qrCodeObj.optString("redirect_uri")
        // 扫码二维码token
        val qrCodeToken = qrCodeObj.optString("token")
        // Both values must be non-empty, but only the token is sent to the server.
        if (!redirectUri.isNullOrEmpty() && !qrCodeToken.isNullOrEmpty()) {
            requestLoginToken(qrCodeToken)
        } else {
            showNotifyDialog("参数获取失败，请刷新二维码并重新扫码.")
        }
    }

    /**
     * 发起登录token
     */
    private fun requestLoginToken(qrCodeTokenStr: String) {
        showLoadingDialog()
        val requestBuilder = HttpRequest.Builder("/fastdev/api/ehr/sso/app/qrcode")
        requestBuilder.setMethod(0)
        requestBuilder.addParams("token", qrCodeTokenStr)

        // 用户ID经AES加密后Base64编码，加密失败时传空
        var userId = ""
        // If encryption throws, the exception is swallowed and the request still goes out with an
        // empty userId.
        try {
            userId = Base64.encode(
                AESUtils.encrypt(
                    AppConfigClient.getAppConfigClient().getUserId(),
                    KeyUtils.getPasswordKeys()
                )
            )
        } catch (e: Exception) {
        }
        requestBuilder.addParams("userId", userId)
        MHttpClient.requestFastDev(this, requestBuilder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                dissLoadingDialog()
                // If the response has no data object, the loading dialog closes and nothing else
                // happens, so the user gets no message.
                val respData = JsonUtils.toJson(result).optJSONObject("data")
                if (respData != null) {    // 设置登录token
                    setTempLoginTokenStr(respData.optString("tempToken"))
                }
            }

            override fun onError(error: RsHttpError) {
                dissLoadingDialog()
                showNotifyDialog(error.msgStr)
            }
        })
    }

    override fun onCancelLogin() {
        finish()
    }
}
