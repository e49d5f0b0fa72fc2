/*
 * Fetches one contact's detail record. requestDatas builds a JSON body from the user id plus
 * whichever optional ids are non-empty, then sends it through MHttpClient with this ViewModel as
 * the listener. onSuccess copies the result object's fields into a ContactDetailBean and posts it
 * to mDatas. A missing result object or an HTTP error posts null instead, so each reply yields
 * either a filled bean or null.
 */
package com.priletec.redvoice.ui.contacts.viewmodel

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.contacts.bean.ContactDetailBean
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

class ContactDetailViewModel : ViewModel(), IHttpRespListener {

    /**
     * Every request shares this listener, so overlapping calls post in the order their replies
     * arrive, and the last reply is the value observers end up with.
     */
    var mDatas: MutableLiveData<ContactDetailBean> = MutableLiveData()

    fun requestDatas(otherUserId: String?, ptStaffStruId: String?, changeId: String?) {
        val param = JSONObject()
        // otherUserId is put unconditionally. The two ids below are added only when non-empty, so
        // passing null or "" leaves their keys out of the body.
        JsonUtils.optPut(param, "otherUserId", otherUserId)

        /*
        当ptStaffStruId有值时，用此ptStaffStruId进行查询
         */
        if (!TextUtils.isEmpty(ptStaffStruId)) {
            JsonUtils.optPut(param, "ptStaffStruId", ptStaffStruId)
        }
        /*
        当changeId有值时，用此changeId进行查询
        */
        if (!TextUtils.isEmpty(changeId)) {
            JsonUtils.optPut(param, "changeId", changeId)
        }
        val httpRequest: HttpRequest.Builder =
            HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=getUserDetailInfo")
        httpRequest.setJsonParams(param.toString())
        MHttpClient.request(
            AppContext.getInstance().applicationContext, httpRequest,
            this
        )
    }

    override fun onSuccess(result: String) {
        // 取得json的头部内容
        val json = JsonUtils.toJson(result)
        // 取得联系人对象
        val jsonResult = json.optJSONObject("result")
        // 没有联系人数据时回调null
        if (jsonResult == null) {
            mDatas.postValue(null)
            return
        }
        // Each field uses optString, so a missing key becomes an empty string and an explicit JSON
        // null becomes the text "null". No field is cleaned up before posting.
        val bean = ContactDetailBean()
        // 用户id
        val userId = jsonResult.optString("userId")
        bean.userId = userId
        // 用户名
        val userName = jsonResult.optString("userName")
        bean.userName = userName
        // 手机号
        val mobile = jsonResult.optString("mobile")
        bean.mobile = mobile
        // 用户头像
        val userPhoto = jsonResult.optString("userPhoto")
        bean.userPhoto = userPhoto
        // 主岗岗位名称
        val mainPostName = jsonResult.optString("mainPostName")
        bean.mainPostName = mainPostName
        // 岗位名称串
        val postName = jsonResult.optString("postName")
        bean.postName = postName
        // 邮箱地址
        val eMail = jsonResult.optString("eMail")
        bean.eMail = eMail
        // 兼职岗位名称
        val conPostName = jsonResult.optString("conPostName")
        bean.conPostName = conPostName
        // 所属的单位路径
        val belongUnitOrgName = jsonResult.optString("belongUnitOrgName")
        bean.belongUnitOrgName = belongUnitOrgName
        // 所属的部门
        val deptName = jsonResult.optString("deptName")
        bean.deptName = deptName
        // 直属上级
        val bossName = jsonResult.optString("bossName")
        bean.bossName = bossName
        mDatas.postValue(bean)
    }

    override fun onError(error: RsHttpError) {
        mDatas.postValue(null)
    }
}
