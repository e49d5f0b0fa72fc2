/*
 * Holds one organization member for the picker list: identity and display fields from the server,
 * a pinyin key used for section headers, and selection flags.
 */
package com.priletec.redvoice.ui.org.bean

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * description: 组织人员数据bean
 */
class OrgUserListItemBean : RsJsonTag {

    var userId: String = ""
    var userName: String = ""
    var postName: String = ""
    var imageUrl: String = ""

    var pinyinStr: String = ""

    var isSelected = false
    var canRemove: Boolean = true

    // 名片为空时显示用户名
    var nameCard: String = ""
        get() {
            return if (field.isEmpty()) userName else field
        }
}
