// Stand-in for Tencent TPNS push: base receiver of push callbacks; deliverTextMessage (or a broadcast with extras title/content) hands it a pass-through message.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast that reaches onReceive becomes an onTextMessage call with the title and content
 * extras, whatever its action; real TPNS instead picks the callback from the intent's action.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static void deliverTextMessage(Context context, XGPushBaseReceiver receiver, String title, String content) {
        receiver.onTextMessage(context, new XGPushTextMessage(title, content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        deliverTextMessage(context, this, intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onSetAccountResult(Context context, int errorCode, String account);
    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);
    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
