/*
 * Builds and posts system notifications for the signed-in user, and sends notification taps to the
 * message list. The three showNotify overloads chain downward. The first targets the home screen,
 * and the second takes its id from the clock. The last checks login state and inputs, builds the
 * notification with the default channel on Android O and up, sets the badge count, then posts it.
 * Channel creation is passed to the parent class's createNotificationChannel with default
 * importance.
 */
package com.priletec.redvoice.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.priletec.redvoice.R;
import com.priletec.redvoice.ui.HomeActivity;
import com.priletec.redvoice.ui.msg.MsgListActivity;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.dorlevik.log.RsLog;

/**
 * <p> 推送通知工具 <p/>
 */
public class NotifyUtils extends com.priletec.rsbaselib.utils.NotifyUtils {

    /**
     * 默认分类
     */
    public static final String DEFAULT_CHANNEL_ID = "Red Teams";
    public static final String DEFAULT_CHANNEL_NAME = "系统消息";
    public static final String CHANNEL_ID_CHAT = "tuikit";
    public static final String CHANNEL_NAME_CHAT = "聊天消息提醒";
    public static final String CHANNEL_ID_SOUND_RECORD = "语记录音";
    public static final String CHANNEL_NAME_SOUND_RECORD = "语记录音提醒";

    /**
     * NEW_TASK lets the activity start from a context that is not an Activity. CLEAR_TOP brings an
     * existing home instance forward instead of stacking a new one.
     */
    public static void showNotify(Context context, String title, String text, int badgeNum) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotify(context, intent, title, text, badgeNum);
    }

    public static void showNotify(Context context, Intent intent, String title, String text, int badgeNum) {
        // Casting the millisecond clock to int keeps only its low 32 bits, so calls at different
        // milliseconds get different ids and add new notifications. Two calls in the same
        // millisecond share an id, and the second replaces the first.
        showNotify(context, intent, (int) System.currentTimeMillis(), title, text, badgeNum);
    }

    /**
     * Returns without posting when no user id is stored, when title or text is empty, or when the
     * notification service is unavailable.
     */
    public static void showNotify(Context context, Intent intent, int id, String title, String text, int badgeNum) {
        // 未登陆 就不推送消息了
        if (TextUtils.isEmpty(AppConfigClient.Companion.getAppConfigClient().getOAUser().getUserId())) {
            RsLog.d("[用户未登录] 没有用户信息");
            return;
        }

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            RsLog.d("null = notificationManager");
            return;
        }
        // A time-based request code gives each PendingIntent its own slot, so FLAG_UPDATE_CURRENT
        // does not overwrite another notification's extras. FLAG_IMMUTABLE satisfies the
        // mutability flag Android 12 requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // DEFAULT_ALL turns on the default sound, vibration and lights. setNumber hands the badge
        // count to launchers that read it.
        Notification.Builder builder =
                new Notification.Builder(context)
                        .setContentTitle(title).setContentText(text)
                        .setWhen(System.currentTimeMillis()) // 消息创建时间
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setAutoCancel(true) // 打开程序后图标消失
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setNumber(badgeNum);
        // From Android O a notification is posted into a channel, so the default channel is
        // created before its id is attached to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationChannel(context);
            builder.setChannelId(DEFAULT_CHANNEL_ID);
        }

        Notification notification = builder.build();

        // 消息角标
        if (PublicUtils.getDeviceManufacturer().equals("xiaomi")) {
            // This path writes the count into the built notification, so it must come after
            // build(). The manufacturer comparison is case-sensitive, so only the exact string
            // "xiaomi" reaches it.
            setXiaomiBadgeNum(notification, badgeNum);
        } else {
            setNotificationBadgeNum(context, badgeNum);
        }

        notificationManager.notify(id, notification);
    }

    /**
     * 点击通知消息-打开app处理方法
     *
     * @param tag   - 调用方Tag
     * @param type  - 通知类型
     * @param param - 通知地址
     */
    public static void onNotificationMessageClicked(String tag, Context context, String type, String param) {
        RsLog.d(tag, "点击推送，打开APP.");
        // The "type" and "url" extras are added only when non-empty, so MsgListActivity must cope
        // with either being absent.
        Intent intent = new Intent(context, MsgListActivity.class);
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type);
        }
        if (!TextUtils.isEmpty(param)) {
            intent.putExtra("url", param);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 创建默认的通知干道。
     */
    public static void createDefaultNotificationChannel(Context context) {
        // Uses DEFAULT_CHANNEL_ID and DEFAULT_CHANNEL_NAME with default importance; showNotify
        // calls this on Android O and up.
        createNotificationChannel(context, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * 创建通知干道
     */
    public static void createDefaultNotificationChannel(Context context, String channelId, CharSequence channelName) {
        // Despite sharing the default method's name, this overload creates a channel with the
        // caller's own id and name.
        createNotificationChannel(context, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
