/*
 * Models one node of the contact structure tree. It holds a structure's ids, name, type and tree
 * code, its head counts and visibility flag, and the users directly under it. It links upward
 * through parentBean and parentList and downward through subList.
 */
package com.priletec.redvoice.ui.contacts.bean

import com.dorlevik.rssdk.bean.RsJsonTag

import java.util.ArrayList

/**
 * 通讯录实体
 */
class ContactDeptAndUserBean : RsJsonTag {
    var struId: String? = null

    // 相当于部门名称
    var struName: String? = null

    var deptId: String? = null

    var struType: String? = null
    var parentStruId: String? = null
    var struTreeCode: String? = null

    var inUse: String? = null
    // 当前结构人数
    var userCount: Int = 0
    var allUserCount: Int = 0
    // 当前结构人数(去重)
    var allUniqueUserCount: Int = 0

    //结构是否可见（结构名称是否可以点击）
    var canShow: Boolean = false

    // 结构下面通讯录人员
    var userList: ArrayList<ContactUserItemBean>? = null

    var parentBean: ContactDeptAndUserBean? = null

    var subList: ArrayList<ContactDeptAndUserBean>? = null

    var parentList: ArrayList<ContactDeptAndUserBean>? = null
}
