/*
 * Base IHttpListener that logs each request and reports the outcome to an IHttpRespListener.
 * Results are ignored when the context is an Activity that is finishing. A successful HTTP
 * response is parsed as JSON and counts as success only when its "state" field is "1"; otherwise
 * it becomes an RsHttpError. Transport errors get a localized status string chosen from the status
 * code and the error type. Both failure paths end in requestFaile, which subclasses override to
 * add reporting.
 */
package com.priletec.rsbaselib.http

import android.app.Activity
import android.content.Context

import com.priletec.rsbaselib.R
import com.dorlevik.http.error.RsConnectionError
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.error.RsNetworkError
import com.dorlevik.http.error.RsServerError
import com.dorlevik.http.error.RsTimeoutError
import com.dorlevik.http.impl.IHttpListener
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

open class MHttpBaseListenerImpl(val mContext: Context, val mListener: IHttpRespListener) : IHttpListener {

    override fun onFinish() {

    }

    override fun onSuccess(response: RsNetworkResponse) {
        if (null != response.httpRequest) {
            log("url = ${response.httpRequest.url}")
            log("headers = ${response.httpRequest.headers}")
            log("params = ${response.httpRequest.params}")
        }
        log("response = $response")

        if (mContext is Activity && mContext.isFinishing) {
            return
        }

        handleSuccess(response)
    }

    /**
     * For example, {"state":"1"} passes the raw dataStr on unchanged. {"state":"0","meg":"x"}
     * instead yields an error with message "x", status "0" and the HTTP status code.
     */
    protected open fun handleSuccess(response: RsNetworkResponse) {
        val resultJson = JsonUtils.toJson(response.dataStr)
        if ("1" == resultJson.optString("state")) {
            val result = response.dataStr
            mListener.onSuccess(result)
        } else {
            val error = RsHttpError(resultJson.optString("meg"))
            error.status = "0"
            error.statusCode = response.statusCode
            requestFaile(error)
        }
    }

    override fun onError(error: RsHttpError) {
        if (null != error.httpRequest) {
            log("url = ${error.httpRequest.url}")
            log("headers = ${error.httpRequest.headers}")
            log("params = ${error.httpRequest.params}")
        }

        if (mContext is Activity && mContext.isFinishing) {
            log("onError = $error")
            return
        }

        // The checks run in order, so a 401 takes precedence over the error's type. Any unmatched
        // case keeps the unknown-error string.
        var errorMsg = R.string.http_error_unknow
        if (401 == error.statusCode) {
            errorMsg = R.string.http_error_permission
        } else if (error is RsConnectionError) {
            errorMsg = R.string.http_error_noconnection
        } else if (error is RsNetworkError) {
            errorMsg = R.string.http_error_network
        } else if (error is RsServerError) {
            errorMsg = R.string.http_error_server
        } else if (error is RsTimeoutError) {
            errorMsg = R.string.http_error_timeout
        }
        error.status = mContext.getString(errorMsg)

        log("onError = $error")

        val resultError: RsHttpError
        // An empty message or the bare "Unauthorized" text is replaced by a new error whose
        // message is the localized string. Otherwise the original error is passed on, with only
        // its status changed.
        if (error.message.isNullOrEmpty() || "Unauthorized" == error.message) {
            resultError = RsHttpError(mContext.getString(errorMsg))
            resultError.status = error.status
            resultError.statusCode = error.statusCode
        } else {
            resultError = error
        }

        requestFaile(resultError)
    }

    /**
     * This is the single exit for failures from both paths. Overrides must call super, or the
     * listener is never told.
     */
    open fun requestFaile(error: RsHttpError) {
        mListener.onError(error)
    }

    protected fun log(msgStr: String) {
        RsLog.d("MHttp", msgStr, null, 1)
    }
}
