/*
 * Provides a screen for changing the signed-in user's password, with old, new and confirm fields
 * that each have an eye icon to show or hide the text. Tapping the title bar's right text runs
 * check() first, and only if it passes does updatePw() run. updatePw() AES-encrypts both passwords
 * with the key from KeyUtils, Base64-encodes them and posts them as JSON. On success the user sees
 * a toast and is logged out, and the app returns to the login screen.
 */
package com.priletec.redvoice.ui.me

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.login.LoginActivity
import com.priletec.redvoice.ui.login.utils.LoginUtils
import com.priletec.redvoice.utils.KeyUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.ActivityHelper
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.AESUtils
import com.dorlevik.rssdk.utils.Base64
import com.dorlevik.rssdk.utils.JsonUtils

import java.util.regex.Pattern

import org.json.JSONObject

class MePasswordEditActivity : EHRTitleBarBaseActivity(), View.OnClickListener {

    /**
     * View fields are set only in onCreate, and the later !! dereferences in onClick, updatePw and
     * check rely on that having happened.
     */
    private var mOldPwdEdt: EditText? = null
    private var mOldPwdEyeImg: ImageView? = null

    private var mNewPswEdt: EditText? = null
    private var mNewPwdEyeImg: ImageView? = null

    private var mConfirmPswEdt: EditText? = null
    private var mConfirmPwdEyeImg: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.me_password_edit_activity)

        //标题栏
        setTitlebarRightText("提交")
        // The title bar's right text is the only place that starts a password update.
        setTitlebarRightOnClickListener(View.OnClickListener { updatePw() })

        // Clicks on the three edit texts also reach onClick, but no branch there matches their
        // ids, so those clicks do nothing.
        mOldPwdEdt = findViewById<EditText>(R.id.me_password_edit_old_psd_edt).also {
            it.setOnClickListener(this)
        }
        mOldPwdEyeImg = findViewById<ImageView>(R.id.me_password_edit_old_psd_eye_img).also {
            it.setOnClickListener(this)
        }

        mNewPswEdt = findViewById<EditText>(R.id.me_password_edit_new_psd_edt).also {
            it.setOnClickListener(this)
        }
        mNewPwdEyeImg = findViewById<ImageView>(R.id.me_password_edit_new_psd_eye_img).also {
            it.setOnClickListener(this)
        }

        mConfirmPswEdt = findViewById<EditText>(R.id.me_password_edit_new_psd_confirm_edt).also {
            it.setOnClickListener(this)
        }
        mConfirmPwdEyeImg = findViewById<ImageView>(R.id.me_password_edit_new_psd_eye_confirm_img).also {
            it.setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        if (R.id.me_password_edit_old_psd_eye_img == v.id) {
            // 0x91 (visible text) switches back to 0x81 (password). Any other value, including
            // whatever the layout starts with, becomes 0x91 and marks the eye as selected.
            if (mOldPwdEdt!!.inputType == 0x00000091) {
                mOldPwdEyeImg!!.isSelected = false
                mOldPwdEdt!!.inputType = 0x00000081
            } else {
                mOldPwdEyeImg!!.isSelected = true
                mOldPwdEdt!!.inputType = 0x00000091
            }
            // Puts the cursor back at the end of the text after the input type is swapped.
            mOldPwdEdt!!.setSelection(mOldPwdEdt!!.length())
        } else if (R.id.me_password_edit_new_psd_eye_img == v.id) {
            // Same show/hide toggle as the old-password branch, for the new-password field and its
            // eye icon.
            if (mNewPswEdt!!.inputType == 0x00000091) {
                mNewPwdEyeImg!!.isSelected = false
                mNewPswEdt!!.inputType = 0x00000081
            } else {
                mNewPwdEyeImg!!.isSelected = true
                mNewPswEdt!!.inputType = 0x00000091
            }
            mNewPswEdt!!.setSelection(mNewPswEdt!!.length())
        } else if (R.id.me_password_edit_new_psd_eye_confirm_img == v.id) {
            if (mConfirmPswEdt!!.inputType == 0x00000091) {
                mConfirmPwdEyeImg!!.isSelected = false
                mConfirmPswEdt!!.inputType = 0x00000081
            } else {
                mConfirmPwdEyeImg!!.isSelected = true
                mConfirmPswEdt!!.inputType = 0x00000091
            }
            mConfirmPswEdt!!.setSelection(mConfirmPswEdt!!.length())
        }
    }

    private fun updatePw(){
        if (!check()) {
            return
        }

        // Values are trimmed here just as in check(), so the validated text and the encrypted text
        // match and surrounding spaces are never sent.
        val oldPwd = mOldPwdEdt!!.getText().toString().trim()
        val newPwd = mNewPswEdt!!.getText().toString().trim()
        var old_password = ""
        var new_password = ""
        try {
            // Both passwords are encrypted with the same key in a single try block, so if either
            // one fails, neither is sent.
            val key = KeyUtils.getPasswordKeys()
            old_password = Base64.encode(AESUtils.encrypt(oldPwd, key))
            new_password = Base64.encode(AESUtils.encrypt(newPwd, key))
        } catch (ex: Exception) {
            // On any encryption failure the error is only logged and the method returns, so no
            // request is made and the user sees no message.
            RsLog.d("encry pw is error", ex)
            return
        }

        val jsonObj = JSONObject()
        val url = "/DorlevikPlatform/MobileInterface/ios.mb?method=modifiedPassword"
        val builder = HttpRequest.Builder(url)
        // The request body is a JSON object with two string fields, old_password and new_password,
        // and each holds Base64 ciphertext.
        JsonUtils.optPut(jsonObj, "old_password", old_password)
        JsonUtils.optPut(jsonObj, "new_password", new_password)
        builder.setJsonParams(jsonObj.toString())

        MHttpClient.request(this, builder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                showToast(R.string.me_password_edit_success)
                // A successful response ends the current session, so the user has to sign in again
                // with the new password.
                logout()
            }

            override fun onError(error: RsHttpError) {
                dissLoadingDialog()
            }
        })
    }

    /**
     * Clears the login state, then starts LoginActivity, then asks ActivityHelper to close every
     * tracked activity.
     */
    private fun logout() {
        LoginUtils.handleLogout()
        startActivity(Intent(this, LoginActivity::class.java))
        ActivityHelper.getActivityHelper().closeAllActivity()
    }

    /** 必要次判断  */
    private fun check(): Boolean {
        val oldPwd = mOldPwdEdt!!.getText().toString().trim()
        val newPwd = mNewPswEdt!!.getText().toString().trim()
        val newPwdConfirm = mConfirmPswEdt!!.getText().toString().trim()

        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwdConfirm)) {
            showNotifyDialog(getString(R.string.me_password_edit_full), true, null)
            return false
        }
        if (newPwd != newPwdConfirm) {
            showNotifyDialog(getString(R.string.me_password_edit_confirm), true, null)
            return false
        }
        if (newPwd.length < 8 || !findNumAndCharacter(newPwd)) {
            showNotifyDialog(getString(R.string.me_password_edit_level_mid, 8), true, null)
            return false
        }
        if (newPwd == oldPwd) {
            showNotifyDialog(getString(R.string.me_password_edit_same), true, null)
            return false
        }
        return true
    }

    //数字、字母
    private fun findNumAndCharacter(password: String): Boolean {
        // Returns true only when the password has at least one ASCII digit and one ASCII letter,
        // in any position. reset() sends the second search back to the start of the string, so
        // "a1" and "1a" both pass, while "12345678" returns false.
        val patt1 = Pattern.compile("[0-9]+")
        val patt2 = Pattern.compile("[a-zA-Z]+")
        val matcher1 = patt1.matcher(password)
        if (!matcher1.find()) {
            return false
        }
        matcher1.reset().usePattern(patt2)
        return matcher1.find()
    }
}
