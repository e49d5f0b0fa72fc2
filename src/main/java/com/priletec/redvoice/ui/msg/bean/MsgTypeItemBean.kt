/*
 * Holds one message category: its code, name, icon and count of unread messages.
 */
package com.priletec.redvoice.ui.msg.bean

class MsgTypeItemBean {
    //消息分类代码、名称、图标与未读消息条数
    var code: String = ""
    var name: String = ""
    var icon: String = ""
    var unReadCount = 0
    override fun toString(): String {
        return "MsgTypeItemBean(code='$code', name='$name', icon='$icon', unReadCount=$unReadCount)"
    }


}
