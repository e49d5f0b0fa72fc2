/*
 * Application subclass that prepares the local key-value storage in onCreate, before the app's
 * activities are created, and logs the storage root path the initializer returns.
 */
package com.dorlevik.rssdk.app;

import android.app.Application;

import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.module.datastorage.RsDataStorage;

/**
 * <p>Application类</p>
 */
public class RSApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        // MMKV初始化
        initRsDataStorage();
    }
    
    /**
     * 本地缓存工具的初始化内容
     *
     * @see RsDataStorage
     */
    protected void initRsDataStorage() {
        String initRoot = RsDataStorage.Companion.initialize(getApplicationContext());
        RsLog.d("mmkv root: " + initRoot);
    }
}
