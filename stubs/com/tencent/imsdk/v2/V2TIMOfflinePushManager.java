// Stand-in for Tencent IM SDK: keeps the offline push config; it needs a logged-in user.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    V2TIMOfflinePushConfig config;

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.getLoginUser() == null) {
            im.post(() -> { if (callback != null) callback.onError(6014, "not logged in"); });
            return;
        }
        this.config = config;
        im.post(() -> { if (callback != null) callback.onSuccess(); });
    }
}
