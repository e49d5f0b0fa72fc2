/*
 * Interprets responses whose JSON carries a numeric code, on top of MHttpBaseListenerImpl. A code
 * equal to MHttpState.SUCCESS_CODE passes the whole body string to the listener. Anything else
 * becomes an RsHttpError with the server message and goes to requestFaile, which shows the message
 * to the user before handing the error to the base class.
 */
package com.priletec.redvoice.http

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.priletec.rsbaselib.http.MHttpErrorMsgDialog
import com.priletec.rsbaselib.http.MHttpState
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.RsNetworkResponse
import com.dorlevik.rssdk.utils.JsonUtils

class FastDevHttpListenerImpl(context: Context, listener: IHttpRespListener) : MHttpBaseListenerImpl(context, listener) {

    override fun handleSuccess(response: RsNetworkResponse) {
        /**
         * json：{"code":200,"data":{"access_token":"<ACCESS_TOKEN>",
         * "csrf_param":"<CSRF_PARAM>","csrf_token":null,
         * "scope":"...","token_type":"Bearer","user_id":"<USER_ID>","user_token":null},
         * "message":"操作成功","traceId":"<TRACE_ID>"}
         */
        val json = JsonUtils.toJson(response.dataStr)
        val codeInt = json.optInt("code")
        if (MHttpState.SUCCESS_CODE == codeInt) {
            mListener.onSuccess(response.dataStr)
        } else {
            val error = RsHttpError(json.optString("message"))
            /**error.status：0 表示失败 */
            error.status = "0"
            error.statusCode = response.statusCode
            this.requestFaile(error)
        }
    }

    /**
     * Shows the first non-empty of msgStr and status, else the error's toString. An error from
     * handleSuccess has status "0", so if its msgStr is empty the user sees "0".
     */
    override fun requestFaile(error: RsHttpError) {
        var msg = error.msgStr
        if (msg.isNullOrEmpty()) {
            msg = error.status
            if (msg.isNullOrEmpty()) {
                msg = error.toString()
            }
        }

        // An Activity context gets a dialog; any other context can only show a toast.
        if (mContext is Activity) {
            MHttpErrorMsgDialog(mContext,msg).show()
        }else{
            Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show()
        }
        super.requestFaile(error)
    }

}
