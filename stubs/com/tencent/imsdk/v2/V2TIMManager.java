// Stand-in for Tencent IM SDK: SDK set-up and login state kept in memory; calls succeed and answer on the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH = new V2TIMOfflinePushManager();
    private static final V2TIMGroupManager GROUPS = new V2TIMGroupManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<V2TIMSDKListener> mListeners = new ArrayList<>();
    private boolean mInited;
    private String mLoginUser;

    public static V2TIMManager getInstance() { return INSTANCE; }
    public static V2TIMOfflinePushManager getOfflinePushManager() { return OFFLINE_PUSH; }
    public static V2TIMGroupManager getGroupManager() { return GROUPS; }

    void post(Runnable r) { mHandler.post(r); }

    /** Connects at once: the listener hears onConnecting then onConnectSuccess. */
    public boolean initSDK(Context context, int sdkAppID, Object config, V2TIMSDKListener listener) {
        mInited = true;
        if (listener != null) {
            addIMSDKListener(listener);
            post(() -> {
                listener.onConnecting();
                listener.onConnectSuccess();
            });
        }
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) { mListeners.remove(listener); }

    /** Any non-empty user sig is accepted; there is no IM server to check it. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!mInited) {
            post(() -> { if (callback != null) callback.onError(6013, "sdk not initialized"); });
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(() -> { if (callback != null) callback.onError(6017, "invalid userID or userSig"); });
        } else {
            mLoginUser = userID;
            post(() -> { if (callback != null) callback.onSuccess(); });
        }
    }

    public void logout(V2TIMCallback callback) {
        mLoginUser = null;
        post(() -> { if (callback != null) callback.onSuccess(); });
    }

    /** Null when nobody is logged in. */
    public String getLoginUser() { return mLoginUser; }
}
