// Stand-in for Tencent TPNS push: registration succeeds with a token made from the package name, given to the callback and to the app's XGPushBaseReceiver in the manifest; account binding, which lives on the TPNS server, just succeeds.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Registration always succeeds here, with a token derived from the package name alone instead of
 * one issued by the TPNS server. Each receiver in the manifest that extends XGPushBaseReceiver is
 * built fresh through its no-argument constructor and given onRegisterResult. upsertAccounts and
 * delAccounts ignore their arguments and report success.
 */
public class XGPushManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public enum AccountType {
        UNKNOWN(0), CUSTOM(1), IMEI(1000);

        private final int mValue;

        AccountType(int value) { mValue = value; }

        public int getValue() { return mValue; }
    }

    public static class AccountInfo {
        final int accountType;
        final String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = UUID.nameUUIDFromBytes(("tpns:" + context.getPackageName()).getBytes()).toString().replace("-", "");
        XGPushConfig.sToken = token;
        HANDLER.post(() -> {
            if (callback != null) callback.onSuccess(token, 0);
            try {
                ActivityInfo[] receivers = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                    Class<?> k = Class.forName(info.name);
                    if (XGPushBaseReceiver.class.isAssignableFrom(k)) {
                        ((XGPushBaseReceiver) k.getDeclaredConstructor().newInstance())
                                .onRegisterResult(context, 0, new XGPushRegisterResult(token));
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                Log.w("XGPushManager", "register result not delivered to receivers", e);
            }
        });
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        if (callback != null) HANDLER.post(() -> callback.onSuccess(XGPushConfig.sToken == null ? "" : XGPushConfig.sToken, 0));
    }

    public static void delAccounts(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        if (callback != null) HANDLER.post(() -> callback.onSuccess(XGPushConfig.sToken == null ? "" : XGPushConfig.sToken, 0));
    }
}
