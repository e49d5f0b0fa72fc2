/*
 * Sends a punch-in remark for one attendance record and reports the outcome to the view as a
 * boolean. The view supplies both request values, the request goes through BaseCommomModel, and
 * the model calls back into onSuccess or onError on this controller.
 */
package com.priletec.redvoice.ui.attend.controller

import android.content.Context

import com.priletec.redvoice.module.mvc.BaseCommomModel
import com.priletec.redvoice.module.mvc.ICommonControl
import com.priletec.redvoice.ui.attend.view.IAttendDkRemarkView
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

/**
 * 考勤，打卡备注，controller
 *
 */
class AttendDkRemarkController(private val mContext: Context,
                               private val mView: IAttendDkRemarkView
) : ICommonControl {

    private var mModel: BaseCommomModel? = null

    init {
        // The model is given this controller as its callback target, so its responses land in
        // onSuccess and onError below.
        mModel = BaseCommomModel(mContext, this)
    }

    /**
     * start
     */
    override fun startHttpRequest() {
        val reqJson = JSONObject()
        JsonUtils.optPut(reqJson, "kqDataId", mView.kqDataId4AttendDkRemark)// 考勤数据id
        JsonUtils.optPut(reqJson, "content", mView.kqContent4AttendDkRemark)// 备注内容

        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=saveDakaContent")
        builder.setJsonParams(reqJson.toString())

        mModel?.httpRequest(builder)
    }

    /**
     * stop
     */
    override fun stopHttpRequest() {
        // Reports failure to the view without calling the model.
        mView.onFinish4AttendDkRemark(false)
    }

    /**
     * 成功
     *
     * @param result 内容
     */
    override fun onSuccess(result: String?) {
        // The response body is ignored, so any success counts as saved.
        mView.onFinish4AttendDkRemark(true)
    }

    /**
     * 错误
     *
     * @param result Http错误
     */
    override fun onError(result: RsHttpError) {
        mView.onFinish4AttendDkRemark(false)
    }
}
