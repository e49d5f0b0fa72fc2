// Stand-in for vivo push: turning push on succeeds and makes a regId from the package name.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {
    private static PushClient sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mRegId;

    private PushClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) sInstance = new PushClient(context);
        return sInstance;
    }

    /** Nothing to set up here. */
    public void initialize() { }

    public void turnOnPush(IPushActionListener listener) {
        mRegId = UUID.nameUUIDFromBytes(("vivo-push:" + mContext.getPackageName()).getBytes()).toString();
        if (listener != null) mHandler.post(() -> listener.onStateChanged(0));
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) mHandler.post(() -> listener.onStateChanged(0));
    }

    /** Null until push has been turned on. */
    public String getRegId() { return mRegId; }
}
