/*
 * Process-wide singleton that holds a Context passed to init and a Handler bound to the main
 * Looper, so any thread can read that context or post work to the main thread. Call init before
 * getApplicationContext; until then it returns null.
 */
package com.priletec.rsbaselib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * @desc: 获取当前应用的applicationContext以及在主线程中执行一个任务
 */
public class AppContext {
    private Context mContext = null;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AppContext() {
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * run on main thread
     */
    public void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * run on main thread after milliSeconds
     */
    public void runOnMainThread(Runnable runnable, long milliSeconds) {
        mMainHandler.postDelayed(runnable, milliSeconds);
    }

    /**
     * singleton
     *
     * @return AppContext
     */
    public static AppContext getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, using the
     * JVM's class-initialization locking.
     */
    private static class Holder {
        public static AppContext instance = new AppContext();
    }
}
