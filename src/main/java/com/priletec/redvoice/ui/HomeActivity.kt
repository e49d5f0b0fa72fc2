/*
 * Main screen. onCreate lays content out under a transparent status bar and hosts the main
 * fragment. It also starts crash collection, browser-kernel settings, push, a timed task, IM login
 * and an update check. IM login always ends in loginIm: checkImSigAndLogin tries the locally
 * stored signature, and requestImUserSig fetches an encrypted one, falling back to a locally
 * generated one. The result returns to this activity's onSuccess/onError. Being kicked offline, an
 * expired signature, and the TUICore login-again event each re-enter that path after a 50 ms
 * delay. onDestroy removes the listener and the event registration.
 */
package com.priletec.redvoice.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.crash.CrashHandler
import com.priletec.redvoice.module.timingtask.TimingTaskManager
import com.priletec.redvoice.module.version.VersionUpdateManager
import com.priletec.redvoice.push.utils.IMPushTokenMgr
import com.priletec.redvoice.push.utils.PushDataUtils
import com.priletec.redvoice.ui.base.RTBaseActivity
import com.priletec.redvoice.ui.fragment.HomeMainFragment
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.AESUtils
import com.dorlevik.rssdk.utils.Base64
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.StatusBarUtils
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.ITUINotification
import com.tencent.qcloud.tuicore.util.GenerateUserSig
import com.tencent.smtt.sdk.QbSdk

/**
 *
 * Description: 主页
 */
class HomeActivity : RTBaseActivity(), V2TIMCallback, ITUINotification {

    /**
     * Connection listener handed to TUILogin.init. It is nullable so onDestroy can drop it after
     * removing it from the manager.
     */
    private var mImSdkInitListener: V2TIMSDKListener? = object : V2TIMSDKListener() {
        override fun onConnecting() {
            // 当前客户端正在连接到腾讯云服务器
            RsLog.d("tx-IM", "[init] 正在连接到腾讯云服务器 .")
        }

        override fun onConnectSuccess() {
            // 当前客户端已经成功连接到腾讯云服务器
            RsLog.d("tx-IM", "[init] 已经成功连接到腾讯云服务器.")
        }

        override fun onConnectFailed(code: Int, error: String) {
            // 当前客户端连接到腾讯云失败
            RsLog.d("tx-IM", "[init] 连接腾讯云服务器失败.")
        }

        override fun onKickedOffline() {
            // 提示用户已被踢下线，可选择重新登录
            RsLog.d("tx-IM", "[init] 当前用户被踢下线.")
            // Only confirming starts a new login through checkImSigAndLogin. Cancelling leaves IM
            // logged out.
            showNotifyDialog("当前用户已在其他设备登录，IM功能将无法继续使用，是否重新登录？",
                false,
                object : IDialogClickListener {
                    override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                        showLoadingDialog("正在重新登录...")
                        postDelay({ checkImSigAndLogin() }, 50)
                    }

                    override fun onCancelBtnClickByDialog(dialog: Dialog?) {
                    }
                })
        }

        override fun onUserSigExpired() {
            RsLog.d("tx-IM", "[init] 登录票据已经过期，自动重新登录.")
            // Goes straight to requestImUserSig instead of checkImSigAndLogin, so the locally
            // stored signature is not tried first.
            postDelay({ requestImUserSig() }, 50)
        }

        override fun onSelfInfoUpdated(info: V2TIMUserFullInfo) {
            RsLog.d("tx-IM", "[init] 当前用户的资料发生了更新.")
        }
    }
    /**
     * Set in onCreate. onActivityResult and onBackPressed use it without a check.
     */
    private lateinit var mHomeMainFragment: HomeMainFragment

    /**
     * Created in onCreate. onNewIntent, onActivityResult and onDestroy assume it exists.
     */
    private lateinit var mVersionUpdateManager: VersionUpdateManager

    companion object {
        /**
         * Passed to VersionUpdateManager. onActivityResult sends results with this code back to
         * the manager instead of to the fragment.
         */
        const val VERSION_CHECK_REQ_CODE = 10086

        // 腾讯IM SDKAppID
        private const val TX_IM_APP_ID = 0

        // UserSig 解密密钥
        private const val IM_USER_SIG_AES_KEY = "YOUR_AES_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏透明，内容延伸到状态栏下方
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Content is laid out behind the status bar, which is why the root layout is padded by its
        // height below.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        StatusBarUtils.setLightStatusBar(this, true)

        setContentView(R.layout.home_activity)

        val resourceId: Int =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        // The system status bar height in pixels becomes the root layout's top padding, so content
        // starts below the transparent bar.
        val statusBarHeight: Int = resources.getDimensionPixelSize(resourceId)
        RsLog.d("statusBarHeight = $statusBarHeight")
        val mainLayout = findViewById<RelativeLayout>(R.id.home_main_root_layout)
        mainLayout.setPadding(0, statusBarHeight, 0, 0)

        //检查并生成Crash收集器
        CrashHandler.getInstance(this).init()

        //腾讯Web浏览器优化策略
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        mHomeMainFragment = HomeMainFragment()
        // commitNow attaches the fragment before onCreate continues. Allowing state loss avoids an
        // exception if state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_drawerlayout_main_fl, mHomeMainFragment).commitNowAllowingStateLoss()

        //推送SDK相关
        PushDataUtils.initPush(this)

        //定时刷新会话cookie
        TimingTaskManager.instance.startTimingTask()

        //腾讯IM相关
        initImSDK()

        mVersionUpdateManager = VersionUpdateManager(this, VERSION_CHECK_REQ_CODE)
        // Called with true here and for ver_update_key intents, but with no argument once the
        // activity started with VERSION_CHECK_REQ_CODE returns.
        mVersionUpdateManager.checkForUpdate(true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RsLog.d("onNewIntent.")
        // A new intent re-runs the check only when its ver_update_key extra is true.
        if (intent != null && intent.getBooleanExtra("ver_update_key", false)) {
            mVersionUpdateManager.checkForUpdate(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (VERSION_CHECK_REQ_CODE == requestCode) {
            mVersionUpdateManager.checkForUpdate()
        } else {
            mHomeMainFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the back press first. Otherwise the home screen is launched instead of
        // finishing, so this activity stays alive in the background.
        if (mHomeMainFragment.onBackPressed()) {
        } else {
            val homeIntent = Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mVersionUpdateManager.onDestroy()

        // The listener must be removed before it is nulled, or the removal call would receive
        // null.
        V2TIMManager.getInstance().removeIMSDKListener(mImSdkInitListener);
        mImSdkInitListener = null

        // Uses the same key, sub-key and receiver that initImSDK registered.
        TUICore.unRegisterEvent("eventLoginStateChanged",
            "eventSubKeyUserLoginAgain",
            this)
    }

    private fun initImSDK() {
        RsLog.d("tx-IM", "[init] 执行 IM SDK 初始化.")
        // 初始化 TUILogin
        TUILogin.init(applicationContext, TX_IM_APP_ID, null, mImSdkInitListener)

        // The no-callback variant. onSuccess uses the callback variant when no push token exists
        // yet.
        IMPushTokenMgr.getInstance().registerImPush()

        // Login starts only when TUILogin reports no logged-in user, so an existing session is not
        // logged in again.
        if (!TUILogin.isUserLogined()) {//未登录，则重新请求UserSig并登录IM
            checkImSigAndLogin()
        }

        // 注册事件回调
        TUICore.registerEvent("eventLoginStateChanged",
            "eventSubKeyUserLoginAgain",
            this)
    }

    /**
     * A null or empty stored signature falls through to the network request. Otherwise the stored
     * one is used as is.
     */
    fun checkImSigAndLogin() {
        val userSig = TUILogin.getUserSig()
        if (!userSig.isNullOrEmpty()) {//有登录Token，则直接用本地Token登录
            loginIm(userSig)
        } else {//没有登录Token，则请求获取UserSig并登录
            requestImUserSig()
        }
    }

    /**
     * Passing this activity as the V2TIMCallback routes the login result to onSuccess and onError
     * below.
     */
    private fun loginIm(userSigStr: String) {
        val userId = AppConfigClient.getAppConfigClient().getImUserId()
        RsLog.d("tx-IM", "[login] 执行 IM 登录. userId = $userId")
        // 调用 TUILogin 的登录接口
        TUILogin.login(userId, userSigStr, this@HomeActivity)
    }

    /**
     * Closes the loading dialog opened by the request or re-login paths, then shows the SDK's code
     * and description.
     */
    override fun onError(code: Int, desc: String) {
        dissLoadingDialog()
        showNotifyDialog("IM 登录失败. code = $code, desc = $desc",
            true,
            null)
    }

    override fun onSuccess() {
        dissLoadingDialog()

        // 登录成功
        RsLog.d("tx-IM", "[login] IM 登录成功.")
        // 通知登录成功
        TUICore.notifyEvent("eventLoginStateChanged",
            "eventSubKeyUserLoginSuccess",
            null)

        // If a push token is already available, offline push is configured now. Otherwise
        // registration is requested and the token from its success callback is used. A failure is
        // ignored, leaving offline push unconfigured.
        val token = XGPushConfig.getToken(applicationContext)
        if (!token.isNullOrEmpty()) {
            IMPushTokenMgr.getInstance().setIMOfflinePushConfig(token)
        } else {
            IMPushTokenMgr.getInstance()
                .registerImPush(object : XGIOperateCallback {
                    override fun onSuccess(data: Any, flag: Int) {
                        IMPushTokenMgr.getInstance().setIMOfflinePushConfig(data as String)
                    }

                    override fun onFail(data: Any, errCode: Int, msg: String) {}
                })
        }
    }

    /**
     * 登录腾讯IM的Token获取接口
     */
    fun requestImUserSig() {
        // Closed by onSuccess or onError once loginIm reports back.
        showLoadingDialog("正在登录...")
        val builder = HttpRequest.Builder("/fastdev/api/IM/user-sig")
        // 24 * 3600 evaluates to 86400 and is sent as the expire parameter.
        builder.addParams("expire", (24 * 3600).toString())
        MHttpClient.requestFastDev(
            this@HomeActivity, builder,
            object : IHttpRespListener {
                override fun onSuccess(result: String) {
                    // The "data" field is Base64 text. It is decoded to bytes, decrypted with
                    // IM_USER_SIG_AES_KEY, and the result is passed straight to loginIm.
                    val jsonObject = JsonUtils.toJson(result)
                    val dataStr = jsonObject.optString("data")
                    RsLog.d("生成UserSig成功.")

                    val userSigStr =
                        AESUtils.decrypt(Base64.decode(dataStr.toByteArray()), IM_USER_SIG_AES_KEY)
                    loginIm(userSigStr)
                }

                override fun onError(error: RsHttpError) {
                    // On any HTTP error, a signature is generated locally for the same IM user id
                    // and the login proceeds with it.
                    RsLog.d("请求UserSig失败，改由本地生成UserSig.", error)
                    val userSigStr =
                        GenerateUserSig.genUserSig(AppConfigClient.getAppConfigClient().getImUserId())
                    loginIm(userSigStr)
                }
            })
    }

    override fun onNotifyEvent(key: String?,
                               subKey: String?,
                               param: MutableMap<String, Any>?) {
        // Only the login-again sub-key is handled, matching the registration in initImSDK. Every
        // other event is ignored.
        if ("eventLoginStateChanged" == key
            && "eventSubKeyUserLoginAgain" == subKey) {
            // 处理当前登录用户票据过期需要重新登录的场景
            showLoadingDialog("正在重新登录...")
            RsLog.d("tx-IM", "[login] 用户正在重新登录...")
            postDelay({ checkImSigAndLogin() }, 50)
        }
    }
}
