/*
 * A dialog list of four fixed playback speed labels that shows a check image on the row whose
 * position equals mSelectionPos. Callers set the selection and listener before showing it. A tap
 * passes the tapped position, 0 to 3 in label order, to the listener and then closes the dialog.
 */
package com.priletec.redvoice.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.IDialogFragmentItemClickListener
import com.priletec.rsbaselib.ui.fragment.RsBaseRecyclerViewDialogFragment
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

/**
 * 录音播放速度对话框
 */
class SoundRecordPlaySpeedDialogFragment : RsBaseRecyclerViewDialogFragment<String>() {

    /**
     * Defaults to 1, which marks "1.0X"; it is compared with relativePosition during binding.
     */
    private var mSelectionPos = 1

    private var mListener: IDialogFragmentItemClickListener? = null

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val datas = mutableListOf<String>()
        datas.add("0.5X")
        datas.add("1.0X")
        datas.add("1.5X")
        datas.add("2.0X")
        // The order of this list defines the positions reported to the listener: 0 is "0.5X" and 3
        // is "2.0X".
        notifyDataSetChanged4Adapter(datas)
    }

    /**
     * 设置当前选中
     */
    fun setSelectionPos(pos: Int) {
        // Rows that are already bound are not refreshed by this setter, so call it before the list
        // binds.
        mSelectionPos = pos
    }

    /**
     * 设置Item点击监听
     */
    fun setIDialogFragmentItemClickListener(listener: IDialogFragmentItemClickListener?) {
        mListener = listener
    }

    override fun onRVItemClick(itemView: View, position: Int) {
        RsLog.d("position = $position")
        // With no listener set, a tap only dismisses the dialog.
        mListener?.onDialogFragmentItemClick(position)
        this.dismiss()
    }

    override fun onRVBindItemViewHolder(viewHolder: EHRRVBaseVieHolder, relativePosition: Int, absolutePosition: Int,
                                        itemData: String) {
        val contentTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_play_speed_dialog_item_name_tv)
        contentTv.text = itemData

        val selectedImg = viewHolder.itemView.findViewById<ImageView>(R.id.sound_record_play_speed_dialog_item_selected_img)
        selectedImg.visibility = if (relativePosition == mSelectionPos) View.VISIBLE else View.GONE
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.sound_record_play_speed_dialog_item_layout
    }

    /**
     * The dialog height wraps the four rows instead of filling the window.
     */
    override fun initDialogWindowHeight(): Int {
        return FrameLayout.LayoutParams.WRAP_CONTENT
    }
}
