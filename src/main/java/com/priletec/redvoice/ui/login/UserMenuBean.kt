/*
 * Serializable menu entry for a user that combines server fields with UI state such as the icon
 * resource, view type, enabled flag and checked flag. MeMenuManagerActivity sends only entries
 * whose isChecked is true when it saves the sort order.
 */
package com.priletec.redvoice.ui.login

import java.io.Serializable

/**
 * Describe：用户菜单信息
 */
class UserMenuBean: Serializable{
    var id: String = ""
    // 个人菜单id
    var personal_id: String = ""
    // 菜单父级ID
    var pid: String = ""
    // 菜单名称
    var name: String = ""
    // 模块地址
    var url: String = ""
    // 地址类型
    var url_type: Int = 0
    // 菜单类型
    var menu_type: Int = 0
    // 图标
    var icon: String = ""
    var icon_click: String = ""
    // 菜单名字的icon图片
    var menuIconId: Int = 0
    // 视图类型
    var viewType: Int = 0
    // 是否enable
    var isEnabled: Boolean = true
    // 是否选中
    var isChecked: Boolean = false

    /**
     * Prints every field, which is useful when logging a whole menu list.
     */
    override fun toString(): String {
        return "UserMenuBean(id='$id', personal_id='$personal_id', pid='$pid', name='$name', url='$url', url_type=$url_type, menu_type=$menu_type, icon='$icon', icon_click='$icon_click', menuIconId=$menuIconId, viewType=$viewType, isEnabled=$isEnabled, isChecked=$isChecked)"
    }
}
