/*
 * Applies the same ok, data, failed and err_no handling as XFyunHttpListenerImpl, but extends
 * HttpDownUploadImpl and reports to an IHttpDownUploadRespListener. A success result that reaches
 * the listener is never empty. Errors go through onError, which drops them once a host Activity is
 * finishing.
 */
package com.priletec.redvoice.http

import android.app.Activity
import android.content.Context

import com.priletec.rsbaselib.http.IHttpDownUploadRespListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpDownUploadImpl
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

class XFyunMDownloadListenerImpl(context: Context, listener: IHttpDownUploadRespListener) : HttpDownUploadImpl() {

    val mListener: IHttpDownUploadRespListener = listener
    val mContext: Context = context

    override fun onSuccess(response: RsNetworkResponse) {
        RsLog.d("[request] response = $response")
        if (mContext is Activity && mContext.isFinishing) {
            return
        }
        val json = JsonUtils.toJson(response.dataStr)
        val okCode =  json.optInt("ok",-1)
        if (okCode == 0 ) {
            var resultStr = json.optString("data")
            // An ok 0 reply with empty or absent data still counts as success, so the listener
            // gets the fixed text "成功" instead of an empty string.
            if(resultStr.isNullOrEmpty()){
                resultStr = "成功"
            }
            mListener.onSuccess(resultStr)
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
