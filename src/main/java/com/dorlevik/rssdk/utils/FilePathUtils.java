/*
 * Resolves app-specific directories on external storage through Context.getExternalFilesDir and
 * getExternalCacheDir, creating each with mkdirs when it is missing before returning it.
 */
package com.dorlevik.rssdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件路径工具类，目录存在则使用，否则创建目录
 */
public class FilePathUtils {
    /**
     * The private constructor prevents instantiation, since every member is static.
     */
    private FilePathUtils() {
    }

    /**
     * 获取应用目录
     */
    public static File getAppDirectory(Context context) {
        // A null type yields the root of the app's external files directory rather than a
        // subfolder.
        return getAppDirectory(context, null);
    }

    /**
     * 获取应用目录下的子文件夹
     */
    public static File getAppDirectory(Context context, String type) {
        // type is used as a subfolder name under the app's external files directory, so both
        // Environment.DIRECTORY_* values and custom names work, and createFolder relies on that.
        return context.getExternalFilesDir(type);
    }

    /**
     * 下载内容存放目录
     */
    public static File getDownloadDir(Context context) {
        File file = getAppDirectory(context, Environment.DIRECTORY_DOWNLOADS);
        // exists is checked first so mkdirs runs only for a missing directory, and each getter
        // below repeats this pattern.
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * 图片内容存放目录
     */
    public static File getImageDir(Context context) {
        File file = getAppDirectory(context, Environment.DIRECTORY_PICTURES);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * 音乐内容存放目录
     */
    public static File getMusicDir(Context context) {
        File file = getAppDirectory(context, Environment.DIRECTORY_MUSIC);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * 影片内容存放目录
     */
    public static File getMovieDir(Context context) {
        File file = getAppDirectory(context, Environment.DIRECTORY_MOVIES);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * 缓存存放目录
     */
    public static File getCacheDir(Context context) {
        // Uses the external cache directory rather than a subfolder of the files directory.
        File file = context.getExternalCacheDir();
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * 在应用外部存储目录下获取指定名称的文件夹，不存在则创建
     */
    public static File createFolder(Context context, String name) {
        File file = getAppDirectory(context, name);
        if (!file.exists()) file.mkdirs();
        return file;
    }
}
