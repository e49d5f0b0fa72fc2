/*
 * Opens when a push notification is tapped and routes the user by the intent's "type" extra. For
 * "login" it starts AutoLoginActivity with the "url" extra and finishes. Otherwise
 * handlePushMsgClicked opens a non-empty URL in H5WebViewActivity, except when the type is "text".
 * Whatever the type, onCreate still mounts MsgListFragment2 with the intent extras plus the
 * activity title, and resets the launcher badge to 0. onNewIntent sends later taps through the
 * same handler while the activity is alive.
 */
package com.priletec.redvoice.push

import android.content.Intent
import android.os.Bundle
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.base.RTBaseActivity
import com.priletec.redvoice.ui.login.AutoLoginActivity
import com.priletec.redvoice.ui.msg.fragment.MsgListFragment2
import com.priletec.redvoice.utils.NotifyUtils
import com.priletec.rsbaselib.utils.ActivityHelper
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.log.RsLog

class PushNotificationClickedActivity : RTBaseActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_framelayout_activity)

        ActivityHelper.getActivityHelper().autoLoginRunning()

        intent?.let {
            RsLog.d("[onCreate] intentUri = ${it.toUri(Intent.URI_INTENT_SCHEME)}")
            if (it.getStringExtra("type") == "login") {
                // 桌面端登录确认，url 携带临时登录Token
                startActivity(Intent(this, AutoLoginActivity::class.java).putExtra(EXTRA.DATA, it.getStringExtra("url")))
                this.finish()
            } else {
                handlePushMsgClicked(it)
            }
        }

        val fragmentInstance = MsgListFragment2()
        // With no extras, an empty Bundle is used, so the fragment always receives arguments. The
        // activity title is added under EXTRA.DATA.
        val args = intent?.extras ?: Bundle()
        args?.putString(EXTRA.DATA, title.toString())
        fragmentInstance.arguments = args
        supportFragmentManager.beginTransaction().replace(R.id.default_framelayout_content_fragment, fragmentInstance).commit()

        NotifyUtils.setNotificationBadgeNum(this, 0) // 桌面红点也清空
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            RsLog.d("[onNewIntent] intentUri = ${it.toUri(Intent.URI_INTENT_SCHEME)}")
            handlePushMsgClicked(it)
        }
    }

    private fun handlePushMsgClicked(intent: Intent) {
        val type = intent.getStringExtra("type")
        // Login intents arriving through onNewIntent stop here, so a later login tap opens nothing
        // from this method.
        if (type == "login") return
        val url = intent.getStringExtra("url")
        // Only "text" is skipped outright. Any other type, including a null type, opens the URL if
        // it is non-empty; type null with url "a" opens "a", while any type with an empty url does
        // nothing.
        when (type) {
            "text" -> {
                // do nothing.
            }

            else -> url.takeIf { !it.isNullOrEmpty() }?.let { link ->
                val intent = Intent(this, H5WebViewActivity::class.java).apply {
                    putExtra(EXTRA.WEB_URL, link)
                    putExtra("extra_boolean", true)
                    putExtra("intercept_back_home", true)
                }
                startActivity(intent)
                return
            }
        }
    }

}
