/*
 * Shows a dialog that lists customers for a CRM sign-in, lets the user pick one and posts the
 * sign-in with that customer and the location it was given. onActivityCreated reads the location
 * from the fragment arguments and loads the first page. The search box, the clear button and
 * pull-to-refresh all lead back to reqCustomerDatas. Responses are parsed off the main thread in
 * parseDatas and handed to the base class's adapter. The chosen customer lives in
 * mSelectionCrmCustomerBean: item clicks set it, binding reads it to tick one checkbox, and the
 * confirm button sends it through submitBanci.
 */
package com.priletec.redvoice.ui.crm

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.crm.bean.CrmCustomerBean
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.RsBaseRecyclerViewDialogFragment
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshRecyclerView

/**
 * CRM签到-选择打卡客户
 */
class CrmCustomerListDialogFragment : RsBaseRecyclerViewDialogFragment<CrmCustomerBean>(),
    View.OnClickListener {

    /**
     * Told through onConfirmBtnClickByDialog(null) only after the sign-in request succeeds; while
     * null, nobody is notified.
     */
    private var mDialogClickListener: IDialogClickListener? = null

    private lateinit var mSearchInputEdit: EditText
    private lateinit var mSearchDelImgBtn: ImageButton
    private lateinit var mSearchBtn: Button

    /**
     * These keep -1.0 only when the fragment has no arguments at all; with arguments, a missing
     * key reads as 0.0 from Bundle.getDouble. Either value is sent as text, for example "-1.0", by
     * submitBanci.
     */
    private var mLatitude: Double = -1.0
    private var mLongitude: Double = -1.0
    private var mLocationActualAddressStr: String? = null

    /**
     * Single selection that survives reloads and searches, because binding matches it by
     * customer_id and not by object identity, so the same customer fetched again in a new list
     * still shows ticked.
     */
    private var mSelectionCrmCustomerBean: CrmCustomerBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            val title_tv = findViewById<TextView>(R.id.crm_customer_list_title_tv)
            title_tv.text = "选择客户"

            val finish_tv = findViewById<TextView>(R.id.crm_customer_list_finish_tv)
            finish_tv.text = I18nUtils.getString(R.string.rs_base_confirm)
            // Confirm only shows a toast until a customer has been picked.
            finish_tv.setOnClickListener { submitBanci() }

            //----------------------------------------------------------------------------------
            //搜索
            mSearchInputEdit =
                findViewById<View>(R.id.default_search_input_edt) as EditText
            mSearchDelImgBtn =
                findViewById<View>(R.id.default_search_del_imgbtn) as ImageButton
            mSearchBtn = findViewById<View>(R.id.default_search_btn) as Button
            mSearchInputEdit.hint = getString(R.string.default_search_hint_keyword)
            mSearchInputEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Emptying the box hides the clear and search buttons and reloads the unfiltered
                // list, so the clear button resets results through this watcher. Typing only shows
                // the buttons, and no search runs until the search button is pressed.
                override fun afterTextChanged(s: Editable) {
                    if (TextUtils.isEmpty(s)) {
                        mSearchDelImgBtn.visibility = View.GONE
                        mSearchBtn.visibility = View.GONE
                        onSearching(mSearchInputEdit.text.toString().trim())
                    } else {
                        mSearchDelImgBtn.visibility = View.VISIBLE
                        mSearchBtn.visibility = View.VISIBLE
                    }
                }
            })
            mSearchDelImgBtn.setOnClickListener(this@CrmCustomerListDialogFragment)
            mSearchBtn.setOnClickListener(this@CrmCustomerListDialogFragment)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Expected keys are latitude, longitude and address; they are read before the first load
        // but only used later, when the sign-in is sent.
        arguments?.apply {
            mLatitude = this.getDouble("latitude")
            mLongitude = this.getDouble("longitude")
            mLocationActualAddressStr = this.getString("address")
        }

        reqCustomerDatas()
    }

    override fun initRecyclerView(): PullToRefreshRecyclerView {
        return rootView.findViewById(R.id.crm_customer_list_content_rv)
    }

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.PULL_FROM_START
    }

    /**
     * Pull-down first empties the search box, so a refresh returns to the paged, unfiltered list
     * instead of repeating the last search.
     */
    override fun onRefreshListView() {
        this.mSearchInputEdit.setText("")
        reqCustomerDatas()
    }

    override fun onClick(v: View) {
        if (R.id.default_search_del_imgbtn == v.id) { //清空
            mSearchInputEdit.setText("")
        } else if (R.id.default_search_btn == v.id) { //搜索
            onSearching(mSearchInputEdit.text.toString().trim())
        }
    }

    override fun onRVItemClick(view: View, position: Int) {
        super.onRVItemClick(view, position)

        // A position outside the adapter's real items leaves the previous selection as it was. The
        // full notifyDataSetChanged still runs, so every visible checkbox is rebound against the
        // current selection and the old one is unticked.
        if (position in 0 until rvAdapter.realItemCount) {
            mSelectionCrmCustomerBean = rvAdapter.getItem(position) as CrmCustomerBean
        }
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * An empty keyword reloads with the current paging. A non-empty one resets the page number
     * through cleanRVListPageNum and then searches by name.
     */
    private fun onSearching(keyStr: String) {
        if (keyStr.isEmpty()) {
            reqCustomerDatas()
            return
        }
        cleanRVListPageNum()
        reqCustomerDatas(true, keyStr)
    }

    fun setDialogClickListener(listener: IDialogClickListener) {
        mDialogClickListener = listener
    }

    /**
     * 请求客户列表
     */
    private fun reqCustomerDatas(isSearching: Boolean = false, keyStr: String = "") {
        val request = HttpRequest.Builder("/redapi/sp/tech/redteams/signin/customer.mob")
        // Paged loads send the base class's page and size; a search sends only customer_name, so
        // its results are not paged by this request.
        if (!isSearching) {
            request.addParams("page", rvListPageNum.toString())
            request.addParams("size", rvListPageSize.toString())
        } else {
            request.addParams("customer_name", keyStr)
        }
        request.setMethod(0)

        MHttpClient.requestFastDev(context, request, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                parseDatas(isSearching, result)
            }

            override fun onError(error: RsHttpError) {}
        })
    }

    private fun parseDatas(isSearching: Boolean, result: String) {
        // JSON parsing runs in a background task, and the result reaches the adapter on
        // onPostExecute.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<CrmCustomerBean>?>() {
            override fun doInBackground(vararg strings: Any): ArrayList<CrmCustomerBean>? {
                val jsonObj = JsonUtils.toJson(result)
                val data = jsonObj.optJSONObject("data")
                // A missing data object, a missing list or a zero-length list all yield null
                // rather than an empty list.
                if (data != null) {
                    val listArray = data.optJSONArray("list")
                    if (listArray != null && listArray.length() != 0) {

                        val resultList = ArrayList<CrmCustomerBean>()
                        val length = listArray.length()
                        for (i in 0 until length) {
                            val tempObj = listArray.optJSONObject(i)
                            val itemBean = CrmCustomerBean()
                            // Only these five fields are copied from each entry; any other fields
                            // in the response are dropped.
                            itemBean.customer_id = tempObj.optString("customer_id")
                            itemBean.customer_name = tempObj.optString("customer_name")
                            itemBean.customer_tel = tempObj.optString("customer_tel")
                            itemBean.customer_manager_name = tempObj.optString("customer_manager_name")
                            itemBean.customer_addr = tempObj.optString("customer_addr")
                            resultList.add(itemBean)
                        }
                        return resultList
                    }
                }

                return null
            }

            override fun onPostExecute(datas: ArrayList<CrmCustomerBean>?) {
                // Hands the parsed list, or null, to the base class's adapter update.
                notifyDataSetChanged4Adapter(datas)
            }
        })
    }

    private fun submitBanci() {
        // This guard is what makes the later !! on the selection hold.
        if (mSelectionCrmCustomerBean == null) {
            showToast("请选择客户")
            return
        }

        // staff_id is taken from the oaUser in AppConfigClient when the sign-in is sent, not when
        // the dialog opens.
        val oaUser = AppConfigClient.getAppConfigClient().oaUser
        val selection = mSelectionCrmCustomerBean!!

        val request = HttpRequest.Builder("/redapi/sp/tech/redteams/signin/sign.mob")
        request.addParams("lat", mLatitude.toString())
        request.addParams("lng", mLongitude.toString())
        // Null here when the caller passed no address argument.
        request.addParams("address", mLocationActualAddressStr)
        request.addParams("customer_id", selection.customer_id)
        request.addParams("staff_id", oaUser.staffId)

        MHttpClient.requestFastDev(context, request, object : IHttpRespListener {
            override fun onSuccess(result: String) {

                // The listener is told first and the dialog is dismissed afterwards; on error
                // neither happens, so the dialog stays open.
                mDialogClickListener?.apply {
                    onConfirmBtnClickByDialog(null)
                }
                this@CrmCustomerListDialogFragment.dismiss()
            }

            override fun onError(error: RsHttpError) {

            }
        })
    }

    override fun onRVBindItemViewHolder(
        holder: EHRRVBaseVieHolder,
        viewPosition: Int,
        realPosition: Int,
        data: CrmCustomerBean
    ) {
        val selection_cb: CheckBox =
            holder.itemView.findViewById(R.id.crm_customer_dialog_list_item_selection_cb)
        val customer_name_tv: TextView =
            holder.itemView.findViewById(R.id.crm_customer_dialog_list_item_name_tv)
        val customer_addr_tv: TextView =
            holder.itemView.findViewById(R.id.crm_customer_dialog_list_item_addr_tv)

        // Ticked only when an item's customer_id equals the stored selection's; with no selection,
        // every checkbox is cleared, which also resets recycled holders.
        val isSelection = mSelectionCrmCustomerBean != null &&
                data.customer_id == mSelectionCrmCustomerBean!!.customer_id
        selection_cb.isChecked = isSelection
        customer_name_tv.text = data.customer_name
        customer_addr_tv.text = data.customer_addr
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.crm_customer_dialog_list_item_layout
    }

    override fun onCreateRootView(): Int {
        return R.layout.crm_customer_list_dialogfragment
    }
}
