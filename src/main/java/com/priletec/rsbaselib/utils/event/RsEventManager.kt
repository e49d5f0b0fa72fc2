/*
 * Routes notifications by a (key, subKey) pair through one shared, lazily created instance.
 * Callers register a listener under a pair, and notifyEvent calls each listener registered under
 * exactly that pair. Calls with an empty key or subKey are logged and otherwise ignored.
 */
package com.priletec.rsbaselib.utils.event

import android.text.TextUtils
import com.dorlevik.log.RsLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 *
 * @desc 事件通知管理器
 */

class RsEventManager private constructor() {

    /**
     * A concurrent map and copy-on-write lists let registration and notification run on different
     * threads.
     */
    private val eventMap: ConcurrentHashMap<Pair<String, String>, CopyOnWriteArrayList<IRsEventNotification>> = ConcurrentHashMap()

    companion object {
        val instance: RsEventManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RsEventManager()
        }
    }

    /**
     * 注册事件
     */
    fun registerEvent(key: String, subKey: String, notification: IRsEventNotification) {
        RsLog.d("key = $key, subKey = $subKey")
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(subKey)) {
            val keyPair = Pair(key, subKey)
            val list: CopyOnWriteArrayList<IRsEventNotification> = eventMap.getOrPut(keyPair) { CopyOnWriteArrayList() }
            // addIfAbsent stops the same listener from being added twice, so it is notified once
            // per event.
            list.addIfAbsent(notification)
        }
    }

    /**
     * 取消事件
     */
    fun unRegisterEvent(key: String, subKey: String, notification: IRsEventNotification) {
        RsLog.d("key = $key, subKey = $subKey")
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(subKey)) {
            val keyPair = Pair(key, subKey)
            val list: CopyOnWriteArrayList<IRsEventNotification>? = eventMap[keyPair]
            // Removing the last listener leaves an empty list in the map.
            list?.remove(notification)
        }
    }

    /**
     * 发送事件消息
     */
    fun notifyEvent(key: String, subKey: String, param: Map<String, Any?>?) {
        RsLog.d("key = $key, subKey = $subKey")
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(subKey)) {
            val keyPair = Pair(key, subKey)
            val list: CopyOnWriteArrayList<IRsEventNotification>? = eventMap[keyPair]

            // Iteration runs over a snapshot, so a listener may unregister during the loop without
            // breaking it.
            list?.forEach {
                it.onRsEventNotifyEvent(key, subKey, param)
            }
        }
    }

}
