// Stand-in for Xiaomi MiPush: registration succeeds with a regId made from the app id and package, handed to the app's PushMessageReceiver declared in the manifest.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static boolean sEnabled = true;

    /**
     * appKey is ignored and no server is contacted here, whereas MiPush sends the app id and key
     * to Xiaomi's push service, and that service issues the regId.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes(("mipush:" + appId + ":" + context.getPackageName()).getBytes()).toString();
        MiPushCommandMessage result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ActivityInfo[] receivers = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                    Class<?> k = Class.forName(info.name);
                    if (PushMessageReceiver.class.isAssignableFrom(k)) {
                        ((PushMessageReceiver) k.getDeclaredConstructor().newInstance()).onReceiveRegisterResult(context, result);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                Log.w("MiPushClient", "register result not delivered", e);
            }
        });
    }

    /** While disabled, delivered messages are dropped. */
    public static void enablePush(Context context) { sEnabled = true; }
    public static void disablePush(Context context) { sEnabled = false; }
}
