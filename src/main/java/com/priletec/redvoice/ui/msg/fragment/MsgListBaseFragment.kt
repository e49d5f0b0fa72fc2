/*
 * Shows a paged list of messages, filtered by one message type or covering all types, and lets the
 * user open a message or mark one or all messages as read. Refresh and load-more both go through
 * requestMsgList, which fetches a page, adds each type's icon and name from MsgUtils, and hands
 * the rows to the base adapter. onRVBindItemViewHolder builds each row by inflating one of four
 * content layouts into a shared item shell. mUnReadCount is changed by list loads, single reads
 * and batch reads, and it decides whether the mark-all-read image shows.
 */
package com.priletec.redvoice.ui.msg.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.msg.bean.MsgListItemBean
import com.priletec.redvoice.ui.msg.utils.MsgUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

import org.jetbrains.anko.textColorResource

/**
 * Description: 消息列表基类
 */
open class MsgListBaseFragment : EHRBaseRecyclerViewFragment<MsgListItemBean>() {

    /**
     * Null until onViewCreated runs, so network callbacks reach it through safe calls.
     */
    private var mSetAllReadImageView: ImageView? = null
    /**
     * Null or empty means the list covers every message type; that choice decides the confirmation
     * dialog, the msg_type request parameter and the page-one unread recount. Both this public var
     * and setMsgType write it.
     */
    var mMsgTypeStr: String? = null

    /**
     * Unread count behind the mark-all-read image's visibility; at 0 the image is GONE. It starts
     * from the "extra_data1" argument, is recomputed on page one of the all-types list, drops by
     * one per single read and is zeroed by a batch read.
     */
    private var mUnReadCount = 0

    /**
     * Wires up the title bar and the mark-all-read image; the root layout from onCreateRootView
     * must contain every id looked up here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back arrow goes through the activity's onBackPressed, so the host activity's own
        // back handling applies.
        view.findViewById<ImageView>(R.id.rs_base_titlebar_left_img).setOnClickListener { this.activity?.let { activity -> activity.onBackPressed() } }

        view.findViewById<TextView>(R.id.rs_base_titlebar_content_tv).apply {
            // With no arguments the title stays as inflated and the count stays 0. A Bundle
            // returns null for a missing string key and 0 for a missing int key.
            if (arguments != null) {
                text = arguments!!.getString(EXTRA.DATA)
                mUnReadCount = arguments!!.getInt("extra_data1")
            }
        }

        mSetAllReadImageView = view.findViewById(R.id.msg_list_set_all_read_img)
        // Initial visibility from the seeded count, e.g. an argument of 3 shows the image.
        mSetAllReadImageView?.let { imageView -> imageView.visibility = if (mUnReadCount == 0) View.GONE else View.VISIBLE }
        // The non-null assertion throws if the root layout lacks msg_list_set_all_read_img.
        mSetAllReadImageView!!.setOnClickListener {
            // Marking every type as read asks for confirmation first; a list filtered to one type
            // marks it read straight away.
            if (mMsgTypeStr.isNullOrEmpty()) {
                showNotifyDialog("将所有消息标为已读？", "标为已读", "取消", false, object : IDialogClickListener {
                    override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                        setAllMessageRead()
                    }

                    override fun onCancelBtnClickByDialog(dialog: Dialog?) {}
                })
            } else {
                setAllMessageRead()
            }

        }
    }

    /**
     * 刷新，加载数据
     */
    override fun onRefreshListView() {
        // Refresh and load-more share one request; the page number sent is whatever
        // getRVListPageNum returns when the request is built.
        requestMsgList()
    }

    /**
     * 加载更多
     */
    override fun onLoadingMoreDatas() {
        // Same path as refresh; only the current page number from the base class differs.
        requestMsgList()
    }

    /**
     * Has the same effect as assigning mMsgTypeStr directly. Set it before the first load, because
     * every request reads it.
     */
    fun setMsgType(msgType: String?) {
        this.mMsgTypeStr = msgType
    }

    /**
     * 获取消息
     */
    protected fun requestMsgList() {
        //获取全部消息的第一页时，按各类型未读数刷新全部已读按钮
        if (mMsgTypeStr.isNullOrEmpty() && 1 == getRVListPageNum()) {
            // Reset before summing so that repeated refreshes do not add up. Example: types with
            // unread counts 2, 0 and 3 give 5, and the image shows.
            mUnReadCount = 0
            MsgUtils.getMsgTypeDatas().forEach { bean -> mUnReadCount += bean.unReadCount }
            mSetAllReadImageView?.visibility = if (mUnReadCount == 0) View.GONE else View.VISIBLE
        }

        // Query for one page: user id, page number, page size and the optional type filter.
        HttpRequest.Builder("/redapi/sp/tech/redteams/message/list.mob").apply {
            addParams("user_id", AppConfigClient.appConfigClient.userId)
            addParams("page", getRVListPageNum().toString())
            addParams("size", getRVListPageSize().toString())
            addParams("msg_type", mMsgTypeStr)
            setMethod(0)
        }.let {
            // On error only the loading dialog is dismissed, so the adapter keeps the rows it
            // already has.
            MHttpClient.requestFastDev(activity, it, object : IHttpRespListener {
                override fun onError(error: RsHttpError) {
                    dissLoadingDialog()
                }

                override fun onSuccess(result: String) {
                    dissLoadingDialog()

                    // Reads the response as data.list; a missing data object or list leaves
                    // dataList empty, and that empty list is still handed to the adapter.
                    val jsonObject = JsonUtils.toJson(result)

                    val dataList = arrayListOf<MsgListItemBean>()
                    jsonObject.optJSONObject("data")?.let { rootObject ->
                        rootObject.optJSONArray("list")?.let { listArray ->
                            val msgTypeList = MsgUtils.getMsgTypeDatas()
                            // For each raw item, the first message type whose code equals the
                            // item's msgType supplies its icon and display name. The break keeps
                            // the first match. Items with no matching type keep whatever
                            // parsedMsgItemBean gave them.
                            for (index in 0 until listArray.length()) {
                                val msgItemBean = MsgUtils.parsedMsgItemBean(listArray.optJSONObject(index))
                                for (msgTypeItemBean in msgTypeList) {
                                    if (msgItemBean.msgType == msgTypeItemBean.code) {
                                        msgItemBean.icon = msgTypeItemBean.icon
                                        msgItemBean.msgTypeStr = msgTypeItemBean.name
                                        break
                                    }
                                }
                                dataList.add(msgItemBean)
                            }
                        }
                    }

                    // Rows are passed on in server order; how they merge with earlier pages is
                    // left to the base fragment.
                    notifyDataSetChanged4Adapter(dataList)
                }
            })
        }
    }

    /**
     * 消息点击
     */
    internal fun onItemClick(viewPosition: Int, messageUrl: String?) {
        // The read call goes out before the URL check, so tapping a message with no URL still
        // marks it read.
        setMessageRead(viewPosition)

        // Null or empty URLs open nothing.
        if (messageUrl.isNullOrEmpty()) return

        // Opens the message URL in the in-app web activity, together with an "extra_boolean" flag
        // set to true.
        val intent = Intent(activity, H5WebViewActivity::class.java).apply {
            putExtra(EXTRA.WEB_URL, messageUrl)
            putExtra("extra_boolean", true)
        }
        startActivity(intent)
    }

    /**
     * 设置消息已读
     */
    private fun setMessageRead(viewPosition: Int) {
        // viewPosition is the position captured when the row was bound, and it is used both for
        // getItem and for the later notifyItemChanged.
        val item: MsgListItemBean = getRVAdapter().getItem(viewPosition)
        // readStatus "1" means read; an already-read item sends no request and changes no count.
        if ("1" == item.readStatus) return

        RsLog.d("设置消息已读. viewPosition = $viewPosition, $item")

        HttpRequest.Builder("/redapi/sp/tech/redteams/message/read.mob").apply {
            addParams("msg_id", item.msgId)
        }.let {
            // Failures are ignored: the item stays unread locally, so a later tap tries again.
            MHttpClient.requestRedApi(activity, it, object : IHttpRespListener {
                override fun onError(error: RsHttpError) {}

                override fun onSuccess(result: String) {
                    // The guard keeps the count from going below zero when the seeded or summed
                    // count was already 0.
                    if (mUnReadCount > 0) {
                        mUnReadCount--
                    }
                    mSetAllReadImageView?.let { imageView -> imageView.visibility = if (mUnReadCount == 0) View.GONE else View.VISIBLE }
                    // Gives the launching activity RESULT_OK when this activity finishes, so it
                    // can tell that read state changed.
                    activity?.setResult(Activity.RESULT_OK)

                    // Local state is updated only after the server confirms, and only this row is
                    // rebound, which hides its red dot.
                    item.readStatus = "1"
                    getRVAdapter().notifyItemChanged(viewPosition)
                }
            })
        }
    }

    /**
     * 设置全部消息已读
     */
    internal fun setAllMessageRead() {
        // The loading dialog is dismissed on both success and error.
        showLoadingDialog()

        // Without a type filter there is no msg_type parameter, so the request covers all of the
        // user's messages; with one it covers only that type.
        HttpRequest.Builder("/redapi/sp/tech/redteams/message/batch/read.mob").apply {
            addParams("user_id", AppConfigClient.appConfigClient.userId)
            if (!mMsgTypeStr.isNullOrEmpty()) {
                addParams("msg_type", mMsgTypeStr)
            }
        }.let {
            MHttpClient.requestRedApi(activity, it, object : IHttpRespListener {
                override fun onError(error: RsHttpError) {
                    dissLoadingDialog()
                }

                override fun onSuccess(result: String) {
                    // Zeroing the count hides the mark-all-read image whatever its previous value
                    // was.
                    mUnReadCount = 0
                    mSetAllReadImageView?.let { imageView -> imageView.visibility = if (mUnReadCount == 0) View.GONE else View.VISIBLE }
                    dissLoadingDialog()
                    // The subclass hook runs after the dialog is dismissed and before the activity
                    // result is set.
                    onSuccess4SetAllMessageRead()
                    activity?.setResult(Activity.RESULT_OK)

                    // Only rows already loaded are flagged as read, and one full rebind clears
                    // every red dot; the safe call allows a null data list.
                    getRVAdapter().datas?.forEach { item -> item.readStatus = "1" }
                    getRVAdapter().notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Empty by default; subclasses override it to react after a successful batch read.
     */
    protected open fun onSuccess4SetAllMessageRead() {

    }

    /**
     * Rebuilds the whole row on every bind, because holders are recycled. Background, click
     * listener, content views, badge and margins are all reset on each pass, so nothing carries
     * over from the previous row.
     */
    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: MsgListItemBean) {

        // All three margins derive from one dimension. Example: 30 px gives top 30 and a default
        // bottom of 30 / 3 = 10. The display-type branches later set it to 30 / 3 * 4 = 40, using
        // integer division, so 32 gives 10 * 4 = 40. An emergency or important badge sets it to 0.
        val leftRightDp = resources.getDimensionPixelOffset(R.dimen.rs_media_half)
        val topDp = leftRightDp
        var bottomDp = leftRightDp / 3

        holder.itemView.findViewById<RelativeLayout>(R.id.msg_list_item_root_view_layout).let { rootViewLayout ->
            holder.itemView.findViewById<ImageView>(R.id.msg_list_item_type_img).let { typeImg ->
                holder.itemView.findViewById<TextView>(R.id.msg_list_item_type_name_tv).apply { text = data.msgTypeStr }.let { typeNameTv ->
                    holder.itemView.findViewById<TextView>(R.id.msg_list_item_time_tv).apply { text = data.createTime }.let { timeTv ->
                        holder.itemView.findViewById<ImageView>(R.id.msg_list_item_red_circle_img).let { redCircleImg ->
                            holder.itemView.findViewById<ImageView>(R.id.msg_list_item_emergency_img).let { emergencyImg ->

                                EHRImageLoader.loadImage(typeImg, data.icon, R.mipmap.msg_list_item_type_link_icon)
                                // The red dot shows for any readStatus other than "1", including
                                // null.
                                redCircleImg.visibility = if ("1" == data.readStatus) View.GONE else View.VISIBLE
                                // Restores the default pressed-state background, because a card
                                // with buttons switches this row to a plain white shape.
                                rootViewLayout.setBackgroundResource(R.drawable.selector_msg_list_item_bg)

                                // Inflating with attachToRoot true adds a child on every bind, so
                                // clearing contentLayout first keeps a single content view per
                                // row.
                                holder.itemView.findViewById<LinearLayout>(R.id.msg_list_item_content_layout).let { contentLayout ->
                                    contentLayout.removeAllViews()

                                    // Four display types are handled: action_card, oa and link
                                    // each have their own layout, and any other value, including
                                    // null, falls to the plain text layout.
                                    if ("action_card" == data.msgDisplayType) {

                                        LayoutInflater.from(holder.itemView.context).inflate(R.layout.msg_list_item_card_layout, contentLayout, true).let { rootView ->
                                            rootView.findViewById<ImageView>(R.id.msg_list_item_card_header_img).let { imageView ->
                                                rootView.findViewById<TextView>(R.id.msg_list_item_title_tv).apply { text = data.titleStr }.let { titleTv ->
                                                    rootView.findViewById<TextView>(R.id.msg_list_item_content_tv).apply { text = data.contentStr }.let { contentTv ->
                                                        rootView.findViewById<View>(R.id.msg_list_item_card_btn_line_view).let { btnLineView ->
                                                            rootView.findViewById<LinearLayout>(R.id.msg_list_item_card_btn_layout).let { btnLayout ->

                                                                EHRImageLoader.loadImage(imageView, data.imageUrl, R.mipmap.msg_list_item_content_banner_bg)
                                                                titleTv.text = data.titleStr
                                                                contentTv.text = data.contentStr
                                                                // The button branch below decides this TextView's
                                                                // final visibility; it is VISIBLE when there are
                                                                // buttons and GONE when there are none.
                                                                contentTv.visibility = if (data.contentStr!!.isEmpty()) View.GONE else View.VISIBLE

                                                                // The button area is rebuilt from scratch, so a
                                                                // recycled row never keeps another row's buttons.
                                                                btnLayout.removeAllViews()

                                                                // A card with buttons is opened only through its
                                                                // buttons, each with its own URL. A card without
                                                                // buttons behaves like the other types: the whole
                                                                // row opens messageUrl.
                                                                if (!data.btnList.isNullOrEmpty()) {
                                                                    btnLineView.visibility = View.VISIBLE
                                                                    btnLayout.visibility = View.VISIBLE
                                                                    contentTv.visibility = View.VISIBLE
                                                                    // The white shape replaces the selector, so the row
                                                                    // shows no press feedback, because the row itself
                                                                    // does not take clicks.
                                                                    rootViewLayout.setBackgroundResource(R.drawable.shape_rectangle_white_bg)
                                                                    // Only the buttons open links, so a recycled row drops the previous row's click.
                                                                    rootViewLayout.setOnClickListener(null)

                                                                    // Button height is 40dp in pixels. At a density of 2
                                                                    // this gives 80 px, and btnHeight / 40 gives a
                                                                    // separator 2 px thick.
                                                                    val btnHeight = PublicUtils.dip2px(context, 40F)
                                                                    val splitLineParams: LinearLayout.LayoutParams//分割线参数
                                                                    val params: LinearLayout.LayoutParams//按钮参数
                                                                    // btnOrientation "0" stacks full-width buttons with
                                                                    // full-width horizontal separators. Any other value,
                                                                    // including null, lays the buttons out in a row with
                                                                    // equal weights and vertical separators half a
                                                                    // button tall.
                                                                    if ("0" == data.btnOrientation) {
                                                                        btnLayout.orientation = LinearLayout.VERTICAL
                                                                        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight)
                                                                        splitLineParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight / 40)
                                                                    } else {
                                                                        btnLayout.orientation = LinearLayout.HORIZONTAL
                                                                        params = LinearLayout.LayoutParams(0, btnHeight, 1F)
                                                                        splitLineParams = LinearLayout.LayoutParams(btnHeight / 40, btnHeight / 2)
                                                                    }

                                                                    // Separators go only before the second and later
                                                                    // buttons, so n buttons get n - 1 separators.
                                                                    data.btnList!!.forEachIndexed { index, bean ->

                                                                        if (index > 0) {
                                                                            // each separator needs its own view, a view can only have one parent
                                                                            val splitLineView = View(btnLayout.context)
                                                                            // Separators take their colour from a background
                                                                            // resource and their size from splitLineParams.
                                                                            splitLineView.setBackgroundResource(R.color.base_underline_color)
                                                                            btnLayout.addView(splitLineView, splitLineParams)
                                                                        }

                                                                        // Each button is a plain centred TextView styled in
                                                                        // code, so there is no layout file for it.
                                                                        val btnView = TextView(btnLayout.context)
                                                                        btnView.gravity = Gravity.CENTER

                                                                        btnView.textColorResource = R.color.base_blue
                                                                        btnView.text = bean.btnTitle
                                                                        btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                                                                        btnView.setBackgroundResource(R.drawable.selector_listview_item_default_bg)

                                                                        // The listener captures this bind's viewPosition and
                                                                        // this button's actionUrl. A tap marks the message
                                                                        // read and then opens actionUrl if it is not empty.
                                                                        btnView.setOnClickListener {
                                                                            RsLog.d("btn onClick. ${bean.btnTitle}")
                                                                            onItemClick(viewPosition, bean.actionUrl)
                                                                        }
                                                                        btnLayout.addView(btnView, params)
                                                                    }
                                                                } else {
                                                                    btnLineView.visibility = View.GONE
                                                                    btnLayout.visibility = View.GONE
                                                                    contentTv.visibility = View.GONE

                                                                    // Cards without buttons get the larger bottom
                                                                    // margin, like the other display types, unless a
                                                                    // badge zeroes it below.
                                                                    bottomDp = leftRightDp / 3 * 4
                                                                    // The whole row opens the message's own URL.
                                                                    rootViewLayout.setOnClickListener {
                                                                        RsLog.d("onRVItemClick. $data")
                                                                        onItemClick(viewPosition, data.messageUrl)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if ("oa" == data.msgDisplayType) {

                                        // OA rows show an OA type label, a title and content, and
                                        // the whole row opens messageUrl.
                                        LayoutInflater.from(holder.itemView.context).inflate(R.layout.msg_list_item_oa_layout, contentLayout, true).let { rootView ->

                                            rootView.findViewById<TextView>(R.id.msg_list_item_oa_type_tv).apply { text = data.oaTypeStr }.let { oaTypeTv ->
                                                rootView.findViewById<TextView>(R.id.msg_list_item_title_tv).apply { text = data.titleStr }.let { titleTv ->
                                                    rootView.findViewById<TextView>(R.id.msg_list_item_content_tv).apply { text = data.contentStr }.let { contentTv ->

                                                        titleTv.visibility = if (data.titleStr!!.isEmpty()) View.GONE else View.VISIBLE
                                                        // The listener captures this bind's data and
                                                        // position, so a recycled row replaces it on the
                                                        // next bind.
                                                        rootViewLayout.setOnClickListener {
                                                            RsLog.d("onRVItemClick. $data")
                                                            onItemClick(viewPosition, data.messageUrl)
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        // Set after inflation, so an emergency or important badge
                                        // below can still override it.
                                        bottomDp = leftRightDp / 3 * 4
                                    } else if ("link" == data.msgDisplayType) {

                                        // Link rows show a picture only when imageUrl is not
                                        // empty.
                                        LayoutInflater.from(holder.itemView.context).inflate(R.layout.msg_list_item_link_layout, contentLayout, true).let { rootView ->

                                            rootView.findViewById<ImageView>(R.id.msg_list_item_link_pic_img).let { picImg ->
                                                rootView.findViewById<TextView>(R.id.msg_list_item_title_tv).apply { text = data.titleStr }.let { titleTv ->
                                                    rootView.findViewById<TextView>(R.id.msg_list_item_content_tv).apply { text = data.contentStr }.let { contentTv ->

                                                        if (TextUtils.isEmpty(data.imageUrl)) {
                                                            // Hiding the picture here matters on recycled rows
                                                            // that showed one before.
                                                            picImg.visibility = View.GONE
                                                        } else {
                                                            picImg.visibility = View.VISIBLE
                                                            EHRImageLoader.loadImage(picImg, data.imageUrl, R.mipmap.msg_list_item_content_banner_bg)
                                                        }

                                                        // The whole row opens messageUrl.
                                                        rootViewLayout.setOnClickListener {
                                                            RsLog.d("onRVItemClick. $data")
                                                            onItemClick(viewPosition, data.messageUrl)
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        // The larger bottom margin, the same as for the other
                                        // display types.
                                        bottomDp = leftRightDp / 3 * 4
                                    } else {

                                        // The fallback layout shows only a title; every
                                        // unrecognized display type renders this way.
                                        LayoutInflater.from(holder.itemView.context).inflate(R.layout.msg_list_item_text_layout, contentLayout, true).let { rootView ->
                                            rootView.findViewById<TextView>(R.id.msg_list_item_title_tv).apply { text = data.titleStr }.let { titleTv ->
                                                rootViewLayout.setOnClickListener {
                                                    RsLog.d("onRVItemClick. $data")
                                                    onItemClick(viewPosition, data.messageUrl)
                                                }
                                            }
                                        }
                                        // The larger bottom margin, unless a badge zeroes it
                                        // below.
                                        bottomDp = leftRightDp / 3 * 4
                                    }

                                    // The "emergency" and "important" levels both show a badge and
                                    // drop the bottom margin to 0, overriding every value set
                                    // above. Any other value hides the badge, which recycled rows
                                    // need.
                                    when (data.emergency) {
                                        "emergency" -> {
                                            bottomDp = 0
                                            emergencyImg.visibility = View.VISIBLE
                                            emergencyImg.setImageResource(R.mipmap.msg_list_item_emergency_urgent)
                                        }
                                        "important" -> {
                                            bottomDp = 0
                                            emergencyImg.visibility = View.VISIBLE
                                            emergencyImg.setImageResource(R.mipmap.msg_list_item_emergency_important)
                                        }
                                        else -> {
                                            emergencyImg.visibility = View.GONE
                                        }
                                    }

                                    ((contentLayout.layoutParams as RelativeLayout.LayoutParams?).let { params ->
                                        if (params == null) RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) else params
                                    }).setMargins(leftRightDp, topDp, leftRightDp, bottomDp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every view type uses the same shell layout; rows differ only in the content inflated into it
     * at bind time.
     */
    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.msg_list_item_layout2
    }

    /**
     * This root layout must supply the title bar ids and the mark-all-read image that
     * onViewCreated looks up.
     */
    override fun onCreateRootView(): Int {
        return R.layout.msg_list_base_fragment
    }
}
