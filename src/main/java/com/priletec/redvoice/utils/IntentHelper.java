/*
 * Hands the system camera a content Uri that the SDK helper builds from the caller's file, and
 * grants read and write access so the camera app can store the photo there. The caller keeps the
 * file and reads it once the result arrives.
 */
package com.priletec.redvoice.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorlevik.rssdk.utils.PublicUtils;

import java.io.File;

/**
 * <p> 常用Intent跳转 <p/>
 */
public class IntentHelper {

    /**
     * 调起系统相机拍照，照片写入 file，结果在 onActivityResult(requestCode) 中返回
     */
    public static void launchSysCamera(Activity activity, File file, int requestCode) {
        Uri uri = PublicUtils.getUrifromFile(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
