/*
 * Handles Tencent TPNS push callbacks. A successful registration with a non-empty token passes
 * that token to the IMPushTokenMgr singleton for offline push setup. Unregister results and
 * notification click or delete actions are only logged. The showed, tag, account, attribute, query
 * and text-message callbacks do nothing.
 */
package com.priletec.redvoice.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.priletec.redvoice.push.utils.IMPushTokenMgr;
import com.dorlevik.log.RsLog;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class TPNSMessageReceiver extends XGPushBaseReceiver {
    /**
     * Log tag shared by every log call in this receiver.
     */
    public final static String LogTag = "tpnspush-receiver";

    // 通知被展示回调
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    // 注册结果回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        // A null context or result returns without logging either success or failure.
        if (context == null || registerResult == null) {
            return;
        }
        if (errorCode == 0) {
            String token = registerResult.getToken();
            // A success code with an empty token is dropped silently, so no push config is set.
            if (!TextUtils.isEmpty(token)) {
                RsLog.d(LogTag, "注册成功1. token："+token);
                // The manager is reached through its Kotlin companion object, and the token goes
                // only there; this receiver keeps no copy.
                IMPushTokenMgr.Companion.getInstance().setIMOfflinePushConfig(token);
            }
        } else {
            RsLog.d(LogTag, registerResult + "注册失败，错误码：" + errorCode);
        }
    }

    // 反注册结果回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Only the context is checked, since no result object is passed here.
        if (context == null) {
            return;
        }
        if (errorCode == 0) {
            RsLog.d(LogTag, "反注册成功");
        } else {
            RsLog.d(LogTag, "反注册失败" + errorCode);
        }
    }

    // 设置tag结果回调
    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    // 删除tag结果回调
    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    // 设置账号回调
    @Override
    public void onSetAccountResult(Context context, int i, String s) {

    }

    // 删除账号回调
    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {

    }

    // 标签与账号批量查询回调
    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {

    }

    // 设置属性回调
    @Override
    public void onSetAttributeResult(Context context, int i, String s) {

    }

    // 删除属性回调
    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {

    }

    // 通知被打开响应
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult) {
        if (context == null || clickedResult == null) {
            return;
        }
        // Action types other than clicked and delete fall through without a log.
        if (clickedResult.getActionType() == NotificationAction.clicked.getType()) {
            RsLog.d(LogTag, "通知被打开 :" + clickedResult);
        } else if (clickedResult.getActionType() == NotificationAction.delete.getType()) {
            RsLog.d(LogTag, "通知被清除 :" + clickedResult);
        }
    }

    /**
     * Pass-through text messages arrive here and are discarded.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

    }
}
