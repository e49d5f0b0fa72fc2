/*
 * Hosts a WebView that shows either a bundled markdown editor page or a remote page built from the
 * fragment arguments, and connects that page to native features. Page script calls JSImpl,
 * registered as a JavaScript object, to read a sound record's text, save edited markdown, start
 * dictation, open other activities or close the window. Native results go back to the page through
 * callJs, which evaluates script in it. Saving runs in a fixed order: the markdown file and
 * database row are written in the background, then the file is read back and posted to the server,
 * and the returned id is stored. mSoundRecordBean, loaded once in onActivityCreated, is the state
 * these paths read and change, while a file-chooser request waits in mUploadValueCallback until
 * onActivityResult answers it.
 */
package com.priletec.redvoice.ui.fragment

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.content.Intent
import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordBean
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.cookie.ICookieListener
import com.priletec.redvoice.module.cookie.WebCookieManager
import com.priletec.redvoice.module.xfyun.utils.XFyunUtils
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.SoundRecordListActivity
import com.priletec.redvoice.ui.attend.AttendDakaMainActivity
import com.priletec.redvoice.ui.crm.CrmSignInActivity
import com.priletec.redvoice.utils.Constants
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.bean.RsJSTag
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.FileUtils
import com.dorlevik.rssdk.utils.ImageSelectHelper
import com.dorlevik.rssdk.utils.JsonUtils
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

class H5WebViewFragment : EHRBaseFragment(), RecognizerListener, InitListener, RecognizerDialogListener {

    private lateinit var mViewProgressBar: ProgressBar
    private lateinit var mViewWebView: WebView
    private lateinit var mImageSelectHelper: ImageSelectHelper
    private lateinit var mSoundRecordDbManager: SoundRecordDbManager

    /**
     * Dictation dialog built with this fragment as its init listener and its result listener, so
     * onInit, onResult and onError receive its callbacks.
     */
    private var mIatDialog: RecognizerDialog? = null
    /**
     * Callback from the page's file input, kept from onShowFileChooser until onActivityResult
     * delivers the picked images; it is cleared after one delivery.
     */
    private var mUploadValueCallback: ValueCallback<Array<Uri>>? = null
    private var mH5WebImgLongClickFragment: H5WebImgLongClickFragment? = null
    /**
     * Record being edited; it stays null when the id argument is missing or not positive, and then
     * the bridge returns empty text and saving does nothing.
     */
    private var mSoundRecordBean: SoundRecordBean? = null
    /**
     * When true, same-host navigation opens a new H5WebViewActivity instead of loading in this
     * WebView.
     */
    private var mNewWind4UrlLoading: Boolean = false
    /**
     * Spliced start URL whose host decides which links stay inside the app; it stays null when the
     * bundled page is loaded.
     */
    private var mHostUrl: String? = null
    private var mWebCookieManager: WebCookieManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.h5_webview_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewProgressBar = view.findViewById(R.id.web_view_progress_bar)
        mViewWebView = view.findViewById(R.id.web_view)
    }

    /**
     * Reads the arguments, builds the start URL, configures the WebView and starts the load. It
     * uses mViewWebView, so it must run after onViewCreated has assigned it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSoundRecordDbManager = SoundRecordDbManager()
        mWebCookieManager = WebCookieManager.getInstance()

        mImageSelectHelper = ImageSelectHelper(activity)
        mIatDialog = RecognizerDialog(activity, this)
        mIatDialog?.setListener(this)

        // Example: url "page.html?p=1" with params "q=2" gives "page.html?p=1&q=2", url
        // "page.html" gives "page.html?q=2", and params that already begin with "?" or "&" are
        // appended unchanged. Params are ignored when url is empty.
        var hostUrl = StringBuilder()
        if (arguments != null) {
            // The -1 default together with the positive check means no record is loaded when the
            // caller passes no id.
            val id = arguments!!.getLong(EXTRA.DATA, -1)
            if (id > 0) {
                mSoundRecordBean = mSoundRecordDbManager.quertSoundRecordById(id)
            }
            mNewWind4UrlLoading = arguments!!.getBoolean("newWind4UrlLoading", false)
            var url = arguments!!.getString(EXTRA.WEB_URL, "")
            if (!TextUtils.isEmpty(url)) {
                hostUrl.append(url)

                val addParams = arguments!!.getString(EXTRA.WEB_PARAMS, "")
                if (!TextUtils.isEmpty(addParams)) {
                    // Params that already carry their own separator need nothing added before
                    // them.
                    if (addParams.startsWith("?") || addParams.startsWith("&")) {
                    } else {
                        if (url.contains("?")) {
                            hostUrl.append("&")
                        } else {
                            hostUrl.append("?")
                        }
                    }
                    hostUrl.append(addParams)
                }
            }
        }

        val webSettings = mViewWebView.settings
        //设置是否允许访问文件数据
        webSettings.allowFileAccess = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // 设置是否显示缩放工具， 默认是false
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        //设置WebView是否支持多窗口。
        webSettings.setSupportMultipleWindows(false)
        // 设置缓存的最大尺寸,单位为byte.这里设置为20MB.
        webSettings.setAppCacheMaxSize(20 * 1024 * 1024)
        // 设置是否应用缓存api.
        webSettings.setAppCacheEnabled(true)
        // 设置是否开启DOM存储api，默认是false。
        webSettings.setDomStorageEnabled(true)
        // 设置是否支持数据库
        webSettings.setDatabaseEnabled(true)
        //启用Javascript
        webSettings.setJavaScriptEnabled(true)
        webSettings.setGeolocationEnabled(true)

        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "UTF-8"

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // 允许js自动打开窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // This setter replaces the whole user agent, so pages that inspect it see only this value
        // and not the platform default.
        webSettings.userAgentString = "RedTeams"
        mViewWebView.webViewClient = MyWebViewClient()
        mViewWebView.webChromeClient = MyWebChromeClient()
        // Exposes JSImpl's @JavascriptInterface methods to page script under this object name; it
        // depends on JavaScript being enabled above.
        mViewWebView.addJavascriptInterface(JSImpl(), "WKWebViewJavascriptBridge")
        // Downloads are not saved by the WebView; the URL is handed to PublicUtils.openURL
        // instead.
        mViewWebView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
                RsLog.d("url = ${url}, userAgent = ${userAgent}, contentDisposition = ${contentDisposition}, mimeType = ${mimeType}, contentLength = ${contentLength}")
                PublicUtils.openURL(activity, url)
            }
        })
        // A long press on an image opens the image action sheet. Returning false lets the WebView
        // go on with its own long-press handling.
        mViewWebView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(it: View?): Boolean {
                if (it !is WebView) {
                    RsLog.d("it !is WebView.")
                }
                var hitTestResult = (it as WebView).hitTestResult
                if (hitTestResult == null) {
                    RsLog.d("hitTestResult is null.")
                }
                val type = hitTestResult!!.type
                RsLog.d("长按内容类型：" + type)
                if (WebView.HitTestResult.IMAGE_TYPE == type) {
                    val extra = hitTestResult.extra
                    RsLog.d("图片类型. url = $extra")
                    scanningImage(extra)
                }
                return false
            }
        })

        // With no URL argument the bundled markdown editor page is shown, and mHostUrl stays null.
        if (hostUrl.isEmpty()) {
            val loadUrl = "file:///android_asset/markdown/edit.html"
            mViewWebView.loadUrl(loadUrl)
        } else {
            mHostUrl = UrlSplicingUtils.splicingWOHostUrl(hostUrl.toString())
            // The remote page is loaded only after the cookie manager reports that it has finished
            // setting cookies, so the first request can carry them. The result is only logged, and
            // the page loads whether it is true or false.
            mWebCookieManager!!.subscribeCookieCallbackOnce(object : ICookieListener {
                override fun onFinish4SettingCookie(result: Boolean) {
                    RsLog.d("[web cookie] result = ${result}, mHostUrl = ${mHostUrl}")
                    mViewWebView.loadUrl(mHostUrl!!)
                }
            })
        }
    }

    /**
     * Reuses one dialog fragment instance for every long press and ignores null or empty image
     * URLs.
     */
    private fun scanningImage(picUrl: String?) {
        if (picUrl.isNullOrEmpty()) {
            return
        }
        if (mH5WebImgLongClickFragment == null) {
            mH5WebImgLongClickFragment = H5WebImgLongClickFragment()
        }
        mH5WebImgLongClickFragment?.show(fragmentManager!!, "H5WebImgLongClickFragment", picUrl)
    }

    /**
     * When requestPermission returns false, this returns without showing the dialog.
     * resultForRequestPermissions calls back in here for request code 2002 once permission is
     * granted.
     */
    fun startXfSpeechListening() {
        if (!requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 2002)) {
            return
        }
        mIatDialog?.show()
    }

    /**
     * SpeechRecognizer 初始化回调
     * @param code
     * 错误码对应码表：https://www.xfyun.cn/document/error-code
     */
    override fun onInit(code: Int) {
        // A nonzero init code is only logged; nothing stops the dialog from being shown
        // afterwards.
        RsLog.d("SpeechRecognizer init() code = $code")
        if (code != 0) {
            RsLog.d("初始化失败，错误码：$code，请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }

    /**
     * 识别结果回调
     * @param recognizerResult Json格式的识别结果
     * @param isLast
     */
    override fun onResult(recognizerResult: RecognizerResult, isLast: Boolean) {
        // Each result is JSON whose "ws" array holds word slots, each with a "cw" array of
        // candidates, and every candidate's "w" is concatenated. Example: ws
        // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab". Every chunk, not only the one where isLast
        // is true, is sent to the page on its own.
        val resultString = recognizerResult.resultString
        RsLog.d("听写结果：${resultString}, isLast = ${isLast}")
        var jsonObject = JsonUtils.toJson(resultString)
        jsonObject.optInt("sn")
        val jsonArrayWs = jsonObject.optJSONArray("ws")
        var onebest = StringBuilder()
        if (jsonArrayWs != null && jsonArrayWs.length() > 0) {
            val len = jsonArrayWs.length()
            for (indexWs in 0 until len) {
                val jsonArrayCw = jsonArrayWs.optJSONObject(indexWs).optJSONArray("cw")
                if (jsonArrayCw != null && jsonArrayCw.length() > 0) {
                    val len = jsonArrayCw.length()
                    for (indexCw in 0 until len) {
                        val jsonObjectCw = jsonArrayCw.optJSONObject(indexCw)
                        onebest.append(jsonObjectCw.optString("w"))
                    }
                }
            }
        }
        RsLog.d("onebest = ${onebest}")
        // 识别文本作为JS字符串字面量转义后传入
        callJs("HrProjectDemand.submitVoiceTxt(${JSONObject.quote(onebest.toString())})")
    }

    /**
     * 识别回调错误.
     */
    override fun onError(error: SpeechError) {
        // Recognition errors reach the user only as a toast carrying the error's text.
        RsLog.w("听写异常.", error)
        val err = error.toString()
        showToast("语音转换异常，${err}")
    }

    override fun onBeginOfSpeech() {

    }

    override fun onEndOfSpeech() {

    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        RsLog.d("onEvent. eventType = ${eventType}")
    }

    /**
     * 音量回调函数
     * @param volume 音量值
     */
    override fun onVolumeChanged(volume: Int, data: ByteArray) {

    }

    /**
     * Runs the script 50 ms later through postDelay and skips it if the activity is gone or
     * finishing by then. The null callback means any value the script returns is ignored.
     */
    private fun callJs(method: String) {
        RsLog.d("[callJs] method = ${method}")
        postDelay({
            if (activity == null || activity!!.isFinishing) {
                return@postDelay
            }
            if (mViewWebView != null) {
                mViewWebView.evaluateJavascript("javascript:$method", null)
            }
        }, 50)
    }

    inner class MyWebViewClient : WebViewClient() {

        /**
         * Same-host links either load in this view or open a new H5WebViewActivity, depending on
         * mNewWind4UrlLoading. Every path returns true, so the WebView never navigates by itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var nUrlStr = url
            RsLog.d("shouldOverrideUrlLoading. nUrlStr = $nUrlStr")
            // Only the host of the page the app opened stays in the app; other sites would reach
            // the JavaScript bridge, so they open in the browser.
            if (nUrlStr.startsWith("wemeet://") || Uri.parse(nUrlStr).host != Uri.parse(mHostUrl ?: "").host) {
                PublicUtils.openURL(activity, nUrlStr)
                return true
            }
            if (!mNewWind4UrlLoading) {
                view.loadUrl(nUrlStr)
            } else {
                var intent = Intent(activity, H5WebViewActivity::class.java)
                intent.putExtra(EXTRA.WEB_URL, nUrlStr)
                intent.putExtra("extra_boolean", true)
                startActivity(intent)
            }
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, sslError: SslError) {
            RsLog.d("sslError = $sslError")
            // The superclass handling of an SSL error cancels the load, so pages with certificate
            // errors do not open.
            super.onReceivedSslError(view, handler, sslError)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {

        /**
         * The bar is hidden at 100 and otherwise shown again if hidden and set to the current
         * progress, so each new page load brings it back.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100) {
                mViewProgressBar.visibility = View.GONE
            } else {
                if (mViewProgressBar.visibility == View.GONE) {
                    mViewProgressBar.visibility = View.VISIBLE
                }
                mViewProgressBar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Alerts are confirmed at once and shown as a toast. Returning true stops the WebView from
         * showing its own dialog.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.confirm()
            showToast(message)
            return true
        }

        /**
         * Without storage permission it returns false and does not keep filePathCallback.
         * Otherwise it holds the callback for onActivityResult and limits the picker to one image.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                       fileChooserParams: FileChooserParams?): Boolean {
            if (!requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 4001)) {
                return false
            }
            mUploadValueCallback = filePathCallback
            mImageSelectHelper.setMaxCount(1)
            mImageSelectHelper.show()
            return true
        }
    }

    inner class JSImpl : RsJSTag {

        //获取编辑页面.
        @JavascriptInterface
        fun redVoice_getEditText(): String {
            if (mSoundRecordBean == null) {
                return ""
            }

            val loadMDContentStr = XFyunUtils.loadMDContentStr(mSoundRecordBean!!.getMd_file_loc_path())
            if (!loadMDContentStr.isNullOrEmpty()) {//加载md文件内容.
                RsLog.d("加载本地md文档内容.")
                return loadMDContentStr
            }
            RsLog.d("加载本地文本内容.")

            val onebest = StringBuilder()
            val translationTxtDatas = XFyunUtils.loadTranslationTxtDatas(mSoundRecordBean!!.getText_file_loc_path())
            translationTxtDatas.forEach {
                if (it.sn == 1 && !it.isEdit) {
                    if (onebest.isNotEmpty()) {
                        onebest.append("\n")
                    }
                } else {
                    if (!TextUtils.isEmpty(it.onebest)) {
                        onebest.append(it.onebest)
                    }
                }
            }
            return onebest.toString()
        }

        //提交分析结果.
        @JavascriptInterface
        fun redVoice_commit(contentStr: String?) {
            postDelay({
                saveContentStr2MDFile(contentStr)
            }, 20)
        }

        //启动语音识别APP.
        @JavascriptInterface
        fun launchRedVoice() {
            RsLog.d("launchRedVoice.")
            val intent = Intent(activity, SoundRecordListActivity::class.java)
            startActivity(intent)
        }

        //启动考勤APP.
        @JavascriptInterface
        fun launchAttendence() {
            RsLog.d("launchAttendence.")
            val intent = Intent(activity, AttendDakaMainActivity::class.java)
            startActivity(intent)
        }

        //启动外勤APP
        @JavascriptInterface
        fun launchSignIn() {
            RsLog.d("launchSignIn.")
            val intent = Intent(activity, CrmSignInActivity::class.java)
            startActivity(intent)
        }

        //退出当前窗口.
        @JavascriptInterface
        fun exitCurWindow() {
            if (activity!!.isFinishing) {
                return
            }
            RsLog.d("exitCurWindow.")
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        }

        //政企工作区消息提示.
        @JavascriptInterface
        fun gzqMsgRemind() {
            RsLog.d("gzqMsgRemind.")

        }

        //显示语音识别. 语音转文字.
        @JavascriptInterface
        fun showVoiceInput() {
            postDelay({ startXfSpeechListening() }, 20)
        }
    }

    /**
     * Does nothing without a record and rejects empty text with a toast. The file write and the
     * database update run in the background, and onPostExecute then marks the activity result OK
     * and starts the upload.
     */
    fun saveContentStr2MDFile(contentStr: String?) {
        RsLog.d("contentStr = ${contentStr}")
        if (mSoundRecordBean == null) {
            return
        }
        if (contentStr.isNullOrEmpty()) {
            showToast("不能保存空文档.")
            return
        }
        showLoadingDialog()
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<Boolean>() {
            override fun onPostExecute(result: Boolean) {
                activity!!.setResult(Activity.RESULT_OK)
                uploadMDContent(contentStr)
            }

            override fun doInBackground(vararg params: Any): Boolean {
                // When no markdown path exists yet, it is derived from the sound file: "rec.wav"
                // in folder d gives d/rec.md, and a name without a dot keeps the whole name, so
                // "rec" gives "rec.md". Both name and path are stored on the record so later loads
                // use them.
                var mdFileLocPath = mSoundRecordBean!!.getMd_file_loc_path()
                if (mdFileLocPath.isNullOrEmpty()) {
                    val soundFileLocPath = mSoundRecordBean!!.getSound_file_loc_path()
                    val soundFile = File(soundFileLocPath)
                    val name = soundFile.name

                    val pointOf = name.lastIndexOf(".")
                    val soundFileNameWOSuffix = name.substring(0, if (-1 == pointOf) name.length else pointOf)
                    val mdFileName = "${soundFileNameWOSuffix}.md"
                    val path = soundFile.parent
                    mdFileLocPath = File(path, mdFileName).absolutePath
                    mSoundRecordBean!!.setMd_file_name(mdFileName)
                    mSoundRecordBean!!.setMd_file_loc_path(mdFileLocPath)
                }

                val file = File(mdFileLocPath)
                // The text is encoded as UTF-8 and copied into the file, replacing any earlier
                // content.
                val byteArrayInputStream = ByteArrayInputStream(contentStr.toByteArray(Charsets.UTF_8))
                val bufferedInputStream = BufferedInputStream(byteArrayInputStream)
                val outputStream = FileOutputStream(file)
                FileUtils.copyFileWithStream(BufferedOutputStream(outputStream), bufferedInputStream)
                // The row is updated after the write so that the stored markdown path refers to a
                // file that now exists.
                mSoundRecordDbManager.updateSoundRecord(mSoundRecordBean!!)
                return true
            }

        })
    }

    /**
     * The loading dialog shown by the save is dismissed here when the text is empty, since no
     * upload will dismiss it.
     */
    private fun uploadMDContent(contentStr: String) {
        RsLog.d("contentStr = ${contentStr}")
        if (contentStr.isNullOrEmpty()) {
            dissLoadingDialog()
            showToast("不能保存空文档.")
            return
        }
        submitMDContent()
    }

    /**
     * Reads the markdown back from the file instead of using the passed string, so the upload
     * sends what was actually written. If nothing can be read, it shows a failure dialog and
     * stops.
     */
    private fun submitMDContent() {
        RsLog.d("提交MD数据到服务器.")
        if (mSoundRecordBean == null) {
            return
        }
        val loadMDContentStr = XFyunUtils.loadMDContentStr(mSoundRecordBean!!.getMd_file_loc_path())
        if (loadMDContentStr.isNullOrEmpty()) {
            showNotifyDialog("保存文档失败，请重新保存.", true, null)
            return
        }
        showLoadingDialog()

        // The title is the sound file name without its extension, for example "meeting.amr"
        // becomes "meeting". Without a stored name, a prefix plus the file name from the sound
        // path is used instead.
        var name = mSoundRecordBean!!.getSound_file_name()
        if (name.isNullOrEmpty()) {
            val soundFileLocPath = mSoundRecordBean!!.getSound_file_loc_path()
            val soundFile = File(soundFileLocPath)
            name = "语记文档_${soundFile.name}"
        }
        val pointOf = name!!.lastIndexOf(".")
        val mdTitle = name.substring(0, if (-1 == pointOf) name.length else pointOf)
        var requestBuilder = HttpRequest.Builder(Constants.EDIT_MD_CONTENT)
        requestBuilder.addParams("mdTitle", mdTitle)
        requestBuilder.addParams("mdContent", loadMDContentStr)
        // Sends the stored server id along with the content; the success handler below replaces it
        // with the id the server returns.
        requestBuilder.addParams("officeId", mSoundRecordBean!!.getMd_file_id())
        MHttpClient.request(activity, requestBuilder, object : IHttpRespListener {
            override fun onError(error: RsHttpError) {
                // On failure only the dialog is dismissed, and the record's id and uploaded flag
                // stay as they were.
                dissLoadingDialog()
            }

            override fun onSuccess(result: String) {
                dissLoadingDialog()
                showNotifyDialog("MD文档已成功保存到 云笔记-我的笔记-默认笔记.", true, null)
                // The server's "result" field is taken as the document id. An empty value or the
                // literal "null" leaves the record unchanged; otherwise the id is stored, the
                // record is marked uploaded and the row is saved.
                var officeId = JsonUtils.toJson(result).optString("result")
                if (officeId.isNotEmpty() && "null" != officeId) {
                    mSoundRecordBean!!.setMd_file_id(officeId)
                    mSoundRecordBean!!.setMd_is_uploaded(1)
                    mSoundRecordDbManager.updateSoundRecord(mSoundRecordBean!!)
                }
            }
        })
    }

    /**
     * Only the record-audio request code is acted on here: a grant restarts dictation, and a
     * refusal shows the manual-permission dialog.
     */
    override fun resultForRequestPermissions(requestCode: Int, isGranted: Boolean) {
        super.resultForRequestPermissions(requestCode, isGranted)
        if (2002 == requestCode) {
            if (isGranted) {
                startXfSpeechListening()
            } else {
                showManualPermissionDialog(R.string.record_audio_permisssion_txt)
            }
        }
    }

    /**
     * Turns picker results into Uris: an item's Uri is used when present, otherwise its file path
     * is converted, and items with neither are dropped. The array goes to the waiting callback
     * even when empty, and the callback is then cleared so it is answered only once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EXTRA.ACTIVITY_REQ_IMAGE_CAMERA || requestCode == EXTRA.ACTIVITY_REQ_IMAGE_GALLERY) {
            var uriSet = mutableListOf<Uri>()
            var rsImageList = mImageSelectHelper.result(requestCode, resultCode, data)
            rsImageList.forEach {
                if (it.uri != null) {
                    uriSet.add(it.uri!!)
                } else {
                    if (!TextUtils.isEmpty(it.path)) {
                        uriSet.add(Uri.fromFile(File(it.path!!)))
                    }
                }
            }
            mUploadValueCallback?.onReceiveValue(uriSet.toTypedArray())
            mUploadValueCallback = null
        }
    }

    /**
     * Returns true when the WebView had history and went back, and false so the host can handle
     * back itself.
     */
    fun onBackPressed(): Boolean {
        if (mViewWebView.canGoBack()) {
            mViewWebView.goBack()
            return true
        }
        return false
    }

    /**
     * Reloads the current page, including one opened through same-host navigation.
     */
    fun onWebViewReload() {
        RsLog.d("onWebViewReload.")
        mViewWebView.reload()
    }
}
