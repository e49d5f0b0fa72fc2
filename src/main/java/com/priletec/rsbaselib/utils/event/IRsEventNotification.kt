package com.priletec.rsbaselib.utils.event

/**
 *
 * @desc 事件通知接口
 */

interface IRsEventNotification {

    /**
     * 接收事件消息通知
     */
    fun onRsEventNotifyEvent(key:String?,subKey:String?,param: Map<String, Any?>?)
}
