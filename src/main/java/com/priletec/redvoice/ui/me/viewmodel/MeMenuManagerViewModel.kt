/*
 * Builds the list for the personal-center menu editor: it loads all menus, then the user's
 * personal menus, and then merges the two lists held in AppConfigClient into one list with header
 * rows. requestDatas starts the chain. An error from either request goes to onError, which posts
 * null. Only the second request's success reaches onSuccess, which posts the merged list to
 * mDatas.
 */
package com.priletec.redvoice.ui.me.viewmodel

import com.priletec.redvoice.module.mvc.CommonViewModel
import com.priletec.redvoice.ui.login.UserMenuBean
import com.priletec.redvoice.ui.me.utils.MeMenuUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.http.error.RsHttpError

/**
 *  个人中心 -> 编辑菜单。
 */
class MeMenuManagerViewModel : CommonViewModel<ArrayList<UserMenuBean>>() {

    /**
     * The personal request starts only after the full-list request succeeds, so onSuccess never
     * runs after the first step fails.
     */
    override fun requestDatas(vararg params: String) {
        //1. 先全量获取
        MeMenuUtils.requestAllMenuList(AppContext.getInstance().applicationContext, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                //2.再获取个人的
                reqPersonalMenus()
            }

            override fun onError(error: RsHttpError) {
                this@MeMenuManagerViewModel.onError(error)
            }
        })
    }


    /**
     * 2. 获取个性化的
     */
    private fun reqPersonalMenus() {
        MeMenuUtils.requestPersonalMenuList(AppContext.getInstance().applicationContext, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                this@MeMenuManagerViewModel.onSuccess(result)
            }

            override fun onError(error: RsHttpError) {
                this@MeMenuManagerViewModel.onError(error)
            }
        })
    }

    /**
     * 3. 获取个性化成功，处理列表
     */
    override fun onSuccess(result: String) {
        // Both lists are read from AppConfigClient; the result string is not used here.
        val mLayoutMenuList = AppConfigClient.appConfigClient.allMenuList
        val mPersonalLayoutMenuList = AppConfigClient.appConfigClient.personalMenuList

        // Personal menus come first in their own order, and each menu from the full list whose id
        // is not already present is appended after them.
        val mMergeList = ArrayList<UserMenuBean>(mPersonalLayoutMenuList)
        if (mPersonalLayoutMenuList.isNotEmpty()) {
            for (it in mLayoutMenuList) {
                val mHasContain = mMergeList.any { bean ->
                    return@any bean.id == it.id
                }
                if (!mHasContain) mMergeList.add(it)
            }
            //["已添加(长按可拖拽排序)", "更多"]
            val mMoreTitleMenu = UserMenuBean()
            mMoreTitleMenu.viewType = 1
            mMoreTitleMenu.name = "更多"
            // Personal items fill indices 0 to size-1, so the "更多" header sits right after them;
            // e.g. personal [A,B] and all [A,B,C] give [A,B,更多,C].
            mMergeList.add(mPersonalLayoutMenuList.size, mMoreTitleMenu)
        }

        val mUpTitleMenu = UserMenuBean()
        mUpTitleMenu.viewType = 1
        mUpTitleMenu.name = "已添加(长按可拖拽排序)"
        // Continuing the example, the list becomes [已添加, A, B, 更多, C]; with an empty personal list
        // the full list is skipped and only this header is posted.
        mMergeList.add(0, mUpTitleMenu)

        mDatas.postValue(mMergeList)
    }

    override fun onError(error: RsHttpError) {
        mDatas.postValue(null)
    }
}
