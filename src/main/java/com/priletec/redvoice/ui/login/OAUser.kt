/*
 * Serializable holder for the logged-in user's profile and login credentials, with a reset and a
 * string form that masks the password.
 */
package com.priletec.redvoice.ui.login

import java.io.Serializable

/**
 * 登录用户信息
 */
class OAUser : Serializable {

    //用户id
    var userId = ""
    //用户姓名
    var userName = ""
    //员工id
    var staffId = ""
    var staffDeptIds = ""
    var belongUnitStruId = ""
    //部门名称
    var deptName = ""
    //图片地址
    var imageUrl = ""
    var serverTime = ""

    var userCode4Login = ""
    var loginTime: Long = 0

    var password = ""

    /**
     * userId is cleared first and then copied into every other string field, so all of them end up
     * empty; loginTime goes back to 0.
     */
    fun clearAll() {
        userId = ""
        password = userId
        userName = userId
        staffId = userId
        staffDeptIds = userId
        belongUnitStruId = userId
        deptName = userId
        imageUrl = userId
        serverTime = userId
        userCode4Login = userId
        loginTime = 0
    }

    /**
     * The password prints as six asterisks when set and as nothing when empty.
     */
    override fun toString(): String {
        return "OAUser(userId='$userId', userName='$userName', staffId='$staffId', staffDeptIds='$staffDeptIds', deptName='$deptName', imageUrl='$imageUrl', serverTime='$serverTime', userCode4Login='$userCode4Login', loginTime=$loginTime, password='${if (password.isEmpty()) "" else "******"}')"
    }
}
