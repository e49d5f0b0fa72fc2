/*
 * Lets the user search the contact directory by name, within an optional department code, and open
 * the chosen result. Typing only toggles the delete and search buttons; a search runs when the
 * icon or search button is tapped, or when the input is cleared. A non-empty key shows a loading
 * dialog and asks ContactSearchViewModel for data. Its mDatas LiveData, observed from onCreate,
 * delivers the list that dismisses the dialog and refills ContactSearchAdapter. Tapping a row
 * opens either the person's detail screen or the department tree, carrying the isShowHistorical
 * flag along.
 */
package com.priletec.redvoice.ui.contacts

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.contacts.bean.ContactSearchItemBean
import com.priletec.redvoice.ui.contacts.bean.ContactUserItemBean
import com.priletec.redvoice.ui.contacts.builder.ContactSearchAdapter
import com.priletec.redvoice.ui.contacts.viewmodel.ContactSearchViewModel
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.rssdk.utils.ViewUtils
import com.dorlevik.rssdk.view.stickylistheaders.ExpandableStickyListHeadersListView

/**
 * @Description ：通讯录的人员查找页面
 *
 */
class ContactSearchActivity : EHRTitleBarBaseActivity(), OnItemClickListener, View.OnClickListener {
    private var mAdapter: ContactSearchAdapter? = null
    private var mHeadersListView: ExpandableStickyListHeadersListView? = null

    private var mSearchLayout: LinearLayout? = null
    private var mSearchInputEdit: EditText? = null
    private var mSearchDelImgBtn: ImageButton? = null
    private var mSearchIcon: ImageView? = null
    private var mSearchBtn: Button? = null

    //部门的code
    private var mStruTreeCode: String? = null

    /**
     * Read once from the launching intent, false if absent, and forwarded to both the detail
     * screen and the tree screen opened from a result.
     */
    private var isShowHistorical = false
    //领域模型相关
    private var mContactSearchViewModel: ContactSearchViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_search_activity)
        mStruTreeCode = intent.getStringExtra(EXTRA.DATA)
        isShowHistorical = intent.getBooleanExtra("isShowHistorical", false)
        initSearchView()
        mHeadersListView = findViewById<View>(R.id.contact_search_listview) as ExpandableStickyListHeadersListView
        mAdapter = ContactSearchAdapter(this, layoutInflater)
        mHeadersListView!!.setAdapter(mAdapter)
        mHeadersListView!!.setOnItemClickListener(this)

        //领域模型，接收事件并回调
        mContactSearchViewModel = ViewModelProvider(this).get(ContactSearchViewModel::class.java)
        // Bound to this activity's lifecycle, so results are delivered only while it is started;
        // each emitted list replaces the adapter's contents.
        mContactSearchViewModel!!.mDatas.observe(this, Observer { result: ArrayList<ContactSearchItemBean> ->
            onFinish4ContactSearch(result)
        })
    }

    private fun initSearchView() {
        mSearchLayout = ViewUtils.findView(this, R.id.search_root_layout)
        mSearchInputEdit = ViewUtils.findView(this, R.id.default_search_input_edt)
        mSearchIcon = ViewUtils.findViewAndClick(this, R.id.default_search_icon_img, this)
        mSearchDelImgBtn = ViewUtils.findViewAndClick(this, R.id.default_search_del_imgbtn, this)
        mSearchBtn = ViewUtils.findViewAndClick(this, R.id.default_search_btn, this)
        mSearchInputEdit!!.hint = getString(R.string.default_search_hint_keyword)
        // Opens the soft keyboard on the input as the page appears, so the user can type at once.
        PublicUtils.showKeyboard(this, mSearchInputEdit)
        mSearchInputEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // With empty text the delete and search buttons are gone, leaving only the search icon
            // to trigger a search.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s)) {
                    mSearchDelImgBtn?.visibility = View.GONE
                    mSearchBtn?.visibility = View.GONE
                } else {
                    mSearchDelImgBtn?.visibility = View.VISIBLE
                    mSearchBtn?.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * 根据关键字进行搜索
     */
    private fun searchByKey(key: String?) {
        // An empty key, such as three spaces trimmed to an empty string, clears the list without
        // sending any request.
        if (TextUtils.isEmpty(key)) {
            mAdapter?.updateDatas(null)
            mAdapter?.notifyDataSetChanged()
        } else {
            // The dialog stays up until onFinish4ContactSearch runs on the ViewModel's reply.
            showLoadingDialog()
            // The key argument serves only the emptiness check; the name sent is re-read from the
            // input and trimmed the same way.
            mContactSearchViewModel!!.requestDatas(getUserName4ContactSearch(), getStruTreeCode4ContactSearch())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.default_search_icon_img, R.id.default_search_btn -> {
                val key = mSearchInputEdit!!.text.toString()
                searchByKey(key.trim())
            }
            R.id.default_search_del_imgbtn -> {
                // Clearing the text fires the watcher, which hides both buttons; the following
                // search with an empty key then empties the result list.
                mSearchInputEdit!!.setText("")
                val search = mSearchInputEdit!!.text.toString()
                searchByKey(search.trim())
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position with no adapter item is ignored.
        val bean = mAdapter?.getItem(position) ?: return
        // Only rows whose type is exactly "staff" open a person; every other type, null included,
        // opens the department tree at that row's struId.
        if ("staff" == bean.type) {
            val detailIntent = Intent(this, ContactDetailActivity::class.java)
            // Copies just userId, name, struId and changeId from the search row; the new bean's
            // other fields keep their defaults.
            val itemBean = ContactUserItemBean()
            itemBean.userId = bean.userId
            itemBean.userName = bean.name
            itemBean.ptStaffStruId = bean.struId
            itemBean.changeId = bean.changeId
            detailIntent.putExtra(EXTRA.DATA, itemBean)
            detailIntent.putExtra("isShowHistorical", isShowHistorical)
            startActivity(detailIntent)
        } else {
            val treeIntent = Intent(this, ContactTreeActivity::class.java)
            treeIntent.putExtra(EXTRA.DATA, bean.struId)
            treeIntent.putExtra("extra_boolean", true)
            treeIntent.putExtra("isShowHistorical", isShowHistorical)
            startActivity(treeIntent)
        }
    }

    /**
     * 通讯录查找人员，根据姓名查找。返回输入框中字符串。
     *
     * @return 姓名
     */
    private fun getUserName4ContactSearch(): String {
        val username = mSearchInputEdit!!.text.toString()
        return username.trim()
    }

    /**
     * 通讯录查找人员，根据部门查找。返回部门Code
     *
     * @return 部门Code
     */
    private fun getStruTreeCode4ContactSearch(): String? {
        return mStruTreeCode
    }

    /**
     * 通讯录搜索人员完成后回调
     */
    private fun onFinish4ContactSearch(result: List<ContactSearchItemBean?>?) {
        // Dismisses the dialog opened by searchByKey before the new rows, which may be null or
        // empty, are shown.
        dissLoadingDialog()
        mAdapter?.updateDatas(result)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Hides the soft keyboard before the up button is handed to the base class, which
            // decides the return value.
            PublicUtils.hideKeyboard(this, mSearchInputEdit)
        }
        return super.onOptionsItemSelected(item)
    }

}
