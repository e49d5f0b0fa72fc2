/*
 * Loads the organization member list from a local cache or from the allUser endpoint and publishes
 * the parsed beans through mResultDatas. requestDatas chooses the source, and the HTTP client
 * calls onSuccess or onError on this object, which posts the outcome. mCacheResult carries the
 * caching decision from requestDatas to onSuccess, so the raw response is saved only for requests
 * without a nickname filter.
 */
package com.priletec.redvoice.ui.org.controller

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.org.bean.OrgUserListItemBean
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.CommonDataStorageUtils
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

/**
 * description: 组织人员VModel
 */
class OrgUserListViewModel : ViewModel(), IHttpRespListener {
    private val KEY_USER_LIST = "user_list"

    /**
     * Receives a parsed list on a cache hit or a successful response, and null on a network error.
     * Values are posted with postValue, so they can be delivered from background callback threads.
     */
    var mResultDatas: MutableLiveData<ArrayList<OrgUserListItemBean>> = MutableLiveData()

    private var mCacheResult = true


    /**
     * 请求数据
     */
    fun requestDatas(isForce: Boolean = false, nickName: String? = null) {
        // Unless forced or filtered by nickname, the cached response is used. An empty cache, or one
        // that parses to no users, falls through to the network request.
        if (!isForce && nickName.isNullOrEmpty()) {
            val str = CommonDataStorageUtils.getCacheDataByKey(KEY_USER_LIST)
            val beans = parseDatas(str)
            if (beans.size > 0) {
                RsLog.d("加载缓存用户列表数据.")
                mResultDatas.postValue(beans)
                return
            }
        }
        val builder = HttpRequest.Builder("/fastdev/api/redTeams/allUser")
        builder.addParams("pageNo", "1")
        // A single page of up to 2000 users is requested, and no further pages are fetched.
        builder.addParams("pageSize", "2000")
        builder.addParams("nickName", nickName)
        mCacheResult = nickName.isNullOrEmpty()
        MHttpClient.requestFastDev(AppContext.getInstance().applicationContext, builder, this)
    }

    override fun onSuccess(result: String) {
        // 缓存数据
        if (mCacheResult) {
            CommonDataStorageUtils.saveData(KEY_USER_LIST, result)
        }
        val beans = parseDatas(result)
        mResultDatas.postValue(beans)
    }

    private fun parseDatas(result: String): ArrayList<OrgUserListItemBean> {
        val beans: ArrayList<OrgUserListItemBean> = arrayListOf()
        // Only userId, nickName (stored as userName), postName and imageUrl are read from each
        // element of data.datas. pinyinStr and nameCard keep their empty defaults, and a missing
        // data object or array yields an empty list.
        val jData = JsonUtils.toJson(result).optJSONObject("data")
        if (null != jData) {
            jData.optJSONArray("datas")?.let {
                for (i in 0 until it.length()) {
                    val jItem = it.optJSONObject(i)
                    val bean = OrgUserListItemBean()
                    bean.userId = jItem.optString("userId")
                    bean.userName = jItem.optString("nickName")
                    bean.postName = jItem.optString("postName")
                    bean.imageUrl = jItem.optString("imageUrl")
                    beans.add(bean)
                }
            }
        }
        return beans
    }

    override fun onError(error: RsHttpError) {
        mResultDatas.postValue(null)
    }
}
