/*
 * Drives the menu requests for a listener supplied by the caller. It fetches all menus, then the
 * personal menus; if the personal list in AppConfigClient is still empty, it subscribes the
 * default menus and fetches once more. Every failure, and an empty list on the second check, ends
 * at mView.onError. A non-empty list ends at mView.onSuccess with the raw result.
 */
package com.priletec.redvoice.ui.me.viewmodel

import android.content.Context
import com.priletec.redvoice.ui.me.utils.MeMenuUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.dorlevik.http.error.RsHttpError

/**
 *  个人中心 -> 编辑菜单。
 */
class PersonalMenuController(private val mContext: Context, private val mView: IHttpRespListener) {

    fun startHttpRequest() {
        //1. 全量获取
        MeMenuUtils.requestAllMenuList(mContext, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                reqPersonalMenus()
            }

            override fun onError(error: RsHttpError) {
                mView.onError(error)
            }
        })
    }


    /**
     * 2. 获取个性化的
     */
    private fun reqPersonalMenus(isExit: Boolean = false) {
        MeMenuUtils.requestPersonalMenuList(mContext, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                val mPersonalLayoutMenuList = AppConfigClient.appConfigClient.personalMenuList
                if (mPersonalLayoutMenuList.isNotEmpty()) {
                    mView.onSuccess(result)
                } else {
                    if (!isExit) {
                        subsDefaultMenu()
                    } else {
                        mView.onError(RsHttpError("获取个性化菜单异常."))
                    }
                }
            }

            override fun onError(error: RsHttpError) {
                mView.onError(error)
            }
        })
    }

    /**
     * 3. 订阅默认个性化菜单
     */
    private fun subsDefaultMenu() {
        MeMenuUtils.requestSubsDefaultMenu(mContext, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                //2. 校验是否订阅成功
                reqPersonalMenus(true)
            }

            override fun onError(error: RsHttpError) {
                mView.onError(error)
            }
        })
    }

}
