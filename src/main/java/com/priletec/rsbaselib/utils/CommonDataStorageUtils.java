/*
 * Caches strings in one RsDataStorage file and stamps each entry with its save time, so reads can
 * treat entries older than three days as absent. saveData writes the value under key and the epoch
 * seconds under key + "_date". getCacheDataByKey reads both back, and removeValueForKey drops
 * both.
 */
package com.priletec.rsbaselib.utils;

import android.text.TextUtils;

import com.dorlevik.rssdk.module.datastorage.RsDataStorage;

/**
 * 常用数据存储管理工具
 */
public class CommonDataStorageUtils {
    private static final String FILE_NAME = "rs_common_data_storage"; //常用对象存储本地文件文件名
    private static final String KEY_COMMON_DATA_DATE = "_date"; //将数据存储到本地后再存储一个时间，用于判断数据过期。
    private static RsDataStorage mRsDataStorage = null;

    /**
     * Creates the single storage object lazily on first use; every public method reaches storage
     * through here.
     */
    private static RsDataStorage getPreference() {
        if (null == mRsDataStorage) {
            mRsDataStorage = new RsDataStorage(FILE_NAME);
        }
        return mRsDataStorage;
    }

    /**
     * 获取保存的数据内容
     *
     * @param key 数据映射key
     * @return String
     */
    public static String getCacheDataByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String cacheStr = getPreference().decodeString(key, "");
        if (!TextUtils.isEmpty(cacheStr)) {
            // Math.abs means a stamp more than three days in the future also counts as expired. An
            // expired entry reads as "" but stays stored. Example: saved at 1000 s and read at
            // 260201 s gives 259201 > 259200, so "" is returned.
            long saveStamp = getPreference().decodeLong(key + KEY_COMMON_DATA_DATE);
            long currentStamp = System.currentTimeMillis() / 1000;
            long dis = Math.abs(currentStamp - saveStamp);
            long Day = 60 * 60 * 24;
            if (dis > Day * 3) {//三天时间
                return "";
            }
        }
        return cacheStr;
    }

    /**
     * 保存数据
     *
     * @param key  数据映射key
     * @param data 要存储的数据
     */
    public static void saveData(String key, String data) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return;
        }

        getPreference().encode(key, data);
        getPreference().encode(key + KEY_COMMON_DATA_DATE, System.currentTimeMillis() / 1000);
    }

    /**
     * 移除数据对象
     *
     * @param key 数据映射key
     */
    public static void removeValueForKey(String key) {
        getPreference().removeValueForKey(key);
        getPreference().removeValueForKey(key + KEY_COMMON_DATA_DATE);
    }

    /**
     * 移除该文件的所有数据
     */
    public static void cleanAllDatas() {
        getPreference().clearAll();
    }
}
