package com.priletec.redvoice.utils;

import android.text.TextUtils;

/**
 * <p> 手机系统(ROM)判断工具 <p/>
 */
public class RomUtils {

    /**
     * vivo 手机的 Funtouch OS / OriginOS 带有 ro.vivo.os.version 属性
     */
    public static boolean isVivoRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.vivo.os.version"));
    }
}
