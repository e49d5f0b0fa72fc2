/*
 * Interface through which a view supplies the request parameters and then receives the departments
 * and users under an organisation node.
 */
package com.priletec.redvoice.ui.contacts.iview

import com.priletec.redvoice.ui.contacts.bean.ContactDeptAndUserBean

interface IContactUserListView {
    /**
     * Returns the node id used for the department-tree-and-users request.
     */
    fun getStruId4OrgDeptTreeAndUsers():String

    /**
     * Returns the get-parent flag for the same request as a String, not a Boolean.
     */
    fun isGetParent4OrgDeptTreeAndUsers():String
    /**
     * 单位部门下通讯录用户列表数据获取完成时回调
     * @param result
     */
    fun onFinishForOrgDeptTreeAndUsers(result: ContactDeptAndUserBean)
}
