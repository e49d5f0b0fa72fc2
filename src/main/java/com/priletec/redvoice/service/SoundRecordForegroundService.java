/*
 * Runs a foreground service that keeps an ongoing notification up and shows a floating window once
 * overlay permission is confirmed. onCreate builds the window, and each onStartCommand posts the
 * notification through startForeground and then queues a CHECK_PERMISSION message on a main-looper
 * Handler. That handler shows the window when FloatWindowParamManager.checkPermission passes;
 * otherwise it broadcasts ActionStr.REQ_FLOATWINDOW_PERMISSION to this app's own package.
 * onDestroy removes the window, leaves the foreground state and drops any queued check.
 */
package com.priletec.redvoice.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.priletec.redvoice.R;
import com.priletec.redvoice.ui.SoundRecordActivity;
import com.priletec.redvoice.utils.ActionStr;
import com.priletec.redvoice.utils.NotifyUtils;
import com.priletec.redvoice.utils.RomUtils;
import com.priletec.redvoice.view.floatwindow.FloatWindowParamManager;
import com.priletec.redvoice.view.floatwindow.SoundRecordFloatWindow;
import com.dorlevik.log.RsLog;

public class SoundRecordForegroundService extends Service {
    /**
     * Message code for the overlay-permission check; it is the only what value handleMessage acts
     * on.
     */
    public static final int CHECK_PERMISSION = 0x3001;//悬浮窗权限
    private SoundRecordFloatWindow mSoundRecordFloatWindow = null;

    @Override
    public void onCreate() {
        super.onCreate();
        RsLog.d("onCreate.");

        // Built once per service instance, so repeated onStartCommand calls all show this same
        // window.
        mSoundRecordFloatWindow = new SoundRecordFloatWindow(SoundRecordForegroundService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        RsLog.d("onBind.");
        // Returns null, so the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RsLog.d("onStartCommand.");

        showNotification();

        // On Vivo ROMs the check waits 1000 ms; elsewhere it runs on the next main-loop turn.
        if (RomUtils.isVivoRom()) {
            mHandler.sendEmptyMessageDelayed(CHECK_PERMISSION, 1000);
        } else {
            mHandler.sendEmptyMessage(CHECK_PERMISSION);
        }
        // START_STICKY lets the system recreate a killed service, which reruns onStartCommand and
        // so reposts the notification and the check; the intent is never read here.
        return START_STICKY;
    }

    /**
     * 显示前台服务通知
     */
    private void showNotification() {
        // Notification channels exist only from API 26, and this channel id must equal the one
        // passed to the Builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "语记录音";
            NotifyUtils.createDefaultNotificationChannel(getApplicationContext(), CHANNEL_ID,
                    "语记录音提醒");
        }

        Intent intent = new Intent(getApplicationContext(), SoundRecordActivity.class);
        // Tapping the notification opens SoundRecordActivity; with request code 0 and
        // FLAG_UPDATE_CURRENT the same PendingIntent is reused on each start.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, "语记录音");
        notificationCompat
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("红海语记正在录音.")
                .setContentIntent(contentIntent)
                .setSound(null)
                .setVibrate(null)
                .setOngoing(true)
                .build();

        // Id 666 names this notification; stopForeground(true) in onDestroy and onClearNotify
        // removes it again.
        startForeground(666, notificationCompat.build());
    }

    /***
     * 显示桌面悬浮窗口window
     */
    private void showFloatWindow() {
        mSoundRecordFloatWindow.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RsLog.d("onDestroy.");

        if (null != mSoundRecordFloatWindow) {
            mSoundRecordFloatWindow.remove();
            mSoundRecordFloatWindow = null;
        }

        stopForeground(true);
        // 移除尚未处理的权限检查消息，避免销毁后再显示悬浮窗
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Bound to the main looper, so the permission check and the window calls run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_PERMISSION) {
                if (FloatWindowParamManager.checkPermission(getApplicationContext())) {
                    RsLog.d("已获取悬浮窗权限.");
                    showFloatWindow();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(ActionStr.REQ_FLOATWINDOW_PERMISSION);
                    // setPackage limits delivery of the request broadcast to receivers inside this
                    // app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    RsLog.d("没有悬浮窗权限.");
                }
            }
        }
    };

    /**
     * Leaves the foreground state and removes the notification, but keeps the service and its
     * floating window alive.
     */
    private void onClearNotify() {
        RsLog.d("onClearNotify.");

        stopForeground(true);
    }
}
