// Stand-in for Xiaomi MiPush: base receiver of push callbacks; deliverNotificationClicked (or a broadcast whose string extras become the message extras) hands it a tapped notification.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static void deliverNotificationClicked(Context context, PushMessageReceiver receiver, String title, String description, Map<String, String> extra) {
        if (MiPushClient.sEnabled) receiver.onNotificationMessageClicked(context, new MiPushMessage(title, description, extra));
    }

    /**
     * Every broadcast is handled as a notification click in this stub, whereas MiPush's own
     * receiver passes each intent to the callback for its kind of message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extra = new HashMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) extra.put(key, String.valueOf(intent.getExtras().get(key)));
        }
        deliverNotificationClicked(context, this, extra.get("title"), extra.get("description"), extra);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }
    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }
    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }
}
