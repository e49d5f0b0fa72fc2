/*
 * Tears down a signed-in session and keeps the login token in a lazily created key-value store
 * named "login". handleLogout runs its clean-up steps in a fixed sequence: IM logout, push account
 * removal, timing tasks, cookies, message data, push registration, push data, common storage and
 * app config. saveLoginToken and getDataLoginToken share one storage instance through
 * getPreference and read and write under the same key.
 */
package com.priletec.redvoice.ui.login.utils;

import android.content.Context;

import com.priletec.redvoice.module.cookie.WebCookieManager;
import com.priletec.redvoice.module.timingtask.TimingTaskManager;
import com.priletec.redvoice.push.utils.PushDataUtils;
import com.priletec.redvoice.ui.msg.utils.MsgUtils;
import com.priletec.redvoice.utils.AppConfigClient;
import com.priletec.rsbaselib.utils.AppContext;
import com.priletec.rsbaselib.utils.CommonDataStorageUtils;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.module.datastorage.RsDataStorage;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户登录操作
 */
public class LoginUtils {
    private static final String DATA_LOGIN_TOKEN = "login_token";

    private static RsDataStorage mRsDataStorage;

    /**
     * 登出
     */
    public static void handleLogout() {
        // The push calls below receive this application context, not an activity context.
        Context context = AppContext.getInstance().getApplicationContext();
        // 1、登出IM
        TUILogin.logout(null);
        RsLog.d("tx-IM", "[login] 执行 IM 账号登出");
        // 2、注销系统推送消息（TPNS）
        Set<Integer> accountTypeSet = new HashSet<>();
        // Custom and IMEI account bindings are both removed in one call.
        accountTypeSet.add(XGPushManager.AccountType.CUSTOM.getValue());
        accountTypeSet.add(XGPushManager.AccountType.IMEI.getValue());
        // The call is asynchronous: the clean-up steps below run without waiting, and either
        // outcome is only logged.
        XGPushManager.delAccounts(context, accountTypeSet, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                RsLog.d("tx-IM", "[login] IM 登出成功. data:" + data + ", flag:" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                RsLog.d("tx-IM", "[login] IM 登出失败. data:" + data + ", code:" + errCode + ", msg:" + msg);
            }
        });
        // 3、清除定时任务
        TimingTaskManager.Companion.getInstance().clearAll();
        WebCookieManager.getInstance().clearAll();
        // 4、清除消息模块数据
        MsgUtils.cleanAll();
        // 5、注销推送
        PushDataUtils.uninitPush(context);
        // 6、清除推送数据
        PushDataUtils.cleanPushData();
        // 7、清除通用存储数据
        CommonDataStorageUtils.cleanAllDatas();
        // 8、清除应用配置数据
        AppConfigClient.Companion.getAppConfigClient().clearAll();
    }

    /**
     * The storage is created on first use and kept in the static field afterwards; the
     * constructor's second argument is passed through unchanged.
     */
    private static RsDataStorage getPreference() {
        if (mRsDataStorage == null) {
            mRsDataStorage = new RsDataStorage("login", "lo20220216");
        }
        return mRsDataStorage;
    }

    /**
     * 存储当前登录令牌。
     */
    public static void saveLoginToken(String loginToken) {
        getPreference().encode(DATA_LOGIN_TOKEN, loginToken);
    }

    /**
     * 获取当前登录令牌。
     */
    public static String getDataLoginToken() {
        // Reads back whatever saveLoginToken last stored under the same key.
        return getPreference().decodeString(DATA_LOGIN_TOKEN);
    }
}
