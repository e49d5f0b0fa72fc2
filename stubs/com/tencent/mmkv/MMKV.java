// Stand-in for Tencent MMKV: a key-value store per mapID kept in Android SharedPreferences (the crypt key is accepted and ignored).
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

/**
 * Each mapID is a SharedPreferences file named "mmkv_" plus the mapID. Every value is stored as
 * text: numbers in decimal and bytes or Parcelables in Base64. Sizes therefore count text bytes
 * rather than MMKV's binary encoding.
 */
public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;

    private static Context sContext;
    private static MMKVHandler sHandler;
    private static MMKVLogLevel sLogLevel = MMKVLogLevel.LevelInfo;

    private final String mMapId;
    private final SharedPreferences mPrefs;

    private MMKV(String mapId) {
        if (sContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        mMapId = mapId;
        mPrefs = sContext.getSharedPreferences("mmkv_" + mapId, Context.MODE_PRIVATE);
    }

    /** Returns the root directory the stores live under. */
    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return initialize(sContext.getFilesDir().getAbsolutePath() + "/mmkv");
    }

    /** The stores stay in SharedPreferences; the directory is only reported. */
    public static String initialize(String rootDir) {
        log(MMKVLogLevel.LevelInfo, "initialize", "root dir: " + rootDir);
        return rootDir;
    }

    public static void registerHandler(MMKVHandler handler) { sHandler = handler; }
    public static void unregisterHandler() { sHandler = null; }
    public static void setLogLevel(MMKVLogLevel level) { sLogLevel = level; }

    /**
     * Messages reach only a registered handler that asks for redirection; with no handler nothing
     * is logged at all.
     */
    private static void log(MMKVLogLevel level, String func, String message) {
        if (sHandler != null && sHandler.wantLogRedirecting()
                && sLogLevel != MMKVLogLevel.LevelNone && level.ordinal() >= sLogLevel.ordinal()) {
            sHandler.mmkvLog(level, "MMKV.java", 0, func, message);
        }
    }

    public static MMKV mmkvWithID(String mmapID) { return new MMKV(mmapID); }
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) { return new MMKV(mmapID); }

    private boolean put(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return mPrefs.edit().putString(key, value).commit();
    }

    private String get(String key) {
        Object v = mPrefs.getAll().get(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean encode(String key, boolean value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, int value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, long value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, float value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, double value) { return put(key, String.valueOf(value)); }
    /** A null value removes the key. */
    public boolean encode(String key, String value) { return put(key, value); }
    public boolean encode(String key, Set<String> value) { return mPrefs.edit().putStringSet(key, new HashSet<>(value)).commit(); }
    public boolean encode(String key, byte[] value) { return put(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)); }

    public boolean encode(String key, Parcelable value) {
        Parcel p = Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            return encode(key, p.marshall());
        } finally {
            p.recycle();
        }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int defaultValue) {
        try { return Integer.parseInt(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public long decodeLong(String key, long defaultValue) {
        try { return Long.parseLong(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public float decodeFloat(String key, float defaultValue) {
        try { return Float.parseFloat(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public double decodeDouble(String key, double defaultValue) {
        try { return Double.parseDouble(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public String decodeString(String key, String defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : v;
    }

    public Set<String> decodeStringSet(String key) { return decodeStringSet(key, null); }

    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object v = mPrefs.getAll().get(key);
        return v instanceof Set ? new HashSet<>(mPrefs.getStringSet(key, null)) : defaultValue;
    }

    public byte[] decodeBytes(String key) {
        String v = get(key);
        try { return v == null ? null : Base64.decode(v, Base64.NO_WRAP); } catch (IllegalArgumentException e) { return null; }
    }

    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) { return decodeParcelable(key, tClass, null); }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defaultValue) {
        byte[] bytes = decodeBytes(key);
        if (bytes == null) return defaultValue;
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            return ((Parcelable.Creator<T>) tClass.getField("CREATOR").get(null)).createFromParcel(p);
        } catch (ReflectiveOperationException | RuntimeException e) {
            log(MMKVLogLevel.LevelError, "decodeParcelable", key + ": " + e);
            return defaultValue;
        } finally {
            p.recycle();
        }
    }

    /** Bytes of the value as stored. */
    public int getValueActualSize(String key) {
        Object v = mPrefs.getAll().get(key);
        if (v instanceof Set) {
            int n = 0;
            for (Object s : (Set<?>) v) n += s.toString().getBytes().length;
            return n;
        }
        return v == null ? 0 : v.toString().getBytes().length;
    }

    /** Stored size including a one-byte length prefix. */
    public int getValueSize(String key) { return mPrefs.contains(key) ? getValueActualSize(key) + 1 : 0; }

    /**
     * MMKV returns the size of its underlying file, aligned to the disk block size, whereas this
     * stub adds up each key's byte length and getValueSize.
     */
    public long totalSize() {
        long total = 0;
        for (String key : mPrefs.getAll().keySet()) total += key.getBytes().length + getValueSize(key);
        return total;
    }

    public boolean containsKey(String key) { return mPrefs.contains(key); }
    public String[] allKeys() { return mPrefs.getAll().keySet().toArray(new String[0]); }
    public long count() { return mPrefs.getAll().size(); }
    public void removeValueForKey(String key) { mPrefs.edit().remove(key).commit(); }

    public void removeValuesForKeys(String[] keys) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : keys) editor.remove(key);
        editor.commit();
    }

    public void clearAll() { mPrefs.edit().clear().commit(); }

    // SharedPreferences keeps no spare space, file handle or separate cache, so these only log.
    public void trim() { log(MMKVLogLevel.LevelInfo, "trim", mMapId); }
    public void close() { log(MMKVLogLevel.LevelInfo, "close", mMapId); }
    public void clearMemoryCache() { log(MMKVLogLevel.LevelInfo, "clearMemoryCache", mMapId); }
}
