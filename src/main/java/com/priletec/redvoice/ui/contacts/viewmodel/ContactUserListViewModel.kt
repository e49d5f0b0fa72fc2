/*
 * Fetches one organisation node's sub-departments, users and ancestor departments from the server
 * and publishes the result as LiveData. requestDatas sends the request with this view model as the
 * listener. onSuccess takes the first element of the "result" array and builds a
 * ContactDeptAndUserBean on a background task, and onPostExecute posts it. An empty result or an
 * HTTP error posts null instead, so observers must handle null. isShowHistorical is read by the
 * department and user parsers to decide whether records marked "2" are kept and whether filtering
 * and merging apply.
 */
package com.priletec.redvoice.ui.contacts.viewmodel

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.contacts.bean.ContactDeptAndUserBean
import com.priletec.redvoice.ui.contacts.bean.ContactUserItemBean
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONArray
import org.json.JSONObject

class ContactUserListViewModel : ViewModel(),IHttpRespListener{

    /**
     * When true, entries whose IN_USE or is_onJob is "2" are kept, every sub-department is shown
     * regardless of user count, and users with the same id are not merged.
     */
    private var isShowHistorical = false

    //json请求返回的数据
    var mContactDeptAndUserBean = MutableLiveData<ContactDeptAndUserBean>()

    /**
     * Both arguments go through JsonUtils.optPut and postType is always "2"; the answer arrives
     * later through onSuccess or onError, never as a return value.
     */
    fun requestDatas(struId:String?,isGetParent:String?){
        val params = JSONObject()
        JsonUtils.optPut(params, "struId", struId)
        JsonUtils.optPut(params, "isGetParent", isGetParent)
        JsonUtils.optPut(params, "postType", "2")
        val request = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=getUserAndDeptByStruId")
        request.setJsonParams(params.toString())
        MHttpClient.request(AppContext.getInstance().applicationContext, request, this)
    }
    /**
     * A missing or empty "result" array posts null at once without starting a background task;
     * otherwise only element 0 is parsed and any further elements are ignored.
     */
    override fun onSuccess(result: String) {
         val resultArray: JSONArray? = JsonUtils.toJson(result).optJSONArray("result")
        if (resultArray == null || resultArray.length() == 0) {
            mContactDeptAndUserBean.postValue(null)
            return
        }
        // Parsing runs off the caller's thread; results go through postValue, so the thread that
        // delivers onPostExecute does not matter.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<ContactDeptAndUserBean>() {
            override fun doInBackground(vararg objects: Any): ContactDeptAndUserBean? {
                // If element 0 is not a JSON object, doInBackground returns null and observers
                // receive null, the same as for an empty result.
                val object1 = resultArray.optJSONObject(0)
                if (object1 != null) {
                    val parentNode = ContactDeptAndUserBean()
                    parentNode.struId = object1.optString("struId")
                    parentNode.struName = object1.optString("struName")
                    parentNode.deptId = object1.optString("deptId")
                    parentNode.allUniqueUserCount = object1.optInt("allUniqueUserCount")
                    parentNode.allUserCount = object1.optInt("allUserCount")
                    parentNode.struTreeCode = object1.optString("struTreeCode")
                    val userList = object1.optJSONArray("userList")
                    val deptList = object1.optJSONArray("deptList")
                    val parentList = object1.optJSONArray("parentList")
                    // 设置下级部门列表
                    parseSubList(parentNode, deptList)
                    // 设置部门下用户列表
                    parseUserList(parentNode, userList)
                    // 设置上级部门列表
                    parseParentList(parentNode, parentList)
                    return parentNode
                }
                return null
            }

            override fun onPostExecute(result: ContactDeptAndUserBean?) {
                mContactDeptAndUserBean.postValue(result)
            }
        })
    }

    /**
     * 设置下级部门列表
     */
    private fun parseSubList(parentNode: ContactDeptAndUserBean, deptList: JSONArray?) {
        // A missing or empty deptList leaves subList null rather than an empty list, so consumers
        // must check for null.
        if (deptList != null && deptList.length() != 0) {
            parentNode.subList = ArrayList<ContactDeptAndUserBean>()
            val deptListSize = deptList.length()
            var i = 0
            while (i < deptListSize) {
                val object1 = deptList.optJSONObject(i)
                val inUse = object1.optString("IN_USE")
                // Departments with IN_USE "2" are dropped unless historical records are shown.
                if ("2" != inUse || isShowHistorical) {
                    val subNode = ContactDeptAndUserBean()
                    subNode.struId = object1.optString("STRU_ID")
                    subNode.deptId = object1.optString("DEPT_STRU_ID")
                    subNode.struName = object1.optString("ORG_ALIAS")
                    subNode.userCount = object1.optInt("userCount")
                    subNode.struType = object1.optString("ORG_TYPE_CODE")
                    subNode.inUse = inUse
                    var canShow = false
                    // An explicit canShow flag wins; otherwise visibility follows the head count,
                    // e.g. no flag and userCount 0 gives false and the department is dropped.
                    if (object1.has("canShow")) {
                        canShow = object1.optBoolean("canShow")
                    } else {
                        canShow = subNode.userCount > 0
                    }
                    if (isShowHistorical) canShow = true
                    subNode.canShow = canShow
                    // Only visible departments are added, so subList can end up empty but
                    // non-null.
                    if (subNode.canShow) {
                        parentNode.subList!!.add(subNode)
                    }
                }
                i++
            }
        }
    }

    /**
     * 设置部门下用户列表
     */
    private fun parseUserList(parentNode: ContactDeptAndUserBean, userList: JSONArray?) {
        // Builds the user list, merges repeated user ids into one entry with combined post names,
        // then moves the first department principal to the front.
        if (userList != null && userList.length() != 0) {
            parentNode.userList = ArrayList<ContactUserItemBean>()
            var mainDeptPrincipal: ContactUserItemBean? = null
            val userListSize = userList.length()
            var j = 0
            while (j < userListSize) {
                val userObject = userList.optJSONObject(j)
                val is_onJob = userObject.optString("is_onJob")
                if ("2" != is_onJob || isShowHistorical) {
                    val userNodeTemp = ContactUserItemBean()
                    userNodeTemp.userId = userObject.optString("user_id")
                    userNodeTemp.userName = userObject.optString("user_name")
                    userNodeTemp.userPhoto = userObject.optString("user_photo")
                    userNodeTemp.deptName = userObject.optString("dept_name")

                    // 查询部门人员可能会有多岗位
                    userNodeTemp.postName = userObject.optString("POST_ALIAS_NAME")
                    // optString returns the text "null" for a JSON null value, so it is replaced
                    // with an empty string here and for both dates below.
                    if ("null" == userNodeTemp.postName) {
                        userNodeTemp.postName = ""
                    }
                    userNodeTemp.mobile = userObject.optString("MOBILE")
                    userNodeTemp.ptStaffStruId = userObject.optString("ptStaffStruId")
                    userNodeTemp.struId = userObject.optString("stru_id")
                    userNodeTemp.isOnJob = is_onJob
                    userNodeTemp.isDeptPrincipal = userObject.optString("is_dept_principal")
                    // With a null fallback, changeId stays null when CHANGE_ID is absent instead
                    // of becoming an empty string.
                    userNodeTemp.changeId = userObject.optString("CHANGE_ID", null)
                    userNodeTemp.beginDate = userObject.optString("begin_date")
                    if ("null" == userNodeTemp.beginDate) {
                        userNodeTemp.beginDate = ""
                    }
                    userNodeTemp.endDate = userObject.optString("end_date")
                    if ("null" == userNodeTemp.endDate) {
                        userNodeTemp.endDate = ""
                    }
                    userNodeTemp.postStruId = userObject.optString("POST_STRU_ID")
                    /** 用户可能会有多个岗位  */
                    var hasSameUser = false
                    // A user with several posts appears once per post. Example: stored entry "A",
                    // incoming "B". If the incoming postStruId is "1", the incoming record
                    // replaces the stored one with "B, A"; otherwise the stored entry becomes "A,
                    // B". If the stored name already contains the incoming one, nothing changes,
                    // but the duplicate is still dropped.
                    if (!isShowHistorical) {
                        val itBuffer = parentNode.userList!!
                        var i = 0
                        val len = itBuffer.size
                        while (i < len) {
                            val userNodeBuffer = itBuffer[i]
                            if (userNodeTemp.userId == userNodeBuffer.userId) {
                                if (!userNodeBuffer.postName!!.contains(userNodeTemp.postName!!)) {
                                    if ("1" == userNodeTemp.postStruId) {
                                        if (!TextUtils.isEmpty(userNodeTemp.postName)) {
                                            userNodeTemp.postName = userNodeTemp.postName + ", "
                                        }
                                        userNodeTemp.postName = userNodeTemp.postName + userNodeBuffer.postName
                                        // Inserting at i and then removing i+1 swaps the record in
                                        // place, so the user keeps its original position; the
                                        // break right after stops the index loop before the
                                        // changed list is read again.
                                        itBuffer.add(i, userNodeTemp)
                                        itBuffer.removeAt(i + 1)
                                    } else {
                                        if (!TextUtils.isEmpty(userNodeBuffer.postName)) {
                                            userNodeBuffer.postName = userNodeBuffer.postName + ", "
                                        }
                                        userNodeBuffer.postName = userNodeBuffer.postName + userNodeTemp.postName
                                    }
                                }
                                // Set whether or not names were merged, so a repeated user id is
                                // never appended a second time.
                                hasSameUser = true
                                break
                            }
                            i++
                        }
                    }
                    if (!hasSameUser) {
                        parentNode.userList!!.add(userNodeTemp)
                    }
                }
                j++
            }
            // Only the first user marked is_dept_principal "1" is moved; any other principals keep
            // their order.
            val userListTemp = parentNode.userList
            val it = userListTemp!!.iterator()
            while (it.hasNext()) {
                val userNodeTemp = it.next()
                if ("1" == userNodeTemp.isDeptPrincipal) {
                    // The list is changed while its iterator is open, so the break right after is
                    // required to avoid reading from the invalidated iterator.
                    parentNode.userList!!.remove(userNodeTemp)
                    mainDeptPrincipal = userNodeTemp
                    break
                }
            }
            // Re-inserting at index 0 puts the principal first; with no principal the order stays
            // as parsed.
            if (mainDeptPrincipal != null) {
                parentNode.userList!!.add(0, mainDeptPrincipal)
            }
        }
    }

    /**
     * 设置上级部门列表
     */
    private fun parseParentList(parentNode: ContactDeptAndUserBean, parentList: JSONArray?) {
        // Ancestors are copied unfiltered in the server's order; an empty or missing parentList
        // leaves parentList null.
        if (parentList != null && parentList.length() != 0) {
            parentNode.parentList = ArrayList<ContactDeptAndUserBean>()
            val parentListSize = parentList.length()
            var i = 0
            while (i < parentListSize) {
                val parentObject = parentList.optJSONObject(i)
                val node = ContactDeptAndUserBean()
                node.struId = parentObject.optString("STRU_ID")
                node.struName = parentObject.optString("ORG_ALIAS")
                node.parentStruId = parentObject.optString("PARENT_STRU_ID")
                parentNode.parentList!!.add(node)
                i++
            }
        }
    }

    /**
     * Errors post null just like an empty result, so observers cannot tell a failed request from a
     * node with no data.
     */
    override fun onError(error: RsHttpError) {
        mContactDeptAndUserBean.postValue(null)
    }
}
