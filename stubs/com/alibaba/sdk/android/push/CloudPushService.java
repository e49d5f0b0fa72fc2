// Stand-in for Aliyun mobile push: registration always succeeds and the device id is made from the app's package name.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.UUID;

public class CloudPushService {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDeviceId;

    public void register(Context context, CommonCallback callback) {
        mDeviceId = UUID.nameUUIDFromBytes(("aliyun-push:" + context.getPackageName()).getBytes()).toString().replace("-", "");
        if (callback != null) mHandler.post(() -> callback.onSuccess("success"));
    }

    /** Null until register has run. */
    public String getDeviceId() { return mDeviceId; }

    /** Reports a message click; there is no push server to tell here. */
    public void clickMessage(CPushMessage message) { }

    public void removeAlias(String alias, CommonCallback callback) {
        if (callback != null) mHandler.post(() -> callback.onSuccess("success"));
    }
}
