// Stand-in for Tencent TUICore: IM login kept in memory through V2TIMManager; calls succeed and answer on the main looper.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;

public class TUILogin {
    private static Context sAppContext;
    private static String sUserSig;

    /** config is the IM SDK config; none is needed here. */
    public static void init(Context context, int sdkAppId, Object config, V2TIMSDKListener listener) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        V2TIMManager.getInstance().initSDK(sAppContext, sdkAppId, config, listener);
    }

    public static Context getAppContext() { return sAppContext; }
    public static boolean isUserLogined() { return V2TIMManager.getInstance().getLoginUser() != null; }

    /** The sig of the last successful login, or null. */
    public static String getUserSig() { return sUserSig; }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                sUserSig = userSig;
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public static void logout(V2TIMCallback callback) {
        sUserSig = null;
        V2TIMManager.getInstance().logout(callback);
    }
}
