/*
 * Loads one category's messages through the base class's requestMsgList, without the type refresh
 * that MsgListFragment2 adds first.
 */
package com.priletec.redvoice.ui.msg.fragment

import android.os.Bundle

import com.priletec.rsbaselib.utils.EXTRA

/**
 * Description: 单一分类的消息列表，分类代码由参数EXTRA.DATA_2传入，标题与未读数由基类读取
 */
class MsgListWithTypeFragment : MsgListBaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument passes null to setMsgType.
        setMsgType(arguments?.getString(EXTRA.DATA_2))
        showLoadingDialog()
        requestMsgList()
    }
}
