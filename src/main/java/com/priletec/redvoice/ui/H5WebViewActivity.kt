/*
 * Shows either a web page or plain text inside a title-bar activity, choosing between them from
 * the WEB_URL extra. onCreate picks the fragment and forces the title bar on for text. It then
 * hands every intent extra to the fragment as its arguments and installs it in the content
 * container. Later, back presses go to the web fragment first, activity results are forwarded to
 * whichever fragment is shown, and an intent flag can suppress the base class's jump to home.
 */
package com.priletec.redvoice.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.fragment.H5WebViewFragment
import com.priletec.redvoice.ui.fragment.TextViewFragmet
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.rssdk.utils.GsonUtils

/**
 *
 * Description: 内容详情类，支持H5网页、文本内容
 */
class H5WebViewActivity : RTTitleBarBaseActivity() {
    /**
     * The single fragment chosen in onCreate. Both onActivityResult and onBackPressed act on it,
     * so they rely on onCreate having set it.
     */
    private var mFragment: Fragment? = null
    private var mInterceptBackHome = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.h5_webview_activity)

        setTitlebarLeftIconBackgroundResource(R.mipmap.base_ic_close)
        setTitlebarLeftOnClickListener { v: View? -> finish() }

        // Declared var because choosing the text fragment overrides this extra and forces it to
        // true.
        var isShowTitleBar = intent.getBooleanExtra("extra_boolean", false)
        mInterceptBackHome = intent.getBooleanExtra("intercept_back_home", false)
        val content = intent.getStringExtra("extra_content")
        if (!TextUtils.isEmpty(content)) {
            setTitlebarTitleText(content!!)
        }

        val webUrl = intent.getStringExtra(EXTRA.WEB_URL)
        // 非网页地址（JSON 或不含域名后缀的文本）用文本页面展示
        if (!webUrl.isNullOrEmpty() && !webUrl.startsWith("http")
            && !webUrl.contains("workorder")
            && !webUrl.contains("DorlevikPlatform")
        ) {
            // Reached only for a non-empty value that does not start with "http" and contains
            // neither "workorder" nor "DorlevikPlatform". JSON goes to the text fragment.
            // Otherwise the suffixes are matched as substrings anywhere, so "hello world" gets the
            // text fragment while "example.com/page" matches ".com" and leaves mFragment null.
            if (GsonUtils.isJson(webUrl)) {
                mFragment = TextViewFragmet()
            } else if (!(webUrl.contains(".cn")
                        || webUrl.contains(".com")
                        || webUrl.contains(".net")
                        || webUrl.contains(".tv")
                        || webUrl.contains(".info")
                        || webUrl.contains(".biz")
                        || webUrl.contains(".red")
                        || webUrl.contains(".ink")
                        || webUrl.contains(".co")
                        || webUrl.contains(".name")
                        || webUrl.contains(".cc")
                        || webUrl.contains(".mobi")
                        || webUrl.contains(".pro")
                        || webUrl.contains(".museum")
                        || webUrl.contains(".coop")
                        || webUrl.contains(".aero"))
            ) {
                mFragment = TextViewFragmet()
            }
        }

        // Null here means the value was empty, looked like a link, or contained a listed suffix,
        // so the web fragment is used. Text content always shows the title bar whatever the extra
        // said.
        if (mFragment == null) {
            mFragment = H5WebViewFragment()
        } else {
            isShowTitleBar = true
        }

        requestTitlebarView(isShowTitleBar)
        if (intent != null && intent.extras != null) {
            // The whole extras bundle is passed on, so the fragment reads the same keys, WEB_URL
            // included, by itself.
            mFragment!!.arguments = intent.extras
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.h5_webview_content_fragment, mFragment!!).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that the displayed fragment can handle results of activities started
        // through this activity.
        mFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // A true return from the web fragment means it consumed the press. For the text fragment,
        // or a false return, the default back behaviour runs.
        if (mFragment is H5WebViewFragment && (mFragment as H5WebViewFragment).onBackPressed()) {
        } else {
            super.onBackPressed()
        }
    }

    override fun jump2HomeActivity() {
        // When the intercept_back_home extra was true, the base class's home jump is skipped
        // entirely.
        if (!mInterceptBackHome) {
            super.jump2HomeActivity()
        }
    }
}
