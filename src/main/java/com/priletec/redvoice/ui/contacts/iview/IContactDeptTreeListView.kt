/*
 * Callback interface for receiving the department tree of an organisation once it has loaded.
 */
package com.priletec.redvoice.ui.contacts.iview

import com.priletec.redvoice.ui.contacts.bean.ContactDeptItemBean

import java.util.ArrayList

interface IContactDeptTreeListView {
    /**
     * 单位下部门树列表数据获取完成时回调
     * @param result
     */
    fun onOrgDeptTreeListFinish(result: ArrayList<ContactDeptItemBean>)
}
