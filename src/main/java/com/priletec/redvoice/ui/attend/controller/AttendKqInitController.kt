/*
 * Loads the attendance initialisation data, stores it locally through AttendUtils, then passes it
 * to the optional view. The request goes straight through RSHttpClient, and this controller,
 * wrapped in MHttpBaseListenerImpl, receives the response.
 */
package com.priletec.redvoice.ui.attend.controller

import android.content.Context

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.attend.utils.AttendUtils
import com.priletec.redvoice.ui.attend.view.IAttendKqInitView
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

/**
 * 考勤，初始化考勤，controller
 *
 */
class AttendKqInitController(private val mContext: Context,
                             private val mView: IAttendKqInitView?
) : IHttpRespListener {

    /**
     * start
     */
    fun startHttpRequest() {
        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=appKqInitData")
        MHttpClient.handleParams(mContext, builder)

        val httpClient = RSHttpClient.getInstance(mContext)
        val req = builder.build()
        httpClient.request(req, MHttpBaseListenerImpl(mContext, this))
    }

    /**
     * 成功
     *
     * @param result 内容
     */
    override fun onSuccess(result: String) {
        // A response without a "result" object falls back to an empty one, so storage and the view
        // then receive "{}".
        var resultJson = JsonUtils.toJson(result).optJSONObject("result")
        if (resultJson == null) {
            resultJson = JSONObject()
        }

        // 保存
        AttendUtils.saveKqInitData(resultJson.toString())

        // The data is already saved above, so a null view only skips the callback.
        if (mView != null) {
            mView.onFinish4AttendKqInit(resultJson.toString())
        }
    }

    /**
     * 错误
     *
     * @param result Http错误
     */
    override fun onError(result: RsHttpError) {
        if (mView != null) {
            // The same callback carries the error message text instead of JSON, so the view must
            // tell the two apart.
            mView.onFinish4AttendKqInit(result.message!!)
        }
    }
}
