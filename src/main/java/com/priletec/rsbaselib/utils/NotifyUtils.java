/*
 * Sets up notification channels and the unread count shown on the launcher icon, and skips channel
 * creation below Android 8.0. The badge count travels one of two ways. It can be written by
 * reflection into a Notification before that notification is posted. Otherwise it is pushed to the
 * launcher through a content provider call or a broadcast, chosen by the lower-case manufacturer
 * string from PublicUtils. Failures inside the badge calls are caught and logged at debug level.
 */
package com.priletec.rsbaselib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dorlevik.log.RsLog;

/**
 * @desc: 通知渠道与桌面角标
 */
public class NotifyUtils {

    /**
     * 创建通知渠道（Android O 及以上）；已存在的同 id 渠道只会更新名称
     */
    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The service lookup may return null, in which case no channel is created.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }
    }

    /**
     * 小米：角标数随通知一起下发，写入 Notification 的 extraNotification.messageCount
     */
    public static void setXiaomiBadgeNum(Notification notification, int num) {
        try {
            // getDeclaredField searches only the notification's runtime class. A missing field or
            // method, or an access failure, lands in the catch and leaves the notification
            // unchanged.
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, num);
        } catch (Exception e) {
            RsLog.d("setXiaomiBadgeNum failed.", e);
        }
    }

    /**
     * 设置桌面角标（华为/荣耀、OPPO/一加、vivo，其余走通用广播）；0 表示清空
     */
    public static void setNotificationBadgeNum(Context context, int num) {
        String pkg = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // When the app has no launcher activity, the class name falls back to empty text before it
        // is put into the extras.
        ComponentName component = launch == null ? null : launch.getComponent();
        String launcherClass = component == null ? "" : component.getClassName();
        try {
            // The labels are lower case because getDeviceManufacturer lower-cases with
            // Locale.ROOT, so an upper-case manufacturer value still matches.
            switch (PublicUtils.getDeviceManufacturer()) {
                case "huawei":
                case "honor": {
                    Bundle extra = new Bundle();
                    extra.putString("package", pkg);
                    extra.putString("class", launcherClass);
                    extra.putInt("badgenumber", num);
                    // ContentResolver.call throws when the provider authority is absent, and the
                    // catch below logs that.
                    context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                            "change_badge", null, extra);
                    break;
                }
                case "oppo":
                case "oneplus": {
                    Bundle extra = new Bundle();
                    extra.putInt("app_badge_count", num);
                    // This provider receives only the count, with no package or class name.
                    context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                            "setAppBadgeCount", null, extra);
                    break;
                }
                case "vivo": {
                    Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                    intent.putExtra("packageName", pkg);
                    intent.putExtra("className", launcherClass);
                    intent.putExtra("notificationNum", num);
                    // sendBroadcast does not fail when no receiver listens, so in this branch and
                    // the default one an unsupported launcher leaves no log entry.
                    context.sendBroadcast(intent);
                    break;
                }
                default: {
                    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                    intent.putExtra("badge_count", num);
                    intent.putExtra("badge_count_package_name", pkg);
                    intent.putExtra("badge_count_class_name", launcherClass);
                    context.sendBroadcast(intent);
                    break;
                }
            }
        } catch (Exception e) {
            // 桌面不支持角标时仅记录
            RsLog.d("setNotificationBadgeNum failed.", e);
        }
    }
}
