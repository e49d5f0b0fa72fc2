/*
 * Sets up the process once. After the base class runs, it initialises the shared context, the
 * crash handler, the map helper, the speech SDK and the push SDKs, then registers a single
 * lifecycle callback. That callback keeps ActivityHelper's activity list and home-screen state in
 * step with creation and destruction. It also remembers the SoundRecordActivity to hand off to,
 * and counts started activities to notice when the whole app leaves the foreground.
 */
package com.priletec.redvoice

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.dorlevik.baidu.lbs.RsMapHelper
import com.dorlevik.rssdk.app.RSApplication
import com.heytap.msp.push.HeytapPushManager
import com.iflytek.cloud.SpeechUtility
import com.priletec.redvoice.module.crash.CrashHandler
import com.priletec.redvoice.ui.HomeActivity
import com.priletec.redvoice.ui.SoundRecordActivity
import com.priletec.rsbaselib.utils.ActivityHelper
import com.priletec.rsbaselib.utils.AppContext
import com.vivo.push.PushClient

/**
 * 应用入口：初始化存储、上下文及各SDK，并登记Activity的运行状态。
 */
class RedVoiceApplication : RSApplication() {

    /**
     * 讯飞语音 APPID
     */
    private val XFYUN_APP_ID = "YOUR_XFYUN_APP_ID"

    /**
     * 处于可见状态的Activity数量，为0时应用退到后台
     */
    private var mStartedCount = 0

    private var mSoundRecordActivity: SoundRecordActivity? = null

    override fun onCreate() {
        super.onCreate()
        AppContext.getInstance().init(this)
        CrashHandler.getInstance(this).init()
        RsMapHelper.initMap(this)
        SpeechUtility.createUtility(this, "appid=$XFYUN_APP_ID")
        PushServiceFactory.init(this)
        HeytapPushManager.init(this, false)
        PushClient.getInstance(this).initialize()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityHelper.getActivityHelper().addActivity(activity)
                if (activity is HomeActivity) ActivityHelper.getActivityHelper().homeRunning()
                // Only the most recently created SoundRecordActivity is kept; a second instance
                // replaces the first.
                if (activity is SoundRecordActivity) mSoundRecordActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                mStartedCount++
            }

            override fun onActivityStopped(activity: Activity) {
                mStartedCount--
                // 应用退到后台，录音页面转为前台服务继续录音
                if (mStartedCount == 0 && !activity.isChangingConfigurations) {
                    mSoundRecordActivity?.appExitForeground()
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityHelper.getActivityHelper().removeActivity(activity)
                if (activity is HomeActivity) ActivityHelper.getActivityHelper().homeDestroy()
                // The identity check stops the destruction of an older instance from clearing the
                // reference to a newer one.
                if (activity === mSoundRecordActivity) mSoundRecordActivity = null
            }

            // Left empty because the interface requires these methods.
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
