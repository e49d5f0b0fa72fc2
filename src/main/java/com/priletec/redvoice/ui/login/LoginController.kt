/*
 * Builds and sends the password login request for an ILoginView and turns the result back into a
 * call to onFinish4Login. startHttpRequest puts the user code and the encrypted password into a
 * JSON body, lets MHttpClient add its parameters, and passes this controller to
 * MLoginHttpListenerImpl as the listener. On success, the response gains the login name, password
 * and time and is saved through AppConfigClient before the view gets status 1. On error, the view
 * gets the error's status code and message.
 */
package com.priletec.redvoice.ui.login

import android.content.Context

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.http.MLoginHttpListenerImpl
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.KeyUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.AESUtils
import com.dorlevik.rssdk.utils.Base64
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

/**
 * 登录控制器
 */
class LoginController(private val mContext: Context, private val mView: ILoginView) :
    IHttpRespListener {

    //开始登录
    fun startHttpRequest() {
        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=login")
        //获取到用户名密码
        val params = JSONObject()
        JsonUtils.optPut(params, "userCode", mView.getUserName4Login())
        // initPassword also adds keyVer to the builder, so it has to run before build.
        JsonUtils.optPut(params, "pw", initPassword(builder, mView.getPassword4Login()))
        builder.setJsonParams(params.toString())
        MHttpClient.handleParams(mContext, builder)
        RSHttpClient.getInstance(mContext)
            .request(builder.build(), MLoginHttpListenerImpl(mContext, this))
    }

    private fun initPassword(builder: HttpRequest.Builder, pwStr: String): String {
        var value = ""
        try {
            builder.addParams("keyVer", "1.0")
            // The password is AES-encrypted with the password keys and Base64-encoded; if that
            // throws, the error is only logged.
            value = Base64.encode(AESUtils.encrypt(pwStr, KeyUtils.getPasswordKeys()))
        } catch (ex: Exception) {
            RsLog.d("initPassword is error.", ex)
        }
        return value
    }

    /**
     * 登录请求成功.
     */
    override fun onSuccess(result: String) {
        val jsonObj = JsonUtils.toJson(result)
        // 保存登录用户名、密码.
        val user = jsonObj.optJSONObject("result")
        val userCode = mView.getUserName4Login()
        RsLog.d("userCode = $userCode")
        if (user != null) {
            JsonUtils.optPut(user, "userCode4Login", userCode)
            JsonUtils.optPut(user, "password", mView.getPassword4Login())
            JsonUtils.optPut(user, "loginTime", System.currentTimeMillis())
        }
        AppConfigClient.getAppConfigClient().saveLoginData(jsonObj.toString())
        // The view receives the original response string, not the enriched JSON.
        mView.onFinish4Login(1,result)
    }

    override fun onError(error: RsHttpError) {
        val statusCode = error.statusCode
        val message = error.message!!
        mView.onFinish4Login(statusCode, message)
    }
}
