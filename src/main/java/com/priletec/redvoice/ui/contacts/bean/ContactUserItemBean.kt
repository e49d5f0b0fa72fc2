/*
 * Describes one contact person as listed under a structure, and ContactDeptAndUserBean.userList
 * holds these. Status flags such as isOnJob and isDeptPrincipal are nullable Strings, not
 * Booleans.
 */
package com.priletec.redvoice.ui.contacts.bean

import com.dorlevik.rssdk.bean.RsJsonTag

class ContactUserItemBean : RsJsonTag {
    /**
     * 用户ID
     */
    var userId: String? = null
    var userName: String? = null
    var userPhoto: String? = null
    /**
     * 部门名称
     */
    var deptName: String? = null
    var postName: String? = null
    var mobile: String? = null
    var ptStaffStruId: String? = null
    var struId: String? = null
    var isOnJob: String? = null
    var changeId: String? = null
    var beginDate: String? = null
    var endDate: String? = null
    var isDeptPrincipal: String? = null
    var postStruId: String? = null
    var userNamePy: String? = null

    /**
     * Prints all fifteen fields, but not in declaration order: isDeptPrincipal and postStruId come
     * before isOnJob.
     */
    override fun toString(): String {
        return "ContactUserItemBean(userId=$userId, userName=$userName, userPhoto=$userPhoto, deptName=$deptName, postName=$postName, mobile=$mobile, ptStaffStruId=$ptStaffStruId, struId=$struId, isDeptPrincipal=$isDeptPrincipal, postStruId=$postStruId, isOnJob=$isOnJob, changeId=$changeId, beginDate=$beginDate, endDate=$endDate, userNamePy=$userNamePy)"
    }
}
