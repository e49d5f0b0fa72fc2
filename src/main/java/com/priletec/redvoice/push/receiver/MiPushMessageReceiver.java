/*
 * Handles Xiaomi push callbacks. Pass-through and arrival events are only logged. A notification
 * tap opens HomeActivity, unless the "intent_uri" extra parses to an intent aimed at this app,
 * which is opened instead. A successful register command stores the returned regId through
 * PushDataUtils.
 */
package com.priletec.redvoice.push.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priletec.redvoice.push.utils.PushDataUtils;
import com.priletec.redvoice.ui.HomeActivity;
import com.dorlevik.log.RsLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage (Context context, MiPushMessage message) {
        RsLog.d("mipush", "onReceivePassThroughMessage message = "+ message.toString());
    }

    @Override
    public void onNotificationMessageClicked (Context context, MiPushMessage message) {
        RsLog.d("mipush", "onNotificationMessageClicked is called. " + message.toString());
        // HomeActivity is the fallback in these cases: no extras, no intent_uri, a URI that fails
        // to parse, or a component in another package.
        Intent intent = new Intent(context, HomeActivity.class);

        Map<String, String> map = message.getExtra();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                RsLog.d("mipush", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
            String intent_uri = map.get("intent_uri");
            if (!TextUtils.isEmpty(intent_uri)) {
                try {
                    Intent parsed = Intent.parseUri(intent_uri, Intent.URI_INTENT_SCHEME);
                    // Clearing the selector and pinning the package keep the parsed intent
                    // resolving only within this app.
                    parsed.setSelector(null);
                    parsed.setPackage(context.getPackageName());
                    ComponentName component = parsed.getComponent();
                    // A parsed intent with no component, or with a component in this app's
                    // package, replaces the fallback; an explicit component from another package
                    // is rejected.
                    if (component == null || context.getPackageName().equals(component.getPackageName())) {
                        intent = parsed;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        // setFlags replaces any flags the URI carried. NEW_TASK is needed because startActivity is
        // called from a receiver context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived (Context context, MiPushMessage message) {
        RsLog.d("mipush", "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult (Context context, MiPushCommandMessage message) {
        RsLog.d("mipush", "onReceiveRegisterResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only the first command argument is used; it is null when the list is null or empty.
        String cmdArg = ((arguments != null && arguments.size() > 0)? arguments.get(0) : null);
        RsLog.d("mipush", "cmd: " + command + " | arg: " + cmdArg + " | result: " + message.getResultCode() + " | reason: " + message.getReason());

        if ("register".equals(command)) {
            // Result code 0 marks success. Failures and other commands are only logged above and
            // never stored.
            if (message.getResultCode() == 0L) {
                RsLog.d("mipush", "regId: " + cmdArg);
                PushDataUtils.savePushToken(context, cmdArg);
            }
        }
    }
}
