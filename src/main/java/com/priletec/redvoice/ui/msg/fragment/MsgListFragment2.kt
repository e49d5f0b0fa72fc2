/*
 * Extends MsgListBaseFragment, whose requestMsgList loads the message pages, by putting a
 * message-type request in front of every load. The first display, pull refresh and a RESULT_OK
 * return from a category screen all call requestMsgTypesAndList. It stores the type list through
 * MsgUtils and then always loads the list. Tapping a row's type icon or name looks that type up in
 * the stored list and opens MsgListWithTypeActivity for it.
 */
package com.priletec.redvoice.ui.msg.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.msg.MsgListWithTypeActivity
import com.priletec.redvoice.ui.msg.bean.MsgListItemBean
import com.priletec.redvoice.ui.msg.utils.MsgUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest

/**
 * Description: 全部消息列表。先刷新消息分类(图标、名称、未读数)再加载第一页；点击消息的分类打开该分类的消息列表
 */
class MsgListFragment2 : MsgListBaseFragment() {

    companion object {
        /**
         * onActivityResult matches on this code to tell results from MsgListWithTypeActivity apart
         * from others forwarded to this fragment.
         */
        const val REQ_CODE_MSG_TYPE_LIST = 3101
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The loading dialog is shown only here and on a category return; pull refresh goes
        // straight to requestMsgTypesAndList.
        showLoadingDialog()
        requestMsgTypesAndList()
    }

    override fun onRefreshListView() {
        requestMsgTypesAndList()
    }

    /**
     * 消息分类取得与否都继续加载消息列表，失败时沿用上次保存的分类
     */
    private fun requestMsgTypesAndList() {
        val builder = HttpRequest.Builder("/redapi/sp/tech/redteams/message/type/list.mob")
        // The current user's id is the only parameter.
        builder.addParams("user_id", AppConfigClient.getAppConfigClient().getUserId())
        builder.setMethod(0)
        MHttpClient.requestFastDev(activity, builder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                // The raw response is stored as it is, and openMsgTypeList reads it back through
                // getMsgTypeDatas.
                MsgUtils.saveMsgTypeDatas(result)
                requestMsgList()
            }

            override fun onError(error: RsHttpError) {
                // Errors are ignored so the message list still loads, using whatever type data was
                // stored earlier.
                requestMsgList()
            }
        })
    }

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: MsgListItemBean) {
        super.onRVBindItemViewHolder(holder, viewPosition, realPosition, data)
        // Listeners are set on every bind, so a recycled view always opens the type of the row it
        // now shows.
        holder.itemView.findViewById<ImageView>(R.id.msg_list_item_type_img).setOnClickListener { openMsgTypeList(data.msgType) }
        holder.itemView.findViewById<TextView>(R.id.msg_list_item_type_name_tv).setOnClickListener { openMsgTypeList(data.msgType) }
    }

    private fun openMsgTypeList(msgType: String) {
        // A type code not in the stored list makes the tap do nothing.
        val typeBean = MsgUtils.getMsgTypeDatas().firstOrNull { it.code == msgType } ?: return
        val intent = Intent(activity, MsgListWithTypeActivity::class.java)
        // Name, unread count and code go under EXTRA.DATA, DATA_1 and DATA_2;
        // MsgListWithTypeFragment reads the code back from DATA_2.
        intent.putExtra(EXTRA.DATA, typeBean.name)
        intent.putExtra(EXTRA.DATA_1, typeBean.unReadCount)
        intent.putExtra(EXTRA.DATA_2, typeBean.code)
        startActivityForResult(intent, REQ_CODE_MSG_TYPE_LIST)
    }

    /**
     * 分类列表里改过已读状态，重新加载分类与第一页
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQ_CODE_MSG_TYPE_LIST == requestCode && Activity.RESULT_OK == resultCode) {
            // Paging is reset before reloading, so the first page is fetched again.
            cleanRVListPageNum()
            showLoadingDialog()
            requestMsgTypesAndList()
        }
    }
}
