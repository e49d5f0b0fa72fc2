package com.dorlevik.rssdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Screen, unit and file-URI helpers.
 */
public class PublicUtils {

    protected PublicUtils() {
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A URI other apps (e.g. the camera) can write to: a FileProvider URI with the authority
     * "&lt;package&gt;.fileProvider" from API 24, a file:// URI before.
     */
    public static Uri getUrifromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * [0] = screen width in px, [1] = screen height in px.
     */
    public static float[] getScreenInformation(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels};
    }
}
