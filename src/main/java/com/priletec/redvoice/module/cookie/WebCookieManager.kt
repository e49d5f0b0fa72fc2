/*
 * Keeps the HTTP cookie list for the signed-in user, copies it into both the X5 and the system
 * WebView cookie stores, and tells listeners when a refresh has finished. A subscriber is answered
 * at once when there is no user id (false) or when cookies are held and were stamped under a
 * minute ago (true). Otherwise the subscriber is queued and the WebCookieTask held by
 * TimingTaskManager is started unless it reports itself busy. New cookies arrive through
 * setCookieByLogin or updateHttpCookie, which store the list, push it to both WebViews and stamp
 * the time; onFinish4SettingCookie then stamps or clears the time and fans the result out to
 * listeners. All state lives in one lazily created shared instance, with no locking around member
 * access.
 */
package com.priletec.redvoice.module.cookie

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.priletec.redvoice.module.timingtask.TimingTaskManager
import com.priletec.redvoice.module.timingtask.imp.WebCookieTask
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.log.RsLog
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import kotlin.math.abs

/**
 * <p>
 * WebView及HTTP cookie管理器。
 */
class WebCookieManager private constructor() {
    /**
     * 上一次cookie获取时间
     */
    private var mLastCookieTime = 0L
    /**
     * Compared against abs(now - last stamp), so a stamp up to a minute in the future also counts
     * as fresh.
     */
    private val COOKIE_TIMEOUT = 60 * 1000L // 一分钟cookie有效期
    /**
     * Persistent listeners, called on every result until unSubscribeCookieCallback or clearAll
     * removes them; a listener added twice is stored and called twice.
     */
    private val mSubCallBack = arrayListOf<ICookieListener>()
    /**
     * One-shot listeners, held only until the next onFinish4SettingCookie.
     */
    private val mSubCallBackOnce = arrayListOf<ICookieListener>()

    /**
     * 获取HTTP请求cookie
     */
    private var mHttpCookie: ArrayList<String> = arrayListOf()

    /**
     * 订阅cookie回调，只回调一次
     */
    fun subscribeCookieCallbackOnce(next: ICookieListener?) {
        handleSubscribeCookieCallback(next, true)
    }

    /**
     * 订阅cookie回调，可连续回调
     */
    fun subscribeCookieCallback(next: ICookieListener?) {
        handleSubscribeCookieCallback(next, false)
    }

    /**
     * 订阅回调
     *
     * @param next
     * @param once
     */
    private fun handleSubscribeCookieCallback(next: ICookieListener?, once: Boolean) {
        log("handleSubscribeCookieCallback. once = $once")
        // Without a user id the caller gets false at once and nothing is registered, not even a
        // persistent listener.
        if (TextUtils.isEmpty(AppConfigClient.getAppConfigClient().oAUser.userId)) {
            log("没有用户数据.")
            next?.onFinish4SettingCookie(false)
            return
        }
        // A persistent listener is registered before the freshness check, so it also receives
        // every later result even when it is answered immediately below.
        if (next != null && !once) {
            log("mSubCallBack add.")
            mSubCallBack.add(next)
        }
        // Needs both a non-empty list and a recent stamp; e.g. stamp 100000 ms, now 150000 ms
        // gives 50000 < 60000, so true is returned without a fetch. A failed result resets the
        // stamp to 0, which forces a fetch on the next subscribe.
        if (mHttpCookie.size > 0 && abs(System.currentTimeMillis() - getLastCookieTime()) < COOKIE_TIMEOUT) {
            // cookie一分钟内不再更新
            log("cookie 一分钟有效期内....")
            next?.onFinish4SettingCookie(true)
            return
        }
        // One-shot listeners are queued only when a fetch is needed, so each is answered either
        // above or by the next onFinish4SettingCookie, never both.
        if (next != null && once) {
            log("mSubCallBackOnce add.")
            mSubCallBackOnce.add(next)
        }
        log("execTaskNow.")
        // Looked up by exact class; if no such task is registered nothing starts, and queued
        // listeners wait for whatever next calls onFinish4SettingCookie.
        val task = TimingTaskManager.instance.getTimingTask(WebCookieTask::class.java)
        task?.let {
            // For a BaseTimingTask, isExecingTask is also true for the interval after its last
            // start, so a request in that window only waits for the pending result.
            if (!it.isExecingTask()) {
                it.execTask()
            } else {
                log("程序正在获取cookie，不再重复执行请求，等待结果回调.")
            }
        }
    }

    fun unSubscribeCookieCallback(next: ICookieListener?) {
        log("unSubscribeCookieCallback.")
        // Only persistent listeners are removed; a queued one-shot listener still receives the
        // next result.
        next?.let { mSubCallBack.remove(it) }
    }

    fun setCookieByLogin(cookies: ArrayList<String>?) {
        log("通过登录接口更新cookie...")
        updateHttpCookie(cookies)
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the held cookies.
     */
    fun getHttpCookie(): ArrayList<String> {
        return mHttpCookie
    }

    fun onFinish4SettingCookie(result: Boolean) {
        log("onFinish4SettingCookie. result = $result")
        // Success stamps the current time; failure resets the stamp to 0 so the next subscribe
        // triggers a fetch.
        if (result) {
            saveCookieTime()
        } else {
            cleanCookieTime()
        }
        // Once-listeners are collected and removed before the loop, so each is called exactly once
        // per result and may subscribe again from its callback.
        val endedTask = ArrayList(mSubCallBackOnce)
        mSubCallBackOnce.removeAll(endedTask)
        endedTask.forEach {
            it.onFinish4SettingCookie(result)
        }

        // Iterating a snapshot lets persistent listeners subscribe or unsubscribe from inside
        // their callback without a ConcurrentModificationException.
        ArrayList(mSubCallBack).forEach {
            it.onFinish4SettingCookie(result)
        }
    }

    fun updateHttpCookie(cookies: ArrayList<String>?) {
        // A null list leaves the previous cookies and stamp untouched.
        if (cookies == null) {
            return
        }
        log("updateHttpCookie.")
        var redSessionId = ""
        // Takes the first entry containing REDSESSIONID; the labelled run lets return@loop leave
        // forEach after that match.
        run loop@{
            cookies.forEach {
                if (it.contains("REDSESSIONID")) {
                    redSessionId = it
                    return@loop
                }
            }
        }
        if (!TextUtils.isEmpty(redSessionId)) {
            // Example: "REDSESSIONID=abc; Path=/" becomes "WO_REDSESSIONID=abc;
            // Path=/;domain=.webapp.example;". replace renames every occurrence in the string.
            val wOCookie = ("$redSessionId${if (redSessionId.endsWith(";")) "" else ";"}domain=.webapp.example;")
                .replace("REDSESSIONID", "WO_REDSESSIONID")
            // The extra entry is appended to the caller's own list, which is then kept as the
            // stored list.
            cookies.add(wOCookie)
        }

        log("refreshCookie.")
        mHttpCookie = cookies
        setWebViewCookie()
        saveCookieTime()
    }

    private fun setWebViewCookie() {
        // The web pages' host; the run setting that points the app at another backend points the pages there too.
        val domainHostStr = System.getProperty("redvoice.backend", "https://www.webapp.example")
        log("domainHostStr = $domainHostStr")

        val context: Context = AppContext.getInstance().applicationContext

        try {
            if (mHttpCookie.size > 0) {
                log("设置到webview的cookies数量 = ${mHttpCookie.size}")
                // 腾讯X5浏览器
                CookieSyncManager.createInstance(context)
                val cookieManager: CookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true) //允许接受cookie

                // Old session cookies are removed before writing so earlier session ids do not
                // linger; cookies with an expiry are left in place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                    cookieManager.removeSessionCookie() //移除旧的cookie
                } else {
                    cookieManager.removeSessionCookies(null)
                }

                for (cookie: String in mHttpCookie) {
                    cookieManager.setCookie(domainHostStr, cookie)
                }

                // Persists the writes: sync below API 21, flush from API 21 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                    CookieSyncManager.getInstance().sync()
                } else {
                    cookieManager.flush()
                }
            }
        } catch (e: Exception) {
            RsLog.w("web cookie", "setWebViewCookie is error.", e)
        }
        // 同步系统webview的cookie
        try {
            // Same steps as above, applied to the system android.webkit store.
            if (mHttpCookie.size > 0) {
                log("设置到webview的cookies数量 = ${mHttpCookie.size}")
                // 系统浏览器
                android.webkit.CookieSyncManager.createInstance(context)
                val cookieManager: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()
                cookieManager.setAcceptCookie(true) //允许接受cookie

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                    cookieManager.removeSessionCookie() //移除旧的cookie
                } else {
                    cookieManager.removeSessionCookies(null)
                }

                for (cookie: String in mHttpCookie) {
                    cookieManager.setCookie(domainHostStr, cookie)
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                    android.webkit.CookieSyncManager.getInstance().sync()
                } else {
                    cookieManager.flush()
                }
            }
        } catch (e: Exception) {
            RsLog.w("web cookie", "[android.webkit] setWebViewCookie is error.", e)
        }
    }

    private fun saveCookieTime() {
        mLastCookieTime = System.currentTimeMillis()
    }

    private fun cleanCookieTime() {
        mLastCookieTime = 0L
    }

    private fun getLastCookieTime() = mLastCookieTime

    /**
     * Listeners are dropped without being called, and the list is emptied in place, which also
     * empties any list a caller passed in or got from getHttpCookie.
     */
    fun clearAll() {
        log("clearAll.")
        cleanWebViewCookie()
        cleanCookieTime()
        mSubCallBack.clear()
        mSubCallBackOnce.clear()
        mHttpCookie.clear()
    }

    /**
     * Only session cookies are removed here, in both stores.
     */
    private fun cleanWebViewCookie() {
        log("cleanWebViewCookie.")
        val context: Context = AppContext.getInstance().applicationContext
        try {
            CookieSyncManager.createInstance(context)
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true) //允许接受cookie

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                cookieManager.removeSessionCookie() //移除旧的cookie
            } else {
                cookieManager.removeSessionCookies(null)
            }
        } catch (e: Exception) {
            RsLog.w("web cookie", "cleanWebViewCookie is error.", e)
        }
        try {
            android.webkit.CookieSyncManager.createInstance(context)
            val cookieManager: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()
            cookieManager.setAcceptCookie(true) //允许接受cookie

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { //API 21以下版本
                cookieManager.removeSessionCookie() //移除旧的cookie
            } else {
                cookieManager.removeSessionCookies(null)
            }
        } catch (e: Exception) {
            RsLog.w("web cookie", "[android.webkit] cleanWebViewCookie is error.", e)
        }
    }

    private fun log(msgStr: String, upStackTrace: Int = 2) {
        RsLog.d("web cookie", "[TimingTask] $msgStr", null, upStackTrace)
    }

    init {
        log("WebCookieManager init.")
    }

    companion object {
        /**
         * Only creation is synchronized; later calls on the instance are not.
         */
        private val sInstance: WebCookieManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebCookieManager()
        }

        @JvmStatic
        fun getInstance(): WebCookieManager = sInstance
    }
}
