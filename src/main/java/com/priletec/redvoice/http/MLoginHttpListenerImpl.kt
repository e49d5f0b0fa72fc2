/*
 * Handles login responses on top of MHttpBaseListenerImpl, keying success on a string state field.
 * On success it saves returned cookies through WebCookieManager and then passes the body to the
 * listener. On failure it builds an RsHttpError from the meg field and sends it to requestFaile.
 */
package com.priletec.redvoice.http

import android.content.Context
import android.text.TextUtils

import com.priletec.redvoice.module.cookie.WebCookieManager
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.priletec.rsbaselib.http.MHttpState
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.rssdk.utils.JsonUtils

class MLoginHttpListenerImpl(context: Context, listener: IHttpRespListener) : MHttpBaseListenerImpl(context, listener) {

    override fun handleSuccess(response: RsNetworkResponse) {
        val json = JsonUtils.toJson(response.dataStr)
        val state = json.optString("state")
        // Only state "1" succeeds. Set-Cookie values (OkHttp lower-cases header names) are handed to WebCookieManager before the
        // listener is told.
        if ("1" == state) {
            if (response.headers != null && response.headers.containsKey("set-cookie")) {
                WebCookieManager.getInstance()
                        .setCookieByLogin(response.headers["set-cookie"] as ArrayList<String>?)
            }
            mListener.onSuccess(response.dataStr)
        } else {
            val meg = json.optString("meg")
            val error =  RsHttpError(meg)
            error.statusCode = response.statusCode
            // A message containing the password-error text replaces the HTTP status with
            // MHttpState.ERROR_PWD_CODE, so callers can tell a wrong password from other failures;
            // any other message keeps response.statusCode.
            if (!TextUtils.isEmpty(meg)){
                if(meg.contains("密码错误")){
                    error.statusCode = MHttpState.ERROR_PWD_CODE
                }
            }
            this.requestFaile(error)
        }
    }


}
