/*
 * Registers the device with Tencent's TPNS push service and links the push token to the IM SDK's
 * offline push. registerImPush enables debug and vendor-channel push, registers, and passes the
 * outcome to an optional caller callback. setIMOfflinePushConfig hands a token to the IM offline
 * push manager. When that succeeds, bindIMUserIDAndTpns upserts the current IM user id as a TPNS
 * account. On OPPO and OnePlus devices the vendor push token is also saved through PushDataUtils.
 */
package com.priletec.redvoice.push.utils

import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig

/**
 *
 * <Pre>
 * IM 离线推送功能，TPush Token 管理类.
 * </Pre>
 *
 */
class IMPushTokenMgr private constructor() {

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls to getInstance share one object.
         */
        private val sInstance: IMPushTokenMgr by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            IMPushTokenMgr()
        }

        /**
         * Lets Java callers write IMPushTokenMgr.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): IMPushTokenMgr = sInstance
    }
    /**
     * callback defaults to null. Both outcomes are logged whether or not a callback is given.
     */
    fun registerImPush(callback: XGIOperateCallback? = null) {
        RsLog.d("tx-IM", "[TPush] 注册 TPNS 推送服务.")
        val appContext = AppContext.getInstance().applicationContext
        XGPushConfig.enableDebug(appContext, true)
        // Turns on vendor channels, which are what getOtherPushToken and getOtherPushType read
        // later.
        XGPushConfig.enableOtherPush(appContext, true)
        XGPushManager.registerPush(appContext, object :
            XGIOperateCallback {
            override fun onSuccess(data: Any, flag: Int) {
                RsLog.d(
                    "tx-IM",
                    "[TPush] TPNS 推送服务注册成功. 设备token为：$data"
                )


                // Here the vendor token and type are only logged, not stored.
                val thirdPushToken = XGPushConfig.getOtherPushToken(appContext)
                val model = XGPushConfig.getOtherPushType(appContext)
                RsLog.d("tx-IM", "[TPush] TPNS 注册成功并提交第三方推送信息. 类型：$model, 第三方推送Token为：$thirdPushToken")
                callback?.onSuccess(data, flag)
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                RsLog.d(
                    "tx-IM",
                    "[TPush] TPNS 推送服务注册失败. 错误码：$errCode, 错误信息：$msg"
                )
                callback?.onFail(data, errCode, msg)
            }
        })
    }

    /**
     * 设置 IM 离线推送配置.
     *
     * @param token 当前厂商的 TPush Token.
     */
    fun setIMOfflinePushConfig(token: String) {
        RsLog.d("tx-IM", "[TPush] 上报 TPNS token. $token")
        val pushConfig = V2TIMOfflinePushConfig(
            0L,
            token,
            true
        )
        // Binding starts only after the IM SDK accepts the config. On error nothing is bound and
        // the failure is only logged.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(pushConfig, object : V2TIMCallback {
            /**
             *
             * 调用接口成功回调
             */
            override fun onSuccess() {
                RsLog.d("tx-IM", "[TPush] TPNS token 上报成功.")
                bindIMUserIDAndTpns()
            }

            /**
             * 调用接口失败回调
             *
             * @param code 错误码
             * @param desc 错误信息
             */
            override fun onError(code: Int, desc: String) {
                RsLog.d("tx-IM", "[TPush] TPNS token 上报失败. code = $code, desc = $desc")
            }
        })

        // OPPO / ONEPLUS 上报第三方厂商推送信息.
        val typeManufacturer = PublicUtils.getDeviceManufacturer()
        // Runs right after the asynchronous call above is issued, without waiting for its result.
        // The check matches only the exact lowercase strings.
        if ("oneplus" == typeManufacturer || "oppo" == typeManufacturer) {
            val appContext = AppContext.getInstance().applicationContext
            val thirdPushToken = XGPushConfig.getOtherPushToken(appContext)
            val model = XGPushConfig.getOtherPushType(appContext)
            RsLog.d(
                "tx-IM",
                "[TPush] 上报 TPNS 并提交第三方推送信息. 类型：$model, 第三方推送Token为：$thirdPushToken"
            )
            PushDataUtils.savePushToken(appContext, thirdPushToken)
        }
    }

    /**
     * IM 登录成功后，需要将当前登录的账号与腾讯推送 TPush 进行绑定.
     */
    private fun bindIMUserIDAndTpns() {
        // Read when the offline config succeeds, so it holds whatever IM user id is set at that
        // moment.
        val userModel = AppConfigClient.getAppConfigClient().imUserId
        RsLog.d(
            "tx-IM",
            "[TPush] 将 IM 登录的账号与 TPNS 推送进行绑定. userId = $userModel"
        )
        val accountInfoList: MutableList<XGPushManager.AccountInfo> = ArrayList<XGPushManager.AccountInfo>()
        // The account is registered with type UNKNOWN, and the IM user id is the account value.
        val accountInfo = XGPushManager.AccountInfo(XGPushManager.AccountType.UNKNOWN.getValue(),
            userModel
        )
        accountInfoList.add(accountInfo)
        // Adds or updates the account list on TPNS. Both outcomes are only logged.
        XGPushManager.upsertAccounts(
            AppContext.getInstance().applicationContext, accountInfoList,
            object : XGIOperateCallback {
                override fun onSuccess(data: Any, flag: Int) {
                    RsLog.d(
                        "tx-IM",
                        "[TPush] IM 账号与 TPNS 绑定成功. data:$data, flag:$flag"
                    )
                }

                // data is nullable here, unlike in onSuccess, and a null prints as "null" in the
                // log.
                override fun onFail(data: Any?, errCode: Int, msg: String) {
                    RsLog.d(
                        "tx-IM",
                        "[TPush] IM 账号与 TPNS 绑定失败. data:$data, code:$errCode, msg:$msg"
                    )
                }
            })
    }

}
