package com.dorlevik.rssdk.module.datastorage

import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

/**
 * Each mapID is a separate store. A null or empty cryptKey opens it unencrypted.
 */
class RsDataStorage(mapID: String, cryptKey: String?) {
    private val mKv: MMKV = if (TextUtils.isEmpty(cryptKey)) {
        MMKV.mmkvWithID(mapID)
    } else {
        // A non-empty key opens the store encrypted and in single-process mode.
        MMKV.mmkvWithID(mapID, MMKV.SINGLE_PROCESS_MODE, cryptKey)
    }

    /**
     * With no arguments, the store is the unencrypted "rs_data".
     */
    constructor() : this("rs_data")

    /**
     * 切换到某个文件存储
     * @param mapID 文件唯一标识
     */
    constructor(mapID: String) : this(mapID, null)

    /**
     * One of the initialize methods must run before any instance is built, because the constructor
     * opens MMKV at once.
     */
    companion object {
        /**
         * 1.初始化存储资源-在使用此功能以前必须先调用初始化方法
         * @param context Context
         * @return String
         */
        fun initialize(context: Context): String? {
            // Returns the root directory MMKV will store files in.
            return MMKV.initialize(context)
        }

        /**
         * 2.切换到数据存储目录
         */
        fun initialize(rootDir: String): String? {
            return MMKV.initialize(rootDir)
        }

        /**
         * 注册log日志处理器,外部才能打印日志
         * @param handler
         */
        fun registerLogHandler(handler: RsLogHandler) {
            // The handler is wrapped so MMKV receives an MMKVHandler. unregisterLogHandler takes
            // no argument and removes whichever handler is registered.
            MMKV.registerHandler(RsLogHandlerImpl(handler))
        }

        /**
         * 取消注册log日志处理器
         */
        fun unregisterLogHandler() {
            MMKV.unregisterHandler()
        }

        /**
         * 关闭log日志log等级设置为none
         */
        fun closeLog() {
            // Nothing here turns logging back on; that needs another MMKV.setLogLevel call.
            MMKV.setLogLevel(MMKVLogLevel.LevelNone)
        }
    }

    /**
     * 存储boolean值
     * @param key String
     * @param value Boolean 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: Boolean): Boolean {
        return mKv.encode(key, value)
    }

    /**
     * 获取boolean值
     * @param key String
     * @return Boolean 获取的值
     */
    fun decodeBool(key: String): Boolean {
        // A missing key reads as false, so a stored false looks the same as no key. Use
        // containsKey to tell them apart.
        return decodeBool(key, false)
    }

    /**
     * 获取boolean值
     * @param key String
     * @param defaultValue Boolean 默认值
     * @return Boolean 获取的值
     */
    fun decodeBool(key: String, defaultValue: Boolean): Boolean {
        return mKv.decodeBool(key, defaultValue)
    }

    /**
     * 存储int值
     * @param key String
     * @param value Int 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: Int): Boolean {
        return mKv.encode(key, value)
    }

    /**
     * 获取int值
     * @param key String
     * @return Int 获取的值
     */
    fun decodeInt(key: String): Int {
        // A missing key reads as 0, the same as a stored 0.
        return decodeInt(key, 0)
    }

    /**
     * 获取int值
     * @param key String
     * @param defaultValue Int 默认值
     * @return Int 获取的值
     */
    fun decodeInt(key: String, defaultValue: Int): Int {
        return mKv.decodeInt(key, defaultValue)
    }

    /**
     * 存储long值
     * @param key String
     * @param value Long 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: Long): Boolean {
        return mKv.encode(key, value)
    }

    /**
     * 获取long值
     * @param key String
     * @return Long 获取的值
     */
    fun decodeLong(key: String): Long {
        return decodeLong(key, 0L)
    }

    /**
     * 获取long值
     * @param key String
     * @param defaultValue Long 默认值
     * @return Long 获取的值
     */
    fun decodeLong(key: String, defaultValue: Long): Long {
        return mKv.decodeLong(key, defaultValue)
    }

    /**
     * 存储float值
     * @param key String
     * @param value Float 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: Float): Boolean {
        return mKv.encode(key, value)
    }

    /**
     * 获取float值
     * @param key String
     * @return Float 获取的值
     */
    fun decodeFloat(key: String): Float {
        return decodeFloat(key, 0.0f)
    }

    /**
     * 获取float值
     * @param key String
     * @param defaultValue Float 默认值
     * @return Float 获取的值
     */
    fun decodeFloat(key: String, defaultValue: Float): Float {
        return mKv.decodeFloat(key, defaultValue)
    }

    /**
     * 存储double值
     * @param key String
     * @param value Double 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: Double): Boolean {
        return mKv.encode(key, value)
    }

    /**
     * 获取double值
     * @param key String
     * @return Double 获取的值
     */
    fun decodeDouble(key: String): Double {
        return decodeDouble(key, 0.0)
    }

    /**
     * 获取double值
     * @param key String
     * @param defaultValue Double 默认值
     * @return Double 获取的值
     */
    fun decodeDouble(key: String, defaultValue: Double): Double {
        return mKv.decodeDouble(key, defaultValue)
    }

    /**
     * 存储string值
     * @param key String
     * @param value String 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encode(key: String, value: String?): Boolean {
        // A null value is handed to MMKV, not rejected here.
        return mKv.encode(key, value)
    }

    /**
     * 获取string值
     * @param key String
     * @return String 获取的值
     */
    fun decodeString(key: String): String {
        // A missing key reads as "" rather than null.
        return decodeString(key, "")
    }

    /**
     * 获取string值
     * @param key String
     * @param defaultValue String 默认值
     * @return String 获取的值
     */
    fun decodeString(key: String, defaultValue: String): String {
        return mKv.decodeString(key, defaultValue) ?: defaultValue
    }

    /**
     * 存储setString值
     * @param key String
     * @param value Set<String> 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encodeStringSet(key: String, value: Set<String>?): Boolean {
        // A null set is refused with false and nothing is written, so any earlier value under the
        // key stays.
        if (value == null) {
            return false
        }
        return mKv.encode(key, value)
    }

    /**
     * 获取setString值
     * @param key String
     * @return Set<String> 获取的值
     */
    fun decodeStringSet(key: String): Set<String>? {
        // With no default, this returns null when the key is absent.
        return mKv.decodeStringSet(key)
    }

    /**
     * 获取setString值
     * @param key String
     * @param defaultValue Set<String> 默认值
     * @return Set<String> 获取的值
     */
    fun decodeStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        return mKv.decodeStringSet(key, defaultValue)
    }

    /**
     * 存储bytes值
     * @param key String
     * @param value ByteArray 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encodeByteArray(key: String, value: ByteArray?): Boolean {
        // Unlike the set and Parcelable versions, a null array is passed through to MMKV.
        return mKv.encode(key, value)
    }

    /**
     * 获取bytes值
     * @param key String
     * @return ByteArray 获取的值
     */
    fun decodeBytes(key: String): ByteArray? {
        return mKv.decodeBytes(key)
    }

    /**
     * 存储Parcelable值
     * @param key String
     * @param value Parcelable 需要保存的值
     * @return Boolean 成功 true,失败false
     */
    fun encodeParcelable(key: String, value: Parcelable?): Boolean {
        // A null value returns false without touching the stored entry.
        if (value == null) {
            return false
        }
        return mKv.encode(key, value)
    }

    /**
     * 获取Parcelable值
     * @param key String
     * @param tClass Class<T> T为指定的Parcelable类型
     * @return T 获取的值
     */
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        return mKv.decodeParcelable(key, tClass)
    }

    /**
     * 获取Parcelable值
     * @param key String
     * @param tClass Class<T> T为指定的Parcelable类型
     * @param defaultValue T 默认值
     * @return T 获取的值
     */
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T): T? {
        return mKv.decodeParcelable(key, tClass, defaultValue)
    }

    /**
     * 查询key对应的值的长度
     * @param key String
     * @return Int 长度
     */
    fun getValueSize(key: String): Int {
        return mKv.getValueSize(key)
    }

    /**
     * 查询key对应的值的有效长度
     * @param key String
     * @return Int 有效长度
     */
    fun getValueActualSize(key: String): Int {
        // getValueSize counts the stored bytes; this counts only the value's own length.
        return mKv.getValueActualSize(key)
    }

    /**
     * 是否存在
     * @param key String
     * @return Boolean
     */
    fun containsKey(key: String): Boolean {
        return mKv.containsKey(key)
    }

    /**
     * 获取所有的key
     * @return Array<String>?
     */
    fun allKeys(): Array<String>? {
        return mKv.allKeys()
    }

    /**
     * 数量
     * @return Long
     */
    fun count(): Long {
        // Counts the keys in this mapID only.
        return mKv.count()
    }

    /**
     * 总共占用空间
     * @return Long
     */
    fun totalSize(): Long {
        return mKv.totalSize()
    }

    /**
     * 通过key移除值
     * @param key String
     */
    fun removeValueForKey(key: String) {
        mKv.removeValueForKey(key)
    }

    /**
     * 通过key批量移除值
     * @param keys Array<String>
     */
    fun removeValuesForKeys(keys: Array<String>) {
        // Removes the whole array in one call instead of one call per key.
        mKv.removeValuesForKeys(keys)
    }

    /**
     * 移除所有值
     */
    fun clearAll() {
        // Clears only this mapID; other stores stay untouched.
        mKv.clearAll()
    }

    /**
     * 需要回收管理内存使用时
     */
    fun trim() {
        // Useful after many removals, to shrink the file and memory in use.
        mKv.trim()
    }

    /**
     * 释放所有资源
     */
    fun close() {
        // mKv is never reopened, so this instance must not be used after close.
        mKv.close()
    }

    /**
     * 清理内存缓存
     */
    fun clearMemoryCache() {
        // Only the in-memory copy is dropped; the data is read back from the file on the next
        // access.
        mKv.clearMemoryCache()
    }
}
