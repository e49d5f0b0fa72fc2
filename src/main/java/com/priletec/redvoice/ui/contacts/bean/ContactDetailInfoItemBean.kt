/*
 * Holds one detail row; ContactDetailActivity sets aliasName, value and isShowPhone and leaves
 * orderNum and fieldName at their defaults.
 */
package com.priletec.redvoice.ui.contacts.bean

/**
 * 联系人详情的一行：标题、内容，是否显示拨号图标；orderNum为1且fieldName不为空时点击以网页打开fieldName
 */
class ContactDetailInfoItemBean {
    var aliasName: String? = null
    var value: String? = null
    var isShowPhone: Boolean = false
    var orderNum: Int = 0
    var fieldName: String? = null
}
