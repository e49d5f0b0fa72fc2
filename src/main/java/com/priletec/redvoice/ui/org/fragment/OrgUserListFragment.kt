/*
 * Shows a searchable, letter-indexed list of organisation users and lets the user pick one or
 * several of them. Confirming either opens a one-to-one chat, creates a new "Work" group from the
 * picks, or, when a group id was passed in, returns only the new picks to the calling activity. On
 * activity creation it observes the view model's result list. When there is a group id it first
 * loads that group's members, and in both cases startHttpRequest resets the selection and asks the
 * view model for data. Each delivered list goes to getPinyin, which prepares rows on a background
 * task and then replaces mAllDatas, mBaldeMap and mSelectionDatas on the main thread before
 * refreshing the adapter.
 */
package com.priletec.redvoice.ui.org.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.org.bean.OrgUserListItemBean
import com.priletec.redvoice.ui.org.builder.OrgUserListAdapter
import com.priletec.redvoice.ui.org.controller.OrgUserListViewModel
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.BladeView
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.PinyinHelper
import com.dorlevik.rssdk.view.stickylistheaders.ExpandableStickyListHeadersListView
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils

/**
 * 组织通讯录-人员列表
 */
class OrgUserListFragment : EHRBaseFragment(), AdapterView.OnItemClickListener {

    /**
     * True lets rows toggle independently, while false keeps only the last tapped row selected. It
     * comes from the "extra_boolean" argument and defaults to true when that key is absent.
     */
    private var isMultiSelect: Boolean = false
    /**
     * True while the search box holds non-blank text. Blade taps are ignored then, because
     * mBaldeMap indexes rows of mAllDatas, not rows of the filtered list.
     */
    private var isSearching: Boolean = false
    private lateinit var mAdapter: OrgUserListAdapter
    private lateinit var mBladeView: BladeView
    private lateinit var mHeadersListView: ExpandableStickyListHeadersListView
    private lateinit var mOrgUserListViewModel: OrgUserListViewModel
    private lateinit var mSearchInputEdit: EditText
    private lateinit var mSelectedAllTv: TextView
    private lateinit var mSelectedTv: TextView
    /**
     * Count shown in mSelectedTv. startHttpRequest resets it to zero, and each finished load sets
     * it to the size of mSelectionDatas.
     */
    private var mSelectionNum: Int = 0
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Users kept after filtering, in the order received. The adapter shows this list whenever no
     * search is active, and both mBaldeMap and mSinglePosition index into it.
     */
    private val mAllDatas = ArrayList<OrgUserListItemBean>()
    /**
     * Picked rows, which after a load also include existing group members marked canRemove =
     * false.
     */
    private val mSelectionDatas = ArrayList<OrgUserListItemBean>()
    /**
     * Maps a pinyin initial to the first row in mAllDatas with that initial. For example, if rows
     * 0 and 3 are the first to start with "Z" and "L", then "L" maps to 3. The whole map is
     * replaced after each load.
     */
    private var mBaldeMap: HashMap<String, Int> = HashMap<String, Int>()
    /**
     * Index in mAllDatas of the single-select row, or -1 when none. It is used to clear the
     * previous row's isSelected flag when another row is tapped.
     */
    private var mSinglePosition: Int = -1

    // 群成员列表（不含自己），用于标记已在群内的人员
    private val mAllGroupMembers = ArrayList<V2TIMGroupMemberFullInfo>()
    /**
     * A non-empty value switches on add-to-group mode: members are loaded before the list, and
     * confirm returns a result instead of opening a chat.
     */
    private var mGroupId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.org_user_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // The null check on arguments comes first, so requireArguments cannot throw here.
            isMultiSelect = requireArguments().getBoolean("extra_boolean", true)
            mGroupId = requireArguments().getString("group_id")
        }
        mSwipeRefreshLayout = view.findViewById(R.id.org_user_list_swiperefreshlayout)
        mHeadersListView = view.findViewById(R.id.org_user_list_listview)
        mBladeView = view.findViewById(R.id.org_user_list_blade_view)
        mSelectedTv = view.findViewById(R.id.org_user_list_selected_num_tv)
        mSelectedAllTv = view.findViewById(R.id.org_user_list_selected_all_tv)
        mSearchInputEdit = view.findViewById(R.id.default_search_input_edt)
        val mConfirmTv = view.findViewById<TextView>(R.id.org_user_list_confirm_tv)
        mConfirmTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@OrgUserListFragment.startChat()
            }
        })
        val layoutInflater = this.layoutInflater
        mAdapter = OrgUserListAdapter(layoutInflater)
        mHeadersListView.setAdapter(mAdapter)
        mSwipeRefreshLayout.setColorSchemeResources(
            R.color.rs_base_srl_scheme_color1,
            R.color.rs_base_srl_scheme_color2,
            R.color.rs_base_srl_scheme_color3
        )
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                RsLog.d("onRefresh.")
                this@OrgUserListFragment.startHttpRequest(true)
            }
        })
        // "#" jumps to the top. Other letters are looked up in mBaldeMap, and the count check
        // skips an index past the adapter's current rows.
        mBladeView.setOnItemClickListener(object : BladeView.OnItemClickListener {
            override fun onItemClick(str: String) {
                if (this@OrgUserListFragment.isSearching) {
                    return
                }
                if ("#" == str) {
                    mHeadersListView.setSelection(0)
                    return
                }
                val integer = this@OrgUserListFragment.mBaldeMap.get(str)
                if (integer != null && integer < mAdapter.getCount()) {
                    mHeadersListView.setSelection(integer)
                }
            }
        })
        mHeadersListView.setOnItemClickListener(this)
        // Every edit re-runs the filter, so clearing the box restores the full list at once.
        mSearchInputEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                this@OrgUserListFragment.search()
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }
        })
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The view model is scoped to this fragment. The observer is bound to viewLifecycleOwner,
        // so delivery stops once the view is destroyed.
        mOrgUserListViewModel = ViewModelProvider(
            this
        )
            .get(OrgUserListViewModel::class.java)
        mOrgUserListViewModel.mResultDatas.observe(
            this.viewLifecycleOwner,
            object : Observer<ArrayList<OrgUserListItemBean>?> {
                override fun onChanged(list: ArrayList<OrgUserListItemBean>?) {
                    this@OrgUserListFragment.onFinishForUserList(list)
                }
            })
        // The dialog is dismissed either in onFinishForUserList on a null result or in
        // onPostExecute after processing.
        showLoadingDialog()

        if (mGroupId.isNullOrEmpty()) {
            startHttpRequest()
        } else {
            loadGroupMembers()
        }
    }

    /**
     * Matching is a case-sensitive substring test on userName against the trimmed query, so "张"
     * matches both "张三" and "小张". Only the adapter's list changes, and mAllDatas is left intact so
     * an empty query can show every row again.
     */
    private fun search() {
        val str = mSearchInputEdit.getText().toString()
        val sequence = str.trim()
        if (sequence.length == 0) {
            this.isSearching = false
            mAdapter.updateDatas(mAllDatas)
            mAdapter.notifyDataSetChanged()
            return
        }
        this.isSearching = true
        val arrayList = ArrayList<OrgUserListItemBean>()
        for (orgUserListItemBean in mAllDatas) {
            if (orgUserListItemBean.userName.contains(sequence)) {
                arrayList.add(orgUserListItemBean)
            }
        }
        mAdapter.updateDatas(arrayList)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * There are three outcomes: group mode returns the new picks, exactly one pick opens a direct
     * chat, and two or more picks create a new group.
     */
    private fun startChat() {
        // Existing group members are also in mSelectionDatas, so only removable rows, which are
        // the newly picked ones, count here.
        if (this.mSelectionDatas.none { it.canRemove }) {
            showNotifyDialog("请选择人员.", true, null)
            return
        }
        // Only canRemove rows are returned. Their ids go under both "list" and "user_id_select",
        // and their name cards go under "user_namecard_select" in the same order. The fragment's
        // own arguments are copied in, and the result code is 3.
        if (!mGroupId.isNullOrEmpty()) {
            RsLog.d("添加群成员....")
            val intent = Intent()
            val arrayList = ArrayList<String>()
            val arrayList2 = ArrayList<String>()
            for (orgUserListItemBean in mSelectionDatas) {
                if (orgUserListItemBean.canRemove) {
                    arrayList2.add(orgUserListItemBean.userId)
                    arrayList.add(orgUserListItemBean.nameCard)
                }
            }
            intent.putExtra("list", arrayList2)
            intent.putStringArrayListExtra("user_namecard_select", arrayList)
            intent.putStringArrayListExtra("user_id_select", arrayList2)
            val extras = arguments
            if (extras != null) {
                intent.putExtras(extras)
            }
            requireActivity().setResult(3, intent)
            requireActivity().finish()
            return
        }
        RsLog.d("start chat....")
        // With a single pick, conversation type 1 is opened with that user's id and name.
        if (1 == this.mSelectionDatas.size) {
            val orgUserListItemBean2 = this.mSelectionDatas[0]
            ContactUtils.startChatActivity(
                orgUserListItemBean2.userId,
                1,
                orgUserListItemBean2.userName,
                null
            )
            requireActivity().finish()
            return
        }
        showLoadingDialog("正在创建群组...")
        // The group name starts with the current user's name, followed by each picked name joined
        // with "、". It is cut by PublicUtils.subStrUtf8 with limit 25, and "..." is appended only
        // when the cut changed the string.
        var nameStr: String? = AppConfigClient.getAppConfigClient().getOAUser().userName
        val arrayList3 = ArrayList<V2TIMCreateGroupMemberInfo>()
        for (orgUserListItemBean3 in this.mSelectionDatas) {
            nameStr += "、" + orgUserListItemBean3.userName
            val v2TIMCreateGroupMemberInfo = V2TIMCreateGroupMemberInfo()
            v2TIMCreateGroupMemberInfo.setUserID(orgUserListItemBean3.userId)
            arrayList3.add(v2TIMCreateGroupMemberInfo)
        }
        val subStr = PublicUtils.subStrUtf8(nameStr, 25)
        val groupName: String = if (subStr == nameStr) subStr else "$subStr..."
        RsLog.d("groupName = $groupName, subStr = $subStr, nameStr = $nameStr")
        val v2TIMGroupInfo = V2TIMGroupInfo()
        v2TIMGroupInfo.setGroupType("Work")
        v2TIMGroupInfo.setGroupName(groupName)
        // On success the returned group id opens a group chat of type 2 and the activity finishes.
        // On error the code and description are shown and the screen stays open.
        V2TIMManager.getGroupManager()
            .createGroup(v2TIMGroupInfo, arrayList3, object : V2TIMValueCallback<String?> {
                override fun onSuccess(str: String?) {
                    this@OrgUserListFragment.dissLoadingDialog()
                    ContactUtils.startChatActivity(str, 2, groupName, "Work")
                    this@OrgUserListFragment.activity?.finish()
                }

                override fun onError(i: Int, str: String) {
                    this@OrgUserListFragment.dissLoadingDialog()
                    this@OrgUserListFragment.showNotifyDialog(
                        "createGroupChat fail:" + i + "=" + str, true, null
                    )
                }
            })
    }

    /**
     * Rows with canRemove false, which are existing group members, ignore taps. Position i refers
     * to the adapter's current list, which may be filtered, so the single-select index is found
     * with indexOf in mAllDatas rather than taken from i.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
        val orgUserListItemBean = this.mAdapter.getItem(i)
        if (!orgUserListItemBean.canRemove) {
            return
        }
        if (this.isMultiSelect) {
            orgUserListItemBean.isSelected = !orgUserListItemBean.isSelected
            if (!orgUserListItemBean.isSelected) {
                this.mSelectionNum--
                this.mSelectionDatas.remove(orgUserListItemBean)
            } else {
                this.mSelectionNum++
                this.mSelectionDatas.add(orgUserListItemBean)
            }
        } else {
            this.mSelectionNum = 1
            this.mSelectionDatas.clear()
            this.mSelectionDatas.add(orgUserListItemBean)
            // The bounds check keeps a stale index from being used after mAllDatas has been
            // replaced by a smaller list.
            if (-1 != this.mSinglePosition && this.mSinglePosition < this.mAllDatas.size) {
                this.mAllDatas.get(this.mSinglePosition).isSelected = false
            }
            this.mSinglePosition = this.mAllDatas.indexOf(orgUserListItemBean)
            orgUserListItemBean.isSelected = true
        }
        // The summary text and the adapter are refreshed in both modes, so each row's isSelected
        // flag is redrawn right away.
        this.mSelectedTv.setText(getString(R.string.org_tree_selection_save, this.mSelectionNum))
        this.mAdapter.notifyDataSetChanged()
    }

    // 加载群成员，完成后（无论成功与否）再请求人员列表
    private fun loadGroupMembers() {
        // Both the success and error callbacks continue to startHttpRequest, so the user list
        // loads either way. After a failure no member is found to mark.
        RsLog.d("tx-IM", "[group] 获取群成员列表...")

        V2TIMManager.getGroupManager().getGroupMemberList(
            mGroupId, 0, 0,
            object : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
                override fun onSuccess(v2TIMGroupMemberInfoResult: V2TIMGroupMemberInfoResult) {
                    var list = v2TIMGroupMemberInfoResult.getMemberInfoList()
                    for (v2TIMGroupMemberFullInfo in list) {
                        val userID = v2TIMGroupMemberFullInfo.getUserID()
                        // 排除自己
                        if (userID != V2TIMManager.getInstance().loginUser) {
                            mAllGroupMembers.add(v2TIMGroupMemberFullInfo)
                        }
                    }
                    // The logged count adds one for the current user, who was left out of
                    // mAllGroupMembers.
                    RsLog.d("tx-IM", "[group] 群成员人数：" + (mAllGroupMembers.size + 1) + "人")
                    startHttpRequest()
                }

                override fun onError(i: Int, str: String) {
                    RsLog.d("tx-IM", "[group] 获取群成员列表失败. code = " + i + ", desc = " + str)
                    startHttpRequest()
                }
            })
    }

    /**
     * The selection is cleared before requesting, so picks tied to the old rows do not survive a
     * reload. isForce is true only from pull-to-refresh. mAllGroupMembers is kept, so the same
     * members are marked again after a refresh.
     */
    private fun startHttpRequest(isForce: Boolean = false) {
        mSelectionDatas.clear()
        mSelectionNum = 0
        mSinglePosition = -1
        mSelectedTv.text =
            this@OrgUserListFragment.getString(R.string.org_tree_selection_save, this.mSelectionNum)
        mOrgUserListViewModel.requestDatas(isForce)
    }

    /**
     * A null list ends loading with mAllDatas emptied, and the adapter keeps whatever it showed
     * before.
     */
    private fun onFinishForUserList(arrayList: ArrayList<OrgUserListItemBean>?) {
        mAllDatas.clear()
        if (arrayList == null) {
            dissLoadingDialog()
            mSwipeRefreshLayout.isRefreshing = false
            return
        }
        getPinyin(arrayList)
    }

    private fun getPinyin(arrayList: ArrayList<OrgUserListItemBean>) {
        // Clearing the map now means blade taps do nothing until onPostExecute installs the new
        // map.
        mBaldeMap.clear()
        val oAUser = AppConfigClient.getAppConfigClient().getOAUser()
        val allDatas = ArrayList<OrgUserListItemBean>()
        val baldeMap = HashMap<String, Int>()
        val selectionDatas = ArrayList<OrgUserListItemBean>()

        AsyncTaskUtils.async(object : AsyncTaskCallableImp<Boolean>() {
            // This runs off the main thread and fills local lists, which are copied into mAllDatas,
            // mBaldeMap and mSelectionDatas in onPostExecute. Views are touched only there.
            override fun doInBackground(vararg params: Any?): Boolean {
                // Only the local lists and the incoming beans are written here. Fields shared with
                // the UI are assigned later, on the main thread.
                val instance = PinyinHelper.getInstance(activity)
                for ((i, orgUserListItemBean) in arrayList.withIndex()) {
                    // The current user and rows with empty names are dropped. Only the first
                    // character of the name is converted, and a row whose first character gives no
                    // pinyin is still listed but gets no index entry.
                    if (oAUser.userId != orgUserListItemBean.userId && orgUserListItemBean.userName.length > 0) {
                        allDatas.add(orgUserListItemBean)
                        val userName = orgUserListItemBean.userName
                        val firstPinyins = instance.getFirstPinyins(userName.substring(0, 1))
                        if (!firstPinyins.isNullOrEmpty()) {
                            orgUserListItemBean.pinyinStr = firstPinyins
                            if (!baldeMap.containsKey(orgUserListItemBean.pinyinStr)) {
                                // Only the first index seen for each initial is kept. Later names
                                // with the same initial don't overwrite it. The index is the row's
                                // place in mAllDatas, which the adapter shows.
                                baldeMap.put(firstPinyins, allDatas.size - 1)
                            }
                        }
                    }
                }

                // 已在群内的人员按 ID 比对，标记为已选且不可移除
                for (v2TIMGroupMemberFullInfo in mAllGroupMembers) {
                    // Every member is compared against every row, so the cost is members times
                    // rows. A member missing from the organisation list is simply not marked.
                    for (orgUserListItemBean in allDatas) {
                        if (v2TIMGroupMemberFullInfo.getUserID() == orgUserListItemBean.userId) {
                            orgUserListItemBean.isSelected = true
                            orgUserListItemBean.canRemove = false
                            orgUserListItemBean.nameCard = v2TIMGroupMemberFullInfo.getNameCard()
                            selectionDatas.add(orgUserListItemBean)
                        }
                    }
                }
                return true
            }

            override fun onPostExecute(bool: Boolean) {
                // The dialog and the refresh spinner stop before the isAdded check, so they end
                // even when the results are then dropped for a detached fragment.
                this@OrgUserListFragment.dissLoadingDialog()
                mSwipeRefreshLayout.isRefreshing = false
                if (!isAdded) return
                mAllDatas.clear()
                mAllDatas.addAll(allDatas)
                mBaldeMap = baldeMap
                mSelectionDatas.clear()
                mSelectionDatas.addAll(selectionDatas)
                // The count starts at the number of matched group members, so the summary includes
                // people who are already in the group.
                mSelectionNum = mSelectionDatas.size
                mSelectedTv.text = this@OrgUserListFragment.getString(
                    R.string.org_tree_selection_save,
                    this@OrgUserListFragment.mSelectionNum
                )
                mAdapter.updateDatas(mAllDatas)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

}
