/*
 * Asks the server for the app's latest version and passes the parsed result to the view.
 * startHttpRequest builds a JSON body with the installed version code and a fixed product code,
 * lets MHttpClient.handleParams work on the builder, and sends the request through RSHttpClient.
 * MHttpBaseListenerImpl then calls back into this controller's onSuccess or onError. Both
 * callbacks end by calling onFinish4VersionUpdate, where null means no usable version data.
 */
package com.priletec.redvoice.module.version

import android.content.Context
import com.priletec.redvoice.http.MHttpClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils
import org.json.JSONObject

/**
 *
 * <Pre>
 * 版本更新逻辑控制器.
 * </Pre>
 *
 */
class VersionUpdateController(
    private val mContext: Context,
    private val mView: IVersionUpdateInterface
) : IHttpRespListener {


    fun startHttpRequest() {

        val jsonParam = JSONObject()
        JsonUtils.optPut(jsonParam,"user_version",
            PublicUtils.getVersionCode(mContext.applicationContext)
        )

        JsonUtils.optPut(jsonParam,"product_code","ext_redteams_android")
        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=getLastVersion")
        builder.setJsonParams(jsonParam.toString())

        // Runs on the builder before build(), so whatever it adds is part of the request.
        MHttpClient.handleParams(mContext, builder)

        RSHttpClient.getInstance(mContext)
            .request(builder.build(), MHttpBaseListenerImpl(mContext, this))
    }

    override fun onSuccess(result: String) {
        val node = JsonUtils.toJson(result)
        // The local `result` shadows the parameter. A missing or empty "result" object gives null
        // rather than a bean with default fields; for example {"result":{}} has length 0 and
        // yields null.
        val result = node.optJSONObject("result")
        val mVersionUpdateBean =
            if (result != null && result.length() > 0) {
                GsonUtils.fromJson(result.toString(), VersionUpdateBean::class.java)
            } else {
                null
            }
        mView.onFinish4VersionUpdate(mVersionUpdateBean)
    }

    override fun onError(result: RsHttpError) {
        // A failed request reaches the view the same way as an empty reply.
        mView.onFinish4VersionUpdate(null)
    }
}
