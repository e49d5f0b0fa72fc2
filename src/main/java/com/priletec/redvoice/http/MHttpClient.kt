/*
 * Sends the app's HTTP calls through RSHttpClient and picks the response listener by back end:
 * MHttpListenerImpl, FastDevHttpListenerImpl, MDownloadListenerImpl for transfers, or the XFyun
 * listeners. Each own-server method first resolves a context, falling back to the application
 * context for null. It then runs handleParams on the builder before build(). The XFyun methods
 * skip handleParams and add signed auth parameters instead. handleParams is public so callers that
 * send through RSHttpClient themselves, such as the attendance controller, can prepare a builder
 * the same way.
 */
package com.priletec.redvoice.http

import android.content.Context
import com.priletec.redvoice.module.cookie.WebCookieManager
import com.priletec.rsbaselib.http.IHttpDownUploadRespListener
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MDownloadListenerImpl
import com.priletec.rsbaselib.http.MHttpListenerImpl
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.Constants
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.rssdk.utils.Base64
import com.dorlevik.rssdk.utils.MD5
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 应用的HTTP请求入口：补全接口地址、JSON参数和会话cookie，并按接口类型选择响应处理。
 */
object MHttpClient {

    /**
     * 讯飞语音转写（LFASR）的 APPID 和 SecretKey
     */
    private const val XFYUN_LFASR_APP_ID = "YOUR_XFYUN_APP_ID"
    private const val XFYUN_LFASR_SECRET_KEY = "YOUR_XFYUN_SECRET_KEY"

    /**
     * OA接口，返回 state == "1" 为成功
     */
    @JvmStatic
    fun request(context: Context?, builder: HttpRequest.Builder, listener: IHttpRespListener) {
        val ctx = context(context)
        // Must run before builder.build(), because it edits the builder's url, params and headers.
        handleParams(ctx, builder)
        RSHttpClient.getInstance(ctx).request(builder.build(), MHttpListenerImpl(ctx, listener))
    }

    /**
     * 智能应用(/fastdev)接口，返回 code == 200 为成功
     */
    @JvmStatic
    fun requestFastDev(context: Context?, builder: HttpRequest.Builder, listener: IHttpRespListener) {
        val ctx = context(context)
        handleParams(ctx, builder)
        RSHttpClient.getInstance(ctx).request(builder.build(), FastDevHttpListenerImpl(ctx, listener))
    }

    /**
     * /redapi 接口，返回格式同智能应用
     */
    @JvmStatic
    fun requestRedApi(context: Context?, builder: HttpRequest.Builder, listener: IHttpRespListener) {
        requestFastDev(context, builder, listener)
    }

    /**
     * 请求前处理：相对地址补全为服务器地址；JSON参数以表单字段 jsonParams 发送；附带登录会话cookie。
     */
    @JvmStatic
    fun handleParams(context: Context?, builder: HttpRequest.Builder) {
        val url = builder.url
        // Any url not starting with "http" (which also covers "https") counts as relative. For
        // example, "/api/x" is joined to Constants.VW_BASE_URL by splicingHostUrl.
        if (!url.startsWith("http")) {
            builder.url = UrlSplicingUtils.splicingHostUrl(Constants.VW_BASE_URL, url)
        }
        val jsonParams = builder.jsonParams
        // A null or empty JSON string adds no field.
        if (!jsonParams.isNullOrEmpty()) {
            builder.addParams("jsonParams", jsonParams)
        }
        // Checked after the url was made absolute, so relative urls get the session cookies too.
        // Full urls to other hosts get none.
        if (builder.url.startsWith(Constants.VW_BASE_URL)) {
            // Set-Cookie 的值只取 name=value 部分
            WebCookieManager.getInstance().getHttpCookie().forEach {
                // For example, "SID=ab; Path=/; HttpOnly" is reduced to "SID=ab". An entry with no
                // "=" before its first ";" is skipped.
                val nameValue = it.substringBefore(";").trim()
                if (nameValue.contains("=")) {
                    builder.setHeaders("Cookie", nameValue)
                }
            }
        }
    }

    /**
     * 文件上传，成功时返回原始响应内容
     */
    @JvmStatic
    fun upload(context: Context?, builder: HttpRequest.Builder, listener: IHttpDownUploadRespListener) {
        val ctx = context(context)
        handleParams(ctx, builder)
        RSHttpClient.getInstance(ctx).upload(builder.build(), MDownloadListenerImpl(ctx, listener))
    }

    /**
     * 文件下载，成功时返回保存的文件路径
     */
    @JvmStatic
    fun download(context: Context?, builder: HttpRequest.Builder, savePath: String, listener: IHttpDownUploadRespListener) {
        val ctx = context(context)
        handleParams(ctx, builder)
        RSHttpClient.getInstance(ctx).down(builder.build(), savePath, MDownloadListenerImpl(ctx, listener))
    }

    /**
     * 讯飞语音转写接口，返回 ok == 0 为成功
     */
    @JvmStatic
    fun xfyunRequest(context: Context?, builder: HttpRequest.Builder, listener: IHttpRespListener) {
        val ctx = context(context)
        // No handleParams here: the url is used as given, with no session cookie and no jsonParams
        // field.
        addXFyunAuthParams(builder)
        RSHttpClient.getInstance(ctx).request(builder.build(), XFyunHttpListenerImpl(ctx, listener))
    }

    /**
     * 讯飞语音转写的文件切片上传
     */
    @JvmStatic
    fun xfyunUpload(context: Context?, builder: HttpRequest.Builder, listener: IHttpDownUploadRespListener) {
        val ctx = context(context)
        addXFyunAuthParams(builder)
        RSHttpClient.getInstance(ctx).upload(builder.build(), XFyunMDownloadListenerImpl(ctx, listener))
    }

    /**
     * 讯飞接口鉴权参数：signa = Base64(HmacSHA1(MD5(app_id + ts), secret_key))
     */
    private fun addXFyunAuthParams(builder: HttpRequest.Builder) {
        // Unix time in whole seconds. It is sent as ts and also signed, so the signature changes
        // every second.
        val ts = (System.currentTimeMillis() / 1000).toString()
        // A new Mac is created for each call, so concurrent requests never share its state.
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(XFYUN_LFASR_SECRET_KEY.toByteArray(), "HmacSHA1"))
        // Kotlin's toByteArray uses UTF-8 by default. The message is the MD5 string of app_id +
        // ts, and the HmacSHA1 digest is Base64-encoded into signa.
        val signa = Base64.encode(mac.doFinal(MD5.getEncrypt(XFYUN_LFASR_APP_ID + ts).toByteArray()))
        builder.addParams("app_id", XFYUN_LFASR_APP_ID)
        builder.addParams("ts", ts)
        builder.addParams("signa", signa)
    }

    private fun context(context: Context?): Context = context ?: AppContext.getInstance().applicationContext
}
