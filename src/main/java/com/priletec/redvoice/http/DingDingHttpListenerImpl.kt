/*
 * Adapts raw HTTP callbacks to an IHttpRespListener for responses that report an errcode field.
 * With errcode 0, the user_info field, read as a string, goes to the listener. Any other code
 * becomes an RsHttpError and is routed through this class's own onError, which shows a toast and
 * then forwards the error. Both paths stop silently once a host Activity is finishing.
 */
package com.priletec.redvoice.http

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.priletec.rsbaselib.http.IHttpRespListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.IHttpListener
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

class DingDingHttpListenerImpl(context: Context, listener: IHttpRespListener) : IHttpListener {

    val mListener: IHttpRespListener = listener
    val mContext: Context = context

    override fun onSuccess(response: RsNetworkResponse) {
        RsLog.d("[request] response = $response")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }
        val json = JsonUtils.toJson(response.dataStr)
        // A missing errcode reads as -1, so a body without it counts as failure.
        val codeInt = json.optInt("errcode", -1)
        if (codeInt == 0) {
            val userInfo = json.optString("user_info")
            mListener.onSuccess(userInfo)
        } else {
            var failedStr = json.optString("errmsg")
            var error = RsHttpError(failedStr)
            error.statusCode = codeInt
            this.onError(error)
        }
    }

    override fun onError(error: RsHttpError) {
        RsLog.d("[request] onError = $error")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }
        var msg = error.message
        // Only status code 853004 swaps the server text for a fixed re-login message; every other
        // error shows its own message.
        msg = if (853004 == error.statusCode) {
            "钉钉登录异常，请重新登录。"
        } else msg
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
        mListener.onError(error)
    }

    override fun onFinish() {
    }

}
