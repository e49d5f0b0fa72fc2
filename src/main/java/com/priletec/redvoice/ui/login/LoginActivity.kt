/*
 * Password login screen: it checks that the trimmed user name and password are not empty, then
 * hands off to the base class. The base class runs LoginController, which calls back into
 * getUserName4Login, getPassword4Login and loginFaile. On failure, cached login data is cleared
 * and a wrong-password code adds a hint popup under the eye icon. The server message is always
 * shown in a dialog.
 */
package com.priletec.redvoice.ui.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.MHttpErrorMsgDialog
import com.priletec.rsbaselib.http.MHttpState

class LoginActivity : BaseLoginActivity(), View.OnClickListener {

    // 用户名
    private lateinit var mUserNameAtxt: AutoCompleteTextView
    // 密码
    private lateinit var mPswEdt: EditText
    // 密码眼睛框
    private lateinit var mPwdEyeImg: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must come first because it builds the controller; the views are then
        // looked up from this layout.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        mPswEdt = findViewById(R.id.login_pass_edt)
        mUserNameAtxt = findViewById(R.id.login_exp_name_edt)
        mPwdEyeImg = findViewById(R.id.login_pass_eye_img)
        mPwdEyeImg.setOnClickListener(this)
        findViewById<Button>(R.id.login_login_btn).setOnClickListener(this)
    }

    //处理按钮的点击事件
    override fun onClick(v: View) {
        when {
            // Each tap flips between two states. Plain text is stored as the bare visible-password
            // variation without a class, so the equality test matches it on the next tap. The
            // cursor is moved back to the end because changing inputType moves it.
            v.id == R.id.login_pass_eye_img -> {
                //如果密码当前是明文显示
                if (mPswEdt.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    //隐藏密码
                    mPwdEyeImg.isSelected = false
                    mPswEdt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    //显示明文
                    mPwdEyeImg.isSelected = true
                    mPswEdt.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                //光标移到密码末尾
                mPswEdt.setSelection(mPswEdt.length())
            }
            v.id == R.id.login_login_btn -> {
                // 判断数据是否合法
                if (!validate()) {
                    return
                }
                //开始登录，进入登录流程
                startLogin()
            }
        }
    }

    override fun getUserName4Login(): String {
        // Trimmed, so a name made only of spaces counts as empty in validate and is sent without
        // surrounding spaces.
        return mUserNameAtxt.text.toString().trim()
    }

    override fun getPassword4Login(): String {
        return mPswEdt.text.toString().trim()
    }

    override fun loginFaile(statusCode: Int, result: String) {
        // 发生异常时，清空可能缓存有数据
        AppConfigClient.getAppConfigClient().clearAll()
        // 如果报-98 显示密码提示
        if (MHttpState.ERROR_PWD_CODE == statusCode) {
            // The popup is focusable and touchable outside, so a tap elsewhere dismisses it just
            // as a tap on the hint does; it appears below the eye icon.
            val pwdRemind: TextView = TextView(this)
            pwdRemind.setBackgroundResource(R.mipmap.login_pwd_error_remind_bg)
            pwdRemind.setTextColor(Color.WHITE)
            pwdRemind.setText(R.string.rs_login_show_pw_txt)
            val popupWindow = PopupWindow(pwdRemind, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            pwdRemind.setOnClickListener {
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(mPwdEyeImg)
        }
        // Shown for every failure code, after the popup when there is one.
        MHttpErrorMsgDialog(this, result).show()
    }

    /**
     * 数据验证
     */
    private fun validate(): Boolean {
        // The name is checked before the password, so only the first missing field gets a toast.
        if (TextUtils.isEmpty(getUserName4Login())) {
            showToast(R.string.rs_login_name_text)
            return false
        }
        if (TextUtils.isEmpty(getPassword4Login())) {
            showToast(R.string.rs_login_pw_text)
            return false
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            // 隐藏键盘
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any window token of this activity serves, so the user name field's token hides the
            // keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(mUserNameAtxt.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

}
