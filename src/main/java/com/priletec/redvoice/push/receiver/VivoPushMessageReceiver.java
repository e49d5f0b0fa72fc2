/*
 * Handles vivo push callbacks. The regId is only logged, not stored. Pass-through messages and
 * notification clicks go to the base receiver first and are then logged.
 */
package com.priletec.redvoice.push.receiver;

import android.content.Context;

import com.dorlevik.log.RsLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        RsLog.d("vivopush", " regId = " + regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
        // The base handler runs before logging, so its own handling still takes place.
        super.onTransmissionMessage(context, msg);
        RsLog.d("vivopush",  "收到透传通知："+msg.getMessage());
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        RsLog.d("vivopush",  "收到通知点击回调： "+msg.toString());
    }
}
