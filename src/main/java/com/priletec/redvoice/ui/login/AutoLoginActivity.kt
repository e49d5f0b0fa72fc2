/*
 * Opens the QR-login confirmation with the default source label and the temporary token from the
 * launching intent; pressing back sends the cancel operation before the usual back handling.
 */
package com.priletec.redvoice.ui.login

import android.os.Bundle

import com.priletec.rsbaselib.utils.EXTRA

/**
 * 自动登录：获取临时登录Token 并确认登录
 */
class AutoLoginActivity : AuthLoginBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSourceTvText(null)

        // 获取到临时登录Token
        setTempLoginTokenStr(intent.getStringExtra(EXTRA.DATA))
    }

    override fun onBackPressed() {
        onCancelLogin()
        super.onBackPressed()
    }

}
