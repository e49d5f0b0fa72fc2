/*
 * Supports a window drawn above other apps. checkPermission reports whether overlays are allowed,
 * and tryJumpToPermissionPage sends the user to grant that. getFloatLayoutParam builds the
 * parameters for adding the view to WindowManager, which on Android 6.0 and later needs the
 * permission first.
 */
package com.priletec.redvoice.view.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.dorlevik.log.RsLog;

/**
 * <p> 悬浮窗权限及布局参数 <p/>
 */
public class FloatWindowParamManager {

    /**
     * 是否已获得悬浮窗权限
     */
    public static boolean checkPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so older releases get true without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 跳转到本应用的悬浮窗权限设置页，设置页不存在时跳转到应用详情页
     */
    public static void tryJumpToPermissionPage(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        // The context may be an application or service context, and such a context can start an
        // activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            RsLog.w("打开悬浮窗权限设置页失败.", e);
            // If the overlay screen cannot be opened, the same package Uri opens the app details
            // page instead; a failure there is not caught.
            Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detail);
        }
    }

    /**
     * 悬浮窗布局参数
     *
     * @param fullScreen 是否全屏
     * @param touchable  是否响应点击
     */
    public static WindowManager.LayoutParams getFloatLayoutParam(Context context, boolean fullScreen, boolean touchable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26, apps cannot use TYPE_PHONE for overlays, so the window type is picked by
        // release.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input, including back, to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!touchable) {
            // Touches then pass through the overlay to whatever lies beneath it.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (fullScreen) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        return params;
    }
}
