// Stand-in for Aliyun mobile push: base receiver of push callbacks; deliverMessage (or a broadcast with extras messageId/title/content) hands it a pass-through message.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static void deliverMessage(Context context, MessageReceiver receiver, String messageId, String title, String content) {
        receiver.onMessage(context, new CPushMessage(messageId, title, content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, whatever its action, reaches only onMessage here, with missing extras
        // left null; the Aliyun SDK instead routes intents to its notification and message
        // callbacks.
        deliverMessage(context, this, intent.getStringExtra("messageId"), intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);
    public abstract void onMessage(Context context, CPushMessage message);
    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
    public abstract void onNotificationRemoved(Context context, String messageId);
    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
