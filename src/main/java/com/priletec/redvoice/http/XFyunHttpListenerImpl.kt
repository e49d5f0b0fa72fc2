/*
 * Adapts raw HTTP callbacks for responses that carry an ok field. With ok 0, the data field, read
 * as a string, is passed to the listener. Otherwise the failed text and err_no become an
 * RsHttpError that goes through this class's onError to the listener. Nothing is delivered once a
 * host Activity is finishing.
 */
package com.priletec.redvoice.http

import android.app.Activity
import android.content.Context

import com.priletec.rsbaselib.http.IHttpRespListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.IHttpListener
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

class XFyunHttpListenerImpl(context: Context, listener: IHttpRespListener) : IHttpListener {

    val mListener: IHttpRespListener = listener
    val mContext: Context = context

    override fun onSuccess(response: RsNetworkResponse) {
        RsLog.d("[request] response = $response")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }
        val json = JsonUtils.toJson(response.dataStr)
        // A missing ok reads as -1, so it counts as failure rather than success.
        val okCode =  json.optInt("ok",-1)
        if (okCode == 0 ) {
            val dataId = json.optString("data")
            mListener.onSuccess(dataId)
        }else{
            val failedStr = json.optString("failed")
            val err_no = json.optInt("err_no")
            val error =  RsHttpError(failedStr)
            error.statusCode = err_no
            this.onError(error)
        }
    }

    override fun onError(error: RsHttpError) {
        RsLog.d("[request] onError = $error")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }
        mListener.onError(error)
    }

    override fun onFinish() {
    }

}
