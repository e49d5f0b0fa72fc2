/*
 * Represents one row of a foldable, selectable department tree. It adds a depth level, selection
 * state and fold state to the structure fields, and links to its parent and subList. toString
 * includes subList, so printing a node prints its whole subtree recursively, but it leaves out
 * parent, so the output never climbs back up.
 */
package com.priletec.redvoice.ui.contacts.bean

import com.dorlevik.rssdk.bean.RsJsonTag

import java.util.ArrayList

class ContactDeptItemBean : RsJsonTag {
    var inUse: String? = null
    /**
     * Declared as instance vals rather than constants, so every object carries them and toString
     * prints them.
     */
    val TYPE_COM = "1"
    val TYPE_DEPT = "4"
    var struId: String? = null

    // 相当于部门名称
    var struName: String? = null

    var parentStruId: String? = null

    var struTreeCode: String? = null

    var userCount: Int = 0
    var deptId: String? = null
    var struType: String? = null
    // 子结构数量
    var subSize: Int = 0

    var subList: ArrayList<ContactDeptItemBean>? = null
    var parent: ContactDeptItemBean? = null
    var level: Int = 0

    // 部门选择状态
    var isSelected: Boolean = false
    var isFold = true

    override fun toString(): String {
        return "ContactDeptItemBean(TYPE_COM='$TYPE_COM', TYPE_DEPT='$TYPE_DEPT', struId=$struId, struName=$struName, parentStruId=$parentStruId, struTreeCode=$struTreeCode, inUse=$inUse, userCount=$userCount, deptId=$deptId, struType=$struType, subSize=$subSize, subList=$subList, level=$level, isSelected=$isSelected, isFold=$isFold)"
    }
}
