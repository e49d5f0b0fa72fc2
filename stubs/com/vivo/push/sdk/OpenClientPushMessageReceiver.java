// Stand-in for vivo push: base receiver of push callbacks; deliverTransmission (or a broadcast with extra "message") hands it a pass-through message.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static void deliverTransmission(Context context, OpenClientPushMessageReceiver receiver, String message) {
        receiver.onTransmissionMessage(context, new UnvarnishedMessage(message));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        deliverTransmission(context, this, intent.getStringExtra("message"));
    }

    public void onReceiveRegId(Context context, String regId) { }

    /** The base handling has nothing to do here. */
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) { }
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) { }
}
