/*
 * Saves the edited personal menu to the server, then posts "success" on success or null on
 * failure.
 */
package com.priletec.redvoice.ui.me.viewmodel

import com.priletec.redvoice.module.mvc.CommonViewModel
import com.priletec.redvoice.ui.me.utils.MeMenuUtils
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError

/**
 *  个人中心 -> 编辑菜单，保存到服务器
 */
class MeSavePersonalMenuViewModel : CommonViewModel<String>() {

    override fun requestDatas(vararg params: String) {
        // Needs at least two params or indexing throws; the view model itself is the response
        // listener.
        MeMenuUtils.requestSavePersonalMenu(AppContext.getInstance().applicationContext, params[0], params[1], this)
    }


    override fun onSuccess(result: String) {
        mDatas.postValue("success")
    }

    override fun onError(error: RsHttpError) {
        mDatas.postValue(null)
    }
}
