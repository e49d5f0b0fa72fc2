/*
 * Registers the app with one device push service chosen by the phone maker, and sends the
 * resulting device token to the backend together with the signed-in user id. initPush maps the
 * manufacturer string to a channel number and starts the matching SDK (Xiaomi, Huawei,
 * OPPO/OnePlus, vivo), or Alibaba Cloud push for any other maker. Each path's success callback
 * ends in savePushToken, which hands the token to submitToken. submitToken stores it in a lazily
 * created key-value store, then posts it to the lastLogin endpoint only when a user id exists.
 * uninitPush submits an empty token and undoes registration for the same channel, and submitToken,
 * initPush and uninitPush each repeat the same manufacturer switch, so a new maker must be added
 * to all three.
 */
package com.priletec.redvoice.push.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.priletec.redvoice.http.MHttpClient;
import com.priletec.redvoice.utils.AppConfigClient;
import com.priletec.redvoice.utils.NotifyUtils;
import com.priletec.rsbaselib.http.IHttpRespListener;
import com.priletec.rsbaselib.utils.PublicUtils;
import com.huawei.hms.aaid.HmsInstanceId;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.module.datastorage.RsDataStorage;
import com.tencent.android.tpush.XGPushConfig;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Holds only static members; the one piece of shared state is the storage instance below, which
 * every token read and write goes through.
 */
public class PushDataUtils {

    /**
     * Name of the storage file; cleanPushData wipes everything in it, the saved token included.
     */
    private static final String PUSH_FILE_NAME = "push_utils";

    public static final String PUSH_TYPE_LOGIN = "login";
    public static final String PUSH_TYPE_TXT = "text";

    private static RsDataStorage mRsDataStorage;
    /**
     * Creates the storage on first use and returns the same instance afterwards, so no setup call
     * is needed before the other methods.
     */
    private static RsDataStorage getPreferences() {
        if (mRsDataStorage == null) {
            mRsDataStorage = new RsDataStorage(PUSH_FILE_NAME);
        }
        return mRsDataStorage;
    }

    /**
     * After this the stored token is empty, so the next initPush on an unlisted maker will again
     * try to read the Alibaba deviceId directly.
     */
    public static void cleanPushData() {
        getPreferences().clearAll();
    }

    private static final String TOKEN_KEY = "token";

    // 保存推送TOKEN信息
    public static void savePushToken(Context context, String token) {
        // Null or empty tokens stop here and are neither stored nor submitted. uninitPush skips
        // this check by calling submitToken directly.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        submitToken(context, token);
    }

    // 获取推送TOKEN信息
    private static String getPushToken() {
        // Read only by the Alibaba branch of initPush, to decide whether the direct deviceId
        // fallback is needed.
        return getPreferences().decodeString(TOKEN_KEY);
    }

    // 向服务器提交本次获取的token信息
    static private void submitToken(Context context, String token) {
        // The token is saved before the login check, so it is kept even when no user is signed in.
        // Nothing in this class uploads it again later.
        getPreferences().encode(TOKEN_KEY, token);

        AppConfigClient appConfigClient = AppConfigClient.Companion.getAppConfigClient();
        String userId = appConfigClient.getUserId();
        // Without a user id the method returns here and sends no request.
        if (TextUtils.isEmpty(userId)) {
            RsLog.d("[用户未登录] 没有用户信息");
            return;
        }

        // 推送所处设备类型上传
        int deviceType = 4;
        int pushChannel = -1; // -1.其他  0.小米  1.华为  2.OPPO  3.一加  4.vivo
        // Matches only these exact lowercase strings; any other value leaves the channel at -1.
        switch (PublicUtils.getDeviceManufacturer()) {
            case "oneplus":
                pushChannel = 3;
                break;
            case "huawei":
                pushChannel = 1;
                break;
            case "xiaomi":
                pushChannel = 0;
                break;
            case "oppo":
                pushChannel = 2;
                break;
            case "vivo":
                pushChannel = 4;
                break;
            default:
                break;
        }
        // Turns the channel into the backend's device code. For example, "oneplus" gives channel 3
        // and device 5, the same code as OPPO, while an unlisted maker gives -1 and device 2.
        switch (pushChannel) {
            case 0:
                deviceType = 3;
                break;
            case 1:
                deviceType = 4;
                break;
            case 2:
                deviceType = 5;
                break;
            case 3:
                deviceType = 5;
                break;
            case 4:
                deviceType = 6;
                break;
            default:
                deviceType = 2;
                break;
        }
        // The request carries the token, the device code and the user id.
        HttpRequest.Builder builder = new HttpRequest.Builder("/fastdev/api/redTeams/lastLogin");
        builder.addParams("deviceToken", token);
        builder.addParams("device", String.valueOf(deviceType));
        builder.addParams("userId", userId);

        // Both callbacks only log. A failed upload is not retried and leaves the stored token in
        // place.
        MHttpClient.requestFastDev(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                RsLog.d("提交 deviceToken 成功. result = " + result);
            }

            @Override
            public void onError(RsHttpError rsHttpError) {
                RsLog.d("提交 deviceToken 失败. error = " + rsHttpError.getMsgStr());
            }
        });
    }

    // 初始化各种推送
    public static void initPush(Activity activity) {
        // The application context, not the activity, is what the SDK callbacks and the Huawei
        // worker thread below capture, and they may run after the activity is gone.
        Context context = activity.getApplicationContext();

        // Notification channels exist only from API 26. Two are created: the default one and a
        // "tuikit" channel for chat messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RsLog.d("push", "创建默认推送通道.");
            // 创建默认消息通道
            NotifyUtils.createDefaultNotificationChannel(context);
            NotifyUtils.createDefaultNotificationChannel(context, "tuikit", "聊天消息提醒");
        }

        int pushChannel = -1; // -1.其他  0.小米  1.华为  2.OPPO  3.一加  4.vivo
        switch (PublicUtils.getDeviceManufacturer()) {
            case "oneplus":
                pushChannel = 3;
                break;
            case "huawei":
                pushChannel = 1;
                break;
            case "xiaomi":
                pushChannel = 0;
                break;
            case "oppo":
                pushChannel = 2;
                break;
            case "vivo":
                pushChannel = 4;
                break;
            default:
                break;
        }
        switch (pushChannel) {
            case 0:

                RsLog.d("mipush", "小米推送.");

                // These placeholders survive only if the metadata lookup throws before assignment.
                // A missing key instead makes getString return null.
                String RS_MI_PUSH_ID = "YOUR_MI_PUSH_APP_ID";
                String RS_MI_PUSH_KEY = "YOUR_MI_PUSH_APP_KEY";
                // 1.获取application中配置的appid和appkey中的值
                try {
                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    RS_MI_PUSH_ID = info.metaData.getString("rs.mipush.appid");
                    RS_MI_PUSH_KEY = info.metaData.getString("rs.mipush.appkey");
                    // Drops the final character of each non-empty value before use. For example, a
                    // 10-character value from the manifest is passed on as its first 9 characters.
                    if (!TextUtils.isEmpty(RS_MI_PUSH_ID) && RS_MI_PUSH_ID.length() > 0) {
                        RS_MI_PUSH_ID = RS_MI_PUSH_ID.substring(0, RS_MI_PUSH_ID.length() - 1);
                    }
                    if (!TextUtils.isEmpty(RS_MI_PUSH_KEY) && RS_MI_PUSH_KEY.length() > 0) {
                        RS_MI_PUSH_KEY = RS_MI_PUSH_KEY.substring(0, RS_MI_PUSH_KEY.length() - 1);
                    }
                    RsLog.d("mipush", "RS_MI_PUSH_ID = " + RS_MI_PUSH_ID + ", RS_MI_PUSH_KEY = " + RS_MI_PUSH_KEY);
                } catch (Exception e) {
                    RsLog.e("mipush", "get mi push app id/key error", e);
                }

                // Registration happens only in the main process. The loop looks for the entry
                // whose pid is this process and whose name equals the application's main process
                // name, so any other process of the app registers nothing.
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
                String mainProcessName = context.getApplicationInfo().processName;
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        // 2. 主进程初始化SDK
                        RsLog.d("mipush", "MiPushClient.registerPush. mainProcessName = " + mainProcessName + ". info.pid = " + info.pid);
                        MiPushClient.registerPush(context, RS_MI_PUSH_ID, RS_MI_PUSH_KEY);
                        // 允许接收来自系统推送通道的消息
                        MiPushClient.enablePush(context);
                        break;
                    }
                }

                // 同样也开启小米推送
                RsLog.d("tx-IM", "[TPush][mipush] 开启IM聊天的小米推送.");
                // The same trimmed id and key go to the IM push config even when the loop above
                // found no main-process match.
                XGPushConfig.setMiPushAppId(context, RS_MI_PUSH_ID);
                XGPushConfig.setMiPushAppKey(context, RS_MI_PUSH_KEY);

                break; // 小米

            case 1:

                RsLog.d("hwpush", "华为推送.");

                String RS_HW_PUSH_ID = "YOUR_HW_PUSH_APP_ID";
                // 1.获取application中配置的appid的值
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // The Huawei app id is read as an integer; Bundle.getInt returns 0 for an
                    // absent key, which would give the id "0". A null metaData throws, is caught,
                    // and leaves the placeholder.
                    int appid = info.metaData.getInt("com.huawei.hms.client.appid");
                    RS_HW_PUSH_ID = String.valueOf(appid);
                    RsLog.d("hwpush",  "[RS_HW_PUSH_ID] = " + RS_HW_PUSH_ID);
                } catch (Exception e) {
                    RsLog.e("hwpush", "get hw push appId error", e);
                }

                // An effectively final copy is needed for capture by the anonymous thread.
                String finalHwAppid1 = RS_HW_PUSH_ID;

                // getToken blocks, so it runs on a new thread. savePushToken, including its
                // storage write and HTTP submit, therefore runs on that worker thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String token = HmsInstanceId.getInstance(context).getToken(finalHwAppid1, "HCM");
                            RsLog.d("hwpush", "getToken成功，token = " + token);
                            if(!TextUtils.isEmpty(token)) {
                                savePushToken(context, token);
                            }
                        } catch (Exception e) {
                            RsLog.e("hwpush", "get hw push token failed", e);
                        }
                    }
                }.start();

                break;

            // OPPO and OnePlus share one Heytap registration path.
            case 2:
            case 3: // OnePlus
                // OPPO推送
                RsLog.d("oppopush", "OPPO推送.");

                String RS_OPPO_PUSH_KEY = "YOUR_OPPO_PUSH_APP_KEY";
                String RS_OPPO_PUSH_SECRET = "YOUR_OPPO_PUSH_APP_SECRET";
                // 1.获取application中配置的appkey和appsecret的值
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    RS_OPPO_PUSH_KEY = info.metaData.getString("rs.oppopush.appkey");
                    RS_OPPO_PUSH_SECRET = info.metaData.getString("rs.oppopush.appsecret");
                    // The secret is never logged, only whether it is empty.
                    RsLog.d("oppopush", "RS_OPPO_PUSH_KEY = " + RS_OPPO_PUSH_KEY + ", RS_OPPO_PUSH_SECRET = " + (TextUtils.isEmpty(RS_OPPO_PUSH_SECRET) ? "" : "***"));
                } catch (Exception e) {
                    RsLog.e("oppopush", "获取 oppo push appkey/appsecret 异常", e);
                }

                // Final copies are captured by the callback and reused for the IM config below.
                String finalRS_OPPO_PUSH_KEY = RS_OPPO_PUSH_KEY;
                String finalRS_OPPO_PUSH_SECRET = RS_OPPO_PUSH_SECRET;
                // 注册接口
                HeytapPushManager.register(context, finalRS_OPPO_PUSH_KEY, finalRS_OPPO_PUSH_SECRET, new ICallBackResultService() {

                    @Override
                    public void onRegister(int i, String s) {
                        // The registerID from the callback is passed on as the token; an empty one
                        // is dropped by savePushToken.
                        RsLog.d("oppopush","responseCode = "+i+", registerID = " + s);
                        // App的服务端需要将registerID保存
                        savePushToken(context, s);
                    }

                    @Override
                    public void onUnRegister(int i) {
                        RsLog.d("oppopush","responseCode = "+i);
                    }

                    @Override
                    public void onSetPushTime(int i, String s) {
                        RsLog.d("oppopush","responseCode = "+i+", pushTime = " + s);
                    }

                    @Override
                    public void onGetPushStatus(int i, int status) {
                        RsLog.d("oppopush","responseCode = "+i+", status = " + status);
                    }

                    @Override
                    public void onGetNotificationStatus(int i, int status) {
                        RsLog.d("oppopush","responseCode = "+i+", status = " + status);
                    }
                });

                // The permission request is made right after register is called, whatever the
                // registration result turns out to be.
                HeytapPushManager.requestNotificationPermission();

                // 同样也开启OPPO推送
                RsLog.d("tx-IM", "[TPush][oppopush] 开启IM聊天的OPPO推送.");
                // The IM push config receives the same key and secret that were given to the
                // Heytap SDK.
                XGPushConfig.setOppoPushAppId(context, finalRS_OPPO_PUSH_KEY);
                XGPushConfig.setOppoPushAppKey(context, finalRS_OPPO_PUSH_SECRET);

                break; // OPPO

            case 4:

                RsLog.d("vivopush", "Vivo推送.");

                // State 0 means push was turned on. Only then is the regId read back from the
                // client and saved.
                PushClient.getInstance(context).turnOnPush(state -> {
                    if (state == 0) {
                        String regId = PushClient.getInstance(context).getRegId();
                        RsLog.d("vivopush", "启动推送成功. regId = " + regId);
                        // App的服务端需要将regID保存
                        savePushToken(context, regId);
                    } else {
                        RsLog.d("vivopush", "启动推送失败.");
                    }
                });

                break; // vivo

            default:

                // 注册阿里云推送
                RsLog.d("alipush", "阿里云推送.");
                // Registration is asynchronous; on success the deviceId is read and saved as the
                // token.
                PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        RsLog.d("alipush", "init cloudchannel success.");

                        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                        RsLog.d("alipush", "deviceId = " + deviceId);
                        savePushToken(context, deviceId);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        RsLog.d("alipush", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                    }
                });

                // Fallback for the case where no token has been stored yet: the deviceId may
                // already be available without waiting for the callback. The callback may submit
                // it again, and each save overwrites the last one.
                if (TextUtils.isEmpty(getPushToken())) {
                    // 尚未保存token时，尝试直接获取deviceId
                    String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        RsLog.d("alipush", "deviceId - 1 = " + deviceId);
                        savePushToken(context, deviceId);
                    }
                }
                break;
        }
    }

    // 注销各种推送
    public static void uninitPush(Context context) {
        // 注销登录后触发token提交
        submitToken(context, "");

        // 清空通知栏角标
        NotifyUtils.setNotificationBadgeNum(context, 0);

        // submitToken("") above stores an empty token and, while a user id still exists, posts an
        // empty deviceToken. The badge is then reset to 0 before the channel is chosen again.
        int pushChannel = -1; // -1.其他  0.小米  1.华为  2.OPPO  3.一加  4.vivo
        switch (PublicUtils.getDeviceManufacturer()) {
            case "oneplus":
                pushChannel = 3;
                break;
            case "huawei":
                pushChannel = 1;
                break;
            case "xiaomi":
                pushChannel = 0;
                break;
            case "oppo":
                pushChannel = 2;
                break;
            case "vivo":
                pushChannel = 4;
                break;
            default:
                break;
        }
        switch (pushChannel) {
            case 0:
                RsLog.d("mipush", "注销小米推送.");
                // Only disables Xiaomi push here; no token is deleted.
                MiPushClient.disablePush(context);
                break; // 小米

            case 1:

                RsLog.d("hwpush", "注销华为推送.");

                // Repeats the initPush lookup, so the token is deleted for the same app id it was
                // requested with.
                String RS_HW_PUSH_ID = "YOUR_HW_PUSH_APP_ID";
                // 1.获取application中配置的appid的值
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    int appid = info.metaData.getInt("com.huawei.hms.client.appid");
                    RS_HW_PUSH_ID = String.valueOf(appid);
                    RsLog.d("hwpush",  "[RS_HW_PUSH_ID] = " + RS_HW_PUSH_ID);
                } catch (Exception e) {
                    RsLog.e("hwpush", "get hw push appId error", e);
                }

                String finalRS_HW_PUSH_ID = RS_HW_PUSH_ID;
                // deleteToken blocks, so it runs on a new thread, and a failure is only logged.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            //删除当前应用某个Scope的全部token
                            HmsInstanceId.getInstance(context).deleteToken(finalRS_HW_PUSH_ID, "HCM");
                            RsLog.d("hwpush", "token deleted successfully");
                        } catch (Exception e) {
                            RsLog.e("hwpush", "delete hw push token failed", e);
                        }
                    }
                }.start();
                break;

            case 2:
            case 3: // OnePlus
                // OPPO推送
                RsLog.d("oppopush", "注销OPPO推送.");
                HeytapPushManager.unRegister();
                break; // OPPO

            case 4:

                RsLog.d("alipush", "注销Vivo推送.");

                // State 0 means push was turned off; either result is only logged.
                PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state == 0) {
                            RsLog.d("vivopush", "关闭推送成功.");
                        } else {
                            RsLog.d("vivopush", "关闭推送失败.");
                        }
                    }
                });

                break; // vivo

            default:

                RsLog.d("alipush", "注销阿里云推送.");
                PushServiceFactory.getCloudPushService().removeAlias(null, null);
                break;
        }
    }

}
