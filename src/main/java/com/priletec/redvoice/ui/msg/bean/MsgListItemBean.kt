/*
 * Holds one message-list entry: ids, sender and receiver, time, type codes, read and urgency
 * flags, title, body, image and link URLs, and optional buttons with their layout. All text fields
 * start empty, while contentJson and btnList start null.
 */
package com.priletec.redvoice.ui.msg.bean

import org.json.JSONObject

class MsgListItemBean {

    var id = 0L
    var msgId = ""
    var contentJson: JSONObject? = null

    var receiver = ""
    var createTime = ""
    var soucre = ""
    var msgDisplayType = ""
    var sender = ""

    var icon = ""

    //消息图片URL（点击可查看大图）
    var imageUrl = ""

    //消息类型代码
    var msgType = ""


    var msgTypeStr = ""

    //紧急程度：0，普通，1，紧急
    var emergency = ""


    //0，未读，1已读
    var readStatus = ""


    //消息跳转URL
    var messageUrl = ""


    //消息标题
    var titleStr = ""


    //消息内容正文
    var contentStr = ""


    //OA消息类型描述
    var oaTypeStr = ""

    //按钮列表
    var btnList: ArrayList<MsgItemBtnBean>? = null

    //排列方式(1，横排;2，竖排)
    var btnOrientation = ""
    /**
     * Prints every field; contentJson and btnList appear through their own toString, or as null.
     */
    override fun toString(): String {
        return "MsgListItemBean(id=$id, msgId='$msgId', contentJson=$contentJson, receiver='$receiver', createTime='$createTime', soucre='$soucre', msgDisplayType='$msgDisplayType', sender='$sender', icon='$icon', imageUrl='$imageUrl', msgType='$msgType', msgTypeStr='$msgTypeStr', emergency='$emergency', readStatus='$readStatus', messageUrl='$messageUrl', titleStr='$titleStr', contentStr='$contentStr', oaTypeStr='$oaTypeStr', btnList=$btnList, btnOrientation='$btnOrientation')"
    }
}
