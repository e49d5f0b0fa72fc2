/*
 * Shows the user's menus in a list where title rows (view type 1) sit among switch rows, lets the
 * user turn at most five menus on, and lets them reorder the turned-on ones by long-press drag. An
 * activity-scoped view model supplies the menus, and each load recounts the checked ones into
 * mSelectionSize. The switch listener, the save request and the drag callback all read that count
 * to find where the checked block ends. Toggling a switch changes the count and the bean at once,
 * then asks the server to save it. On success the row is moved by swapping entries in the
 * adapter's data; on error the change is undone.
 */
package com.priletec.redvoice.ui.me.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.switchmaterial.SwitchMaterial
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.login.UserMenuBean
import com.priletec.redvoice.ui.me.utils.MeMenuUtils
import com.priletec.redvoice.ui.me.viewmodel.MeMenuManagerViewModel
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

import java.util.Collections

import kotlin.math.abs
import kotlin.math.min

/**
 * 个人中心 - 菜单管理
 */
class MeMenuManagerFragment : EHRBaseRecyclerViewFragment<UserMenuBean>() {
    // 已被选中的菜单数
    private var mSelectionSize = 0

    // 拖拽排序工具类
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Copy of the last list posted by the view model; it is handed to the adapter on every update.
     */
    private val mAllMenus: MutableList<UserMenuBean> = ArrayList()

    /**
     * Holds the row position of the last save request; here it is only written and logged.
     */
    private var mPosition = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Long-press drags on the inner list view go through MenuItemTouchHelperCallback.onMove
        // below.
        val mCallback: ItemTouchHelper.Callback = MenuItemTouchHelperCallback()
        mItemTouchHelper = ItemTouchHelper(mCallback)
        mItemTouchHelper!!.attachToRecyclerView(recyclerView.refreshableView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The loading dialog is closed in the observer once the view model posts data.
        this.showLoadingDialog()
        this.onRefreshListView()
    }

    /**
     * 刷新列表模式
     */
    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun onRefreshListView() {
        // The view model is scoped to the hosting activity, so other fragments of that activity
        // can share the same menu list.
        val viewModel =
            ViewModelProvider(activity!!).get(MeMenuManagerViewModel::class.java)
        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.mDatas.observe(viewLifecycleOwner,
            object : Observer<ArrayList<UserMenuBean>?> {
                override fun onChanged(value: ArrayList<UserMenuBean>?) {
                    dissLoadingDialog()

                    mAllMenus.clear()
                    // A null or empty result leaves the list empty and the count at zero.
                    if (value != null && value.size > 0) mAllMenus.addAll(value)

                    // Recounted from scratch on each update; after that, the switch listener and
                    // the save callbacks keep it in step by hand.
                    mSelectionSize = 0
                    for (menu in mAllMenus) {
                        if (menu.isChecked) {
                            ++mSelectionSize
                        }
                    }
                    RsLog.d("mSelectionSize = " + mSelectionSize)

                    notifyDataSetChanged4Adapter(mAllMenus)
                }
            })
        // The observer above receives the result of this request.
        viewModel.requestDatas()
    }

    override fun getRVItemViewType(position: Int): Int {
        val menu = getRVAdapter().getItem(position)
        // A position with no item falls back to type 0, the switch layout.
        return if (menu == null) 0 else menu.viewType
    }

    override fun onRVBindItemViewHolder(
        holder: EHRRVBaseVieHolder,
        viewPosition: Int,
        realPosition: Int,
        data: UserMenuBean
    ) {
        // Type 1 rows are titles and only show a name, with no switch.
        if (1 == getRVItemViewType(realPosition)) {
            val titleTV = holder.itemView.findViewById<TextView>(R.id.me_menu_manager_type_item_name_tv)
            titleTV.text = data.name
        } else {
            val iconIV =
                holder.itemView.findViewById<ImageView>(R.id.me_menu_manager_item_icon_img)
            val nameTV = holder.itemView.findViewById<TextView>(R.id.me_menu_manager_item_name_tv)
            val switchM =
                holder.itemView.findViewById<SwitchMaterial>(R.id.me_menu_manager_item_subs_switch)

            nameTV.text = data.name
            // A menu that cannot be switched off shows its name with a smaller gray second line
            // under it, and its switch is disabled below.
            if (!data.isEnabled) {
                val nameSB = SpannableStringBuilder()
                SpannableUtils.appendStyledLn(nameSB, data.name)

                // 第二行
                val styledList: Array<Any> = arrayOf<Any>(
                    RelativeSizeSpan(0.8f),
                    ForegroundColorSpan(resources.getColor(R.color.default_gray_mid))
                )
                SpannableUtils.appendStyled(nameSB, "此菜单不可关闭", *styledList)

                nameTV.text = nameSB
            }

            switchM.isEnabled = data.isEnabled
            // The old listener is removed before setting the state. A recycled holder still
            // carries a listener from another bean, which would otherwise fire a save for that
            // bean.
            switchM.setOnCheckedChangeListener(null)
            switchM.isChecked = data.isChecked
            // The listener captures this bind's viewPosition, which is why rows shifted by a save
            // or a drag are rebound with notifyItemRangeChanged.
            switchM.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    var action: String
                    if (isChecked) {
                        action = "1"
                        // Five menus are already selected, so a sixth is refused and the switch is
                        // turned back off without running this listener again.
                        if (mSelectionSize > 4) {
                            showNotifyDialog("最多可选择5个菜单.", true, null)
                            switchM.setOnCheckedChangeListener(null)
                            switchM.isChecked = false
                            switchM.setOnCheckedChangeListener(this)
                            return
                        }
                        // The count and the bean change before the request is sent; onError in
                        // savePersonalMenu reverses both if the save fails.
                        ++mSelectionSize

                        RsLog.d("菜单 " + data.name + " 被选中")
                    } else {
                        action = "0"
                        --mSelectionSize

                        RsLog.d("菜单 " + data.name + " 被关闭")
                    }
                    data.isChecked = isChecked

                    RsLog.d(
                        "viewPosition = " + viewPosition + ", realPosition = " + realPosition
                    )
                    savePersonalMenu(viewPosition, action, data)
                }
            })

            // 使用icon_click
            EHRImageLoader.loadImage(iconIV, data.icon_click, R.mipmap.menu_id_default_icon)
        }
    }

    // 保存个人菜单，成功后移动列表中的菜单
    private fun savePersonalMenu(viewPosition: Int, action: String, data: UserMenuBean) {
        // Called right after the switch listener has already updated mSelectionSize and
        // data.isChecked.
        mPosition = viewPosition
        RsLog.d("mSelectionSize = " + mSelectionSize + ", mPosition = " + mPosition)

        // While the list is computing layout, no request is sent and the rows are not moved.
        if (recyclerView.refreshableView.isComputingLayout) {
            showNotifyDialog("请稍候.", true, null)
            return
        }

        // Action "1" turns the menu on and "0" turns it off; the reply decides whether rows move
        // or the change is undone.
        MeMenuUtils.requestSavePersonalMenu(activity, action, data.id, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                if ("1" == action) {
                    val json = JsonUtils.toJson(result)
                    val dataA = json.optJSONArray("data")
                    // A reply with no data shows an error, undoes the switch and leaves the list unmoved.
                    if (dataA == null || dataA.length() == 0) {
                        showNotifyDialog("保存菜单异常", true, null)
                        onError(RsHttpError("保存菜单异常"))
                        return
                    }

                    // Only the first entry of data is read, and its personal_id is kept on the
                    // bean.
                    val jObj = dataA.optJSONObject(0)
                    val personalId = jObj.optString("personal_id")
                    val menuId = jObj.optString("menu_id")
                    data.personal_id = personalId

                    RsLog.d("菜单保存成功. menu_id = " + menuId + ", personal_id = " + personalId)
                }

                // 动画操作. 把开启的菜单推到打开菜单的最后
                val fromPosition: Int
                var toPosition: Int

                // Checked menus fill positions 1 to mSelectionSize. In this branch fromPosition is
                // the slot the new menu goes to and toPosition is where it is now. Example: two
                // were on, the count is now 3 and the row sits at 5, so swaps (5,4) and (4,3)
                // leave it at 3.
                if ("1" == action) {
                    /**
                     * 拖动的元素(要开启的菜单)要排在所有已开启菜单的最后<br></br>
                     * 需要排序 开的菜单下标
                     */
                    fromPosition = mSelectionSize - 1 + 1
                    toPosition = viewPosition

                    // 向上冒泡，自下而上
                    if (toPosition >= fromPosition + 1) {
                        for (i in toPosition downTo fromPosition + 1) {
                            Collections.swap(getRVAdapter().datas, i, i - 1)
                        }
                    }

                    RsLog.d(
                        "新增操作，fromPosition = " + fromPosition + ", toPosition = "
                                + toPosition
                    )
                } else {
                    /**
                     * 拖动的元素(要关闭的的菜单)<br></br>
                     * 需要排序 关的菜单下标
                     */
                    fromPosition = viewPosition
                    // Example: three menus are on at 1..3 and the one at 2 is turned off. The
                    // count drops to 2 and toPosition becomes 4. Swaps (2,3) and (3,4) carry the
                    // menu to 4 while rows 3 and 4 shift up one, so it lands just past the row
                    // that followed the checked block.
                    toPosition = mSelectionSize + 2
                    for (i in fromPosition until toPosition) {
                        Collections.swap(getRVAdapter().datas, i, i + 1)
                    }

                    RsLog.d(
                        "删除操作，fromPosition = " + fromPosition + ", toPosition = "
                                + toPosition
                    )
                }

                // Only used to log the new order of names.
                val adapter = getRVAdapter()
                val datas = adapter.datas
                var nameStr = ""
                for (menu in datas) {
                    nameStr += menu.name + ","
                }
                RsLog.d("nameStr = $nameStr")

                // notifyItemMoved takes the old position first; in the turn-on branch that is
                // toPosition, with fromPosition as the new one.
                if ("1" == action) {
                    getRVAdapter().notifyItemMoved(toPosition, fromPosition)
                } else {
                    getRVAdapter().notifyItemMoved(fromPosition, toPosition)
                }
                // Every row between the two ends is rebound, so each switch listener picks up its
                // new viewPosition.
                getRVAdapter().notifyItemRangeChanged(
                    fromPosition,
                    toPosition - fromPosition + 1
                )
            }

            // Also called directly from onSuccess on an empty reply. It undoes what the switch
            // listener changed and rebinds the row so the switch shows the old state again.
            override fun onError(error: RsHttpError) {
                if ("1" == action) {
                    --mSelectionSize
                    data.isChecked = false
                } else {
                    ++mSelectionSize
                    data.isChecked = true
                }
                getRVAdapter().notifyItemChanged(viewPosition)
            }
        })
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        // View type 1 gets the title layout and every other type the switch row layout.
        return if (1 == viewType) R.layout.me_menu_manager_type_item_layout else R.layout.me_menu_manager_item_layout
    }

    /**
     * 菜单拖拽回调类
     */
    inner class MenuItemTouchHelperCallback : ItemTouchHelper.Callback() {
        /**
         * Drags start on long press, without a separate drag handle.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // 移动事件：取消滑动事件
        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Swipe directions are set too, but isItemViewSwipeEnabled returning false keeps
            // swipes from starting.
            val dragFlags =
                ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                )
            return dragFlags
        }

        /**
         * Feeds a synthetic ACTION_CANCEL to the RecyclerView, so the touch helper listening to
         * its touches drops the item being dragged. The event is recycled back to the pool after
         * use.
         */
        private fun cancelDrag(recyclerView: RecyclerView) {
            // 取消选中的拖动item
            val currentTimeMillis = System.currentTimeMillis()
            val cancelEvent =
                MotionEvent.obtain(
                    currentTimeMillis,
                    currentTimeMillis,
                    MotionEvent.ACTION_CANCEL,
                    0f,
                    0f,
                    0
                )
            recyclerView.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Title rows can neither be dragged nor be dropped onto.
            if (1 == viewHolder.itemViewType || 1 == target.itemViewType) {
                RsLog.d("菜单不可排序.")
                cancelDrag(recyclerView)
                return false
            }

            val fromPosition = viewHolder.bindingAdapterPosition
            val toPosition = target.bindingAdapterPosition

            // Both rows must be checked menus, and the target may not lie past position
            // mSelectionSize, the end of the checked block. Any other move cancels the drag.
            val fromMenuData = getRVAdapter().getItem(fromPosition)
            val toMenuData = getRVAdapter().getItem(toPosition)

            // 开启，没开启菜单不可排序
            if (fromMenuData!!.isChecked && toMenuData!!.isChecked) {
                // 超过可排序范围
                if (toPosition > mSelectionSize) {
                    RsLog.d("超过可排序范围.")
                    cancelDrag(recyclerView)
                    return false
                }
                RsLog.d("fromPosition = " + fromPosition + ", toPosition = " + toPosition)

                val adapter = getRVAdapter()
                // The dragged entry is swapped one step at a time, so the rows in between shift by
                // one. Example: a drag from 3 to 1 swaps (3,2) then (2,1).
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(adapter.datas, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(adapter.datas, i, i - 1)
                    }
                }
                val datas = adapter.datas
                var nameStr = ""
                for (menu in datas!!) {
                    nameStr += menu.name + ","
                }
                RsLog.d("排序. nameStr = $nameStr")

                // The range from the lower to the higher position is rebound, so each moved row's
                // switch listener gets its new position.
                getRVAdapter().notifyItemMoved(fromPosition, toPosition)
                getRVAdapter().notifyItemRangeChanged(
                    min(fromPosition, toPosition),
                    abs(toPosition - fromPosition) + 1
                )
                // The data and the adapter are already updated here, yet false is returned, so
                // ItemTouchHelper does not call onMoved.
                return false
            }

            RsLog.d("未打开的菜单不可排序.")
            cancelDrag(recyclerView)
            return false
        }

        /**
         * Left empty because swiping never starts.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }
}
