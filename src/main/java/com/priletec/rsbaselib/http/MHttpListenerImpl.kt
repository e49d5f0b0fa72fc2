/*
 * Extends the base listener so each failure is also shown to the user before the listener gets the
 * error. The message appears as a dialog when the context is an Activity, otherwise as a short
 * toast.
 */
package com.priletec.rsbaselib.http

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.dorlevik.http.error.RsHttpError

open class MHttpListenerImpl(context: Context, listener: IHttpRespListener) : MHttpBaseListenerImpl(context, listener) {

    override fun requestFaile(error: RsHttpError) {
        // The text is taken from msgStr, then status, then the error's toString, using the first
        // one that is non-empty.
        var errorMsg: String? = error.msgStr
        if (errorMsg.isNullOrEmpty()) {
            errorMsg = error.status
            if (errorMsg.isNullOrEmpty()) {
                errorMsg = error.toString()
            }
        }
        if (mContext is Activity) {
            MHttpErrorMsgDialog(mContext, errorMsg).show()
        } else {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show()
        }
        super.requestFaile(error)
    }

}
