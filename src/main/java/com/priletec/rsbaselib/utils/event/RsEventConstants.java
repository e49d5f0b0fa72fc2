/*
 * String keys for the message module's event: the event name, a sub-key marking an unread-count
 * change, and payload keys for the unread total and unread message.
 */
package com.priletec.rsbaselib.utils.event;

/**
 * @function 项目使用RsEvent事件常量
 */
public class RsEventConstants {

    /**
     * 消息:全部未读消息
     */
    public static final class Message {
        /**
         * 消息模块的event
         */
        public static final String EVENT_MSG_NOTIFICATION = "event_msg_notification";

        /**
         * sub-key:未读数据变更
         */
        public static final String EVENT_SUB_KEY_MSG_UNREAD_CHANGED = "unread_count_changed";

        /**
         * 提示|变更数据:未读消息总数
         */
        public static final String MSG_UNREAD_COUNT = "msg_unread_count";

        /**
         * Payload key used alongside MSG_UNREAD_COUNT under the same event.
         */
        public static final String MSG_UNREAD_MESSAGE = "msg_unread_message";
    }
}
