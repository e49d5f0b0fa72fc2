/*
 * Reads Android system properties by calling the static android.os.SystemProperties.get(String)
 * through reflection. The method handle is looked up once when the class loads. If the class or
 * method cannot be found, the handle stays null, and both get overloads return an empty string or
 * the caller's default instead of throwing.
 */
package com.priletec.redvoice.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * <p> 获取Android系统属性的工具类 <p/>
 */
public class SystemProperties {

    private final static Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

    /**
     * Tries Class.forName first, then the system class loader, and returns null if neither finds
     * the class.
     */
    private static Class<?> getClass(String name) {
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz == null) {
                throw new ClassNotFoundException();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }

    private static Method getMethod(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            // Resolves only the one-argument String overload; any reflection failure leaves the
            // handle null.
            return clazz.getMethod("get", new Class<?>[]{String.class});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取系统属性，空则返回""
     */
    public static String get(String key) {
        if (getStringProperty != null) {
            try {
                // The receiver is null because get is static. Any exception thrown by the call
                // makes this method return "".
                Object str = getStringProperty.invoke(null, key);
                if (str == null) {
                    return "";
                }
                return trimToEmpty(str.toString());
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * 获取系统属性，空则返回def
     *
     * @param def 默认值
     */
    public static String get(String key, String def) {
        if (getStringProperty != null) {
            try {
                // A blank value is trimmed to null and replaced by def. For example, "  " returns
                // def and " abc " returns "abc". A failing call or cast also returns def.
                return defaultString(trimToNull((String) getStringProperty.invoke(null, key)), def);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    private static String trimToNull(String str) {
        String ts = trim(str);
        return TextUtils.isEmpty(ts) ? null : ts;
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    private static String trim(String str) {
        return str == null ? null : str.trim();
    }

    private static String defaultString(String str, String def) {
        return str == null ? def : str;
    }
}
