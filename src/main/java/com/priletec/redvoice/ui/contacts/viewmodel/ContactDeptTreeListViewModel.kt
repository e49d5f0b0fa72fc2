/*
 * Loads the department directory for the contacts screen. requestDatas sends a JSON-body request
 * through MHttpClient and registers this ViewModel as the listener. The callbacks turn the reply's
 * result array into ContactDeptItemBean objects and post them to mDeptDatas, and an error posts
 * null.
 */
package com.priletec.redvoice.ui.contacts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.contacts.bean.ContactDeptItemBean
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

class ContactDeptTreeListViewModel : ViewModel(), IHttpRespListener {

    // 部门目录数据
    var mDeptDatas: MutableLiveData<ArrayList<ContactDeptItemBean>> = MutableLiveData()

    /**
     * 加载“部门目录”数据
     */
    fun requestDatas() {
        val params = JSONObject()
        // 0-组织树  1-职位树
        JsonUtils.optPut(params, "type", "0")
        // 是否是虚拟机构   0-否    1-是
        JsonUtils.optPut(params, "isVirtual", "0")

        val builder =
            HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=getOwnedOrgByAuth")
        builder.setJsonParams(params.toString())
        MHttpClient.request(
            AppContext.getInstance().applicationContext,
            builder, this
        )
    }

    override fun onSuccess(result: String) {
        val resultArray = JsonUtils.toJson(result).optJSONArray("result")
        // If the result array is missing or empty, nothing is posted, so observers keep whatever
        // value they last received.
        if (resultArray != null && resultArray.length() > 0) {
            val bean = ArrayList<ContactDeptItemBean>()
            val len = resultArray.length()
            for (i in 0 until len) {
                val deptBean = ContactDeptItemBean()
                val jsonObject = resultArray.optJSONObject(i)
                deptBean.struId = jsonObject.optString("struId")
                // The display name is filled from the orgAlias key. optString gives an empty
                // string for any missing key.
                deptBean.struName = jsonObject.optString("orgAlias")
                deptBean.parentStruId = jsonObject.optString("parentStruId")
                deptBean.struTreeCode = jsonObject.optString("struTreeCode")
                deptBean.inUse = jsonObject.optString("inUse")
                bean.add(deptBean)
            }
            mDeptDatas.postValue(bean)

        }
    }

    override fun onError(error: RsHttpError) {
        mDeptDatas.postValue(null)
    }
}
