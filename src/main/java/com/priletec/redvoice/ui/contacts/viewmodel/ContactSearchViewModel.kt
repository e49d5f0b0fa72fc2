/*
 * Runs a contact search whose results can hold both staff and departments, optionally followed by
 * a second search for former staff. requestDatas saves the name and tree code and sends one of two
 * parameter sets, chosen by isShowHistorical. onSuccess parses the jsonList array into
 * ContactSearchItemBean objects through parseItemBean. When isShowHistorical is set, that list
 * goes to searchFormerStaff, which repeats the saved criteria against a second endpoint and posts
 * the extended list; otherwise the list is posted directly. An HTTP failure at either stage posts
 * null to mDatas.
 */
package com.priletec.redvoice.ui.contacts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.contacts.bean.ContactSearchItemBean
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONArray
import org.json.JSONObject

class ContactSearchViewModel : ViewModel(), IHttpRespListener {

    /**
     * Receives an empty list when the first reply has no jsonList entries, a filled list on
     * success, and null on any error.
     */
    var mDatas: MutableLiveData<ArrayList<ContactSearchItemBean>> = MutableLiveData()

    // 是否显示 离职人员信息
    private var isShowHistorical: Boolean = false

    // 最近一次的搜索关键字
    private var mSearchNameStr: String? = null

    // 最近一次的搜索StruTreeCode
    private var mSearchStruTreeCodeStr: String? = null

    /**
     * The name and tree code must be saved here before searchFormerStaff runs, because that method
     * reads these fields instead of taking arguments. A newer call overwrites them, so a chained
     * second query uses the latest criteria.
     */
    fun requestDatas(name: String?, struTreeCode: String?) {
        // 保存当前条件
        mSearchNameStr = name
        mSearchStruTreeCodeStr = struTreeCode

        val builder: HttpRequest.Builder =
            HttpRequest.Builder("/DorlevikPlatform/mobileInterface/getPtStruTree.mob")
        builder.addParams("manual", "1")
        // The two branches differ only in the inUse, postType and noInUse values they send;
        // is_virtual, name and struTreeCode are sent in both cases.
        if (isShowHistorical) {
            builder.addParams("noInUse", "1")
            builder.addParams("inUse", "1,2")
            builder.addParams("postType", "1")

        } else {
            builder.addParams("inUse", "1")
            builder.addParams("postType", "2")
        }
        builder.addParams("is_virtual", "0")
        builder.addParams("name", mSearchNameStr)
        builder.addParams("struTreeCode", mSearchStruTreeCodeStr)

        //request
        MHttpClient.request(
            AppContext.getInstance().applicationContext,
            builder, this
        )
    }

    override fun onSuccess(result: String) {
        // 构造返回数据集合
        val list = ArrayList<ContactSearchItemBean>()
        // 取得json的头部内容
        val resultJson = JsonUtils.toJson(result)
        // 普通查询 jsonList
        val jsonArray: JSONArray? = resultJson.optJSONArray("jsonList")
        if (jsonArray != null && jsonArray.length() > 0) {
            val len = jsonArray.length()
            for (i in 0 until len) {
                // 取得json数组每一个item的内容
                val item: JSONObject = jsonArray.optJSONObject(i)
                // 设置item基础属性
                val bean = parseItemBean(item)
                // beginDate 入职时间
                bean.beginDate = item.optString("beginDate")
                // endDate 离职时间
                bean.endDate = item.optString("endDate")
                // 设置begin_date endDate item 入离职时间其中有一个是null的时候置空
                // 入离职时间有可能是"null"字符串
                if ("null" == bean.beginDate) {
                    bean.beginDate = ""
                }
                // 入离职时间有可能是"null"字符串
                if ("null" == bean.endDate) {
                    bean.endDate = ""
                }
                list.add(bean)
            }
        }
        // 显示离职人员时，继续查询离职人员
        if (isShowHistorical) {
            // The first-stage list is not posted here. The nested listener posts it later, either
            // extended with former staff or unchanged.
            searchFormerStaff(list)
            return
        }
        // 落地数据
        mDatas.postValue(list)
    }

    private fun searchFormerStaff(datas: ArrayList<ContactSearchItemBean>) {
        // 构造,执行类
        val builder: HttpRequest.Builder =
            HttpRequest.Builder("/DorlevikPlatform/mobileInterface/searchFormerStaff.mob")
        builder.addParams("name", mSearchNameStr)
        builder.addParams("struTreeCode", mSearchStruTreeCodeStr)
        //request
        MHttpClient.request(
            AppContext.getInstance().applicationContext,
            builder,
            object : IHttpRespListener {
                override fun onSuccess(result: String) {
                    // 取得json的头部内容
                    val resultJson = JsonUtils.toJson(result)
                    // 查询 离职 jsonArray
                    val jsonArray = resultJson.optJSONArray("jsonList")
                    // With no former-staff entries, the first-stage list is posted as is, so a
                    // missing array here is not treated as an error.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        mDatas.postValue(datas)
                        return
                    }

                    // 构造储存本次解析的 集合
                    val list = ArrayList<ContactSearchItemBean>()
                    val len = jsonArray.length()
                    for (i in 0 until len) {

                        // 取得json数组每一个item的内容
                        val item: JSONObject = jsonArray.optJSONObject(i)
                        // 解析item的基础内容
                        val bean = parseItemBean(item)

                        // begin_date 入职时间
                        bean.beginDate = item.optString("begin_date")
                        // end_date 离职时间
                        bean.endDate = item.optString("end_date")
                        // 设置begin_date endDate item 入离职时间其中有一个是null的时候置空
                        // 入离职时间有可能是"null"字符串
                        if ("null" == bean.beginDate) {
                            bean.beginDate = ""
                        }
                        // 入离职时间有可能是"null"字符串
                        if ("null" == bean.endDate) {
                            bean.endDate = ""
                        }
                        // Former-staff beans are appended after the first-stage items already in
                        // datas, so the first-stage results come first in the posted list.
                        datas.add(bean)
                    }

                    datas.addAll(0, list)
                    // 落地数据
                    mDatas.postValue(datas)

                }

                // Failure at this stage posts null and discards the first-stage list that was
                // already parsed.
                override fun onError(error: RsHttpError) {
                    // 请求失败时回调null
                    mDatas.postValue(null)
                }

            })
    }

    /**
     * Used by both stages. It copies the common keys and turns a "null" postName into an empty
     * string. It sets tip to the contact label only when type is exactly "staff"; any other value,
     * including a missing type, gets the department label.
     */
    private fun parseItemBean(json: JSONObject): ContactSearchItemBean {
        val bean = ContactSearchItemBean()
        // changeId
        bean.changeId = json.optString("changeId")
        // staffId
        bean.staffId = json.optString("staffId")
        // name
        bean.name = json.optString("name")
        // userId
        bean.userId = json.optString("userId")
        // userPhoto
        bean.userPhoto = json.optString("userPhoto")
        // struId
        bean.struId = json.optString("struId")
        // rootId
        bean.rootId = json.optString("rootId")
        // postName
        bean.postName = json.optString("postName")
        // path
        bean.path = json.optString("path")
        // struTreeCode
        bean.struTreeCode = json.optString("struTreeCode")
        // inUse
        bean.inUse = json.optString("inUse")
        // type
        bean.type = json.optString("type")
        // 解析item对象后的操作

        if ("null" == bean.postName) {
            bean.postName = ""
        }
        if ("staff" == bean.type) {
            bean.tip = "联系人"
        } else {
            bean.tip = "部门"
        }

        return bean
    }


    /**
     * Handles only the first request; the former-staff request has its own listener, which also
     * posts null.
     */
    override fun onError(error: RsHttpError) {
        // 请求失败时回调null
        mDatas.postValue(null)
    }
}
