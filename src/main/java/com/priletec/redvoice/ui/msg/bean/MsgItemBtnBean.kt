/*
 * Holds one message button: the URL it opens and its displayed title.
 */
package com.priletec.redvoice.ui.msg.bean

class MsgItemBtnBean {
    //消息按钮：跳转地址与按钮中文名
    var actionUrl: String = ""
    var btnTitle: String = ""
    override fun toString(): String {
        return "MsgItemBtnBean(actionUrl='$actionUrl', btnTitle='$btnTitle')"
    }
}
