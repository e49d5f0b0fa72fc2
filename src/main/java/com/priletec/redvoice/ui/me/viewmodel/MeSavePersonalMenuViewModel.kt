package com.priletec.redvoice.ui.me.viewmodel

import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.mvc.CommonViewModel
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest

/**
 *  个人中心 -> 编辑菜单，保存到服务器
 */
class MeSavePersonalMenuViewModel : CommonViewModel<String>() {

    /**
     * params[0] is the action and params[1] is menu_id, so fewer than two params throws. staff_id
     * is always the current user's.
     */
    override fun requestDatas(vararg params: String) {
        val mUser = AppConfigClient.appConfigClient.oaUser
        val builder = HttpRequest.Builder("/redapi/sp/tech/redteams/menu/personal/save.mob")
        builder.addParams("action", params[0])
        builder.addParams("menu_id", params[1])
        builder.addParams("staff_id", mUser.staffId)
        MHttpClient.requestFastDev(AppContext.getInstance().applicationContext, builder, this as IHttpRespListener)
    }


    /**
     * Posts "success" whatever the body holds, and null on error, so observers can tell the two
     * apart.
     */
    override fun onSuccess(result: String) {
        mDatas.postValue("success")
    }

    override fun onError(error: RsHttpError) {
        mDatas.postValue(null)
    }
}
