// Stand-in for OPPO/Heytap push: registration succeeds with a registerID made from the app key and package, given to the registered callback.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ICallBackResultService sCallback;

    /** Nothing to set up here. */
    public static void init(Context context, boolean debug) { }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        String registerId = UUID.nameUUIDFromBytes(("heytap:" + appKey + ":" + context.getPackageName()).getBytes()).toString();
        if (callback != null) HANDLER.post(() -> callback.onRegister(0, registerId));
    }

    /** The system permission prompt has no stand-in; notifications are allowed. */
    public static void requestNotificationPermission() { }

    public static void unRegister() {
        ICallBackResultService callback = sCallback;
        sCallback = null;
        if (callback != null) HANDLER.post(() -> callback.onUnRegister(0));
    }
}
