/*
 * Menu entry implementing RsJsonTag that forms a tree, because subMenuList holds children of the
 * same type; a null subMenuList means the entry has no nested list.
 */
package com.priletec.redvoice.ui.login

import com.dorlevik.rssdk.bean.RsJsonTag

import java.util.ArrayList

/**
 * Describe：功能菜单Bean
 */
class VwUserMenuBean : RsJsonTag {
    // 模块标识编码
    var moduleCode: String = ""

    // 菜单标识
    var menuFlag: String = ""

    // 菜单名称
    var menuName: String = ""

    var menuOrgName: String = ""

    // 业务系统功能地址
    var menuUrl: String = ""

    // 菜单图标
    var menuIcon: String = ""

    // 二级菜单列表
    var subMenuList: ArrayList<VwUserMenuBean>? = null

    // 菜单名字的icon图片
    var menuIconId = 0

    /**
     * Printing subMenuList calls each child's toString, so the output nests the whole subtree.
     */
    override fun toString(): String {
        return "VwUserMenuBean(moduleCode='$moduleCode', menuFlag='$menuFlag', menuName='$menuName', menuOrgName='$menuOrgName', menuUrl='$menuUrl', menuIcon='$menuIcon', subMenuList=$subMenuList, menuIconId=$menuIconId)"
    }


}
