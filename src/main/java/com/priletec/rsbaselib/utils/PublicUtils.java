/*
 * Static helpers for UI code that hold no state of their own: screen measurements, the soft
 * keyboard, external apps and system settings screens, app version, network state and type, the
 * local IPv4 address, location switches, distance between coordinates and UTF-8 byte-limited
 * truncation. Every screen launch goes through the private startActivity, so the handling of
 * context type and launch failure lives in one place. Several lookups return a neutral value such
 * as empty text, 0, -1, false or null instead of throwing.
 */
package com.priletec.rsbaselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlevik.log.RsLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

/**
 * @desc: 公共工具类（键盘、版本、网络、定位、系统设置页）；屏幕尺寸等继承自 SDK 的 PublicUtils
 */
public class PublicUtils extends com.dorlevik.rssdk.utils.PublicUtils {

    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28. Negative values are truncated toward zero instead, so -10 dp
     * gives -27.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 状态栏高度 px，系统未定义时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Any view attached to the window supplies the token; flag 0 hides the keyboard
            // however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // showSoftInput acts only for the view that holds input focus, so focus is requested
            // first. SHOW_IMPLICIT marks the request as not directly asked for by the user.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 用外部应用打开链接（http(s) 以及 wemeet:// 等自定义协议）
     */
    public static void openURL(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uri.parse does not validate, so a malformed link still reaches startActivity and is only
        // logged when no app resolves it.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 打开拨号界面，号码已填入
     */
    public static void callPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL fills in the number without placing the call, so no call permission is
        // needed.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 打开本应用的系统设置页，以便手动授权
     */
    public static void goToPermissionSettings(Context context) {
        // Uri.fromParts builds the package-scheme Uri that the details screen uses to pick the
        // app.
        startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static void goToGpsSettings(Context context) {
        startActivity(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void goToNetSettings(Context context) {
        startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * A context that is not an Activity (e.g. the application context) needs FLAG_ACTIVITY_NEW_TASK.
     * When no app handles the intent, this is only logged.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            RsLog.d("startActivity failed: " + intent, e);
        }
    }

    /**
     * 设备厂商，小写，如 xiaomi、huawei、oppo、oneplus、vivo
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic package data only; any failure is logged and turned into null
            // for the two version getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            RsLog.d("getPackageInfo failed.", e);
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 WIFI，1 2G，2 3G，3 4G 及以上，-1 无网络
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // This checks isConnected, not mere presence, so a network that is still connecting counts
        // as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Any other connected type, such as ethernet, returns -1 just like having no network.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        // The subtype names the mobile radio technology. Every unlisted value, including LTE, NR
        // and UNKNOWN, falls to the default and counts as 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            default:
                return 3;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 本机的第一个非回环 IPv4 地址，没有时为 null
     */
    public static String getHostIp() {
        try {
            // Interfaces are walked in the order the system reports them and the first match wins,
            // so with several active networks the result depends on that order. IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            RsLog.d("getHostIp failed.", e);
        }
        return null;
    }

    /**
     * 定位服务是否开启（GPS 或网络定位任一开启即可）
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough here, whereas isGpsEnable below requires GPS itself.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 两个经纬度之间的球面距离（米），haversine 公式
     */
    public static double getDisFromGps(double lng1, double lat1, double lng2, double lat2) {
        // a and b are the latitude and longitude differences in radians, and s is the central
        // angle; longitude comes first in the parameters. Multiplying s by 6378137, the WGS-84
        // equatorial radius, gives metres. Two points one degree of latitude apart give s ≈
        // 0.0174533, about 111319 m.
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    /**
     * 按 UTF-8 字节数截取字符串，不截断字符；未超长时原样返回
     */
    public static String subStrUtf8(String str, int maxBytes) {
        // A null string comes back as null, and the full encoding is computed once only to decide
        // whether any trimming is needed.
        if (str == null || str.getBytes(StandardCharsets.UTF_8).length <= maxBytes) {
            return str;
        }
        int bytes = 0;
        int end = 0;
        while (end < str.length()) {
            int cp = str.codePointAt(end);
            // This is the UTF-8 width of the code point. With maxBytes 5 on "a中😀", a takes 1 byte
            // and 中 brings the total to 4. The emoji would need 4 more, so the loop stops and "a中"
            // is returned.
            int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            // charCount moves past both chars of a surrogate pair, so end never falls between
            // them.
            end += Character.charCount(cp);
        }
        return str.substring(0, end);
    }
}
