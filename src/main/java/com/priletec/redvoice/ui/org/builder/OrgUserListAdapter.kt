/*
 * Binds OrgUserListItemBean rows to list item views and supplies sticky section headers keyed on
 * each item's pinyinStr. Both getView and getHeaderView follow the view holder pattern. A fresh
 * view is inflated and its holder is stored in the view's tag, while a recycled view gives its
 * holder back from that tag.
 */
package com.priletec.redvoice.ui.org.builder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.org.bean.OrgUserListItemBean
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.rssdk.app.adapter.AbsBaseAdapter
import com.dorlevik.rssdk.view.stickylistheaders.StickyListHeadersAdapter

/**
 * description: 组织人员列表适配器
 */
class OrgUserListAdapter(inflater: LayoutInflater) : AbsBaseAdapter<OrgUserListItemBean>(inflater), StickyListHeadersAdapter {

    /**
     * Rows whose pinyinStr starts with the same character share one header, because the id is that
     * character's code; for example, "Z..." gives 90. This requires a non-empty pinyinStr.
     */
    override fun getHeaderId(position: Int): Long {
        return getItem(position).pinyinStr[0].toLong()
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: HeaderViewHolder
        val convert: View
        if (convertView == null) {
            viewHolder = HeaderViewHolder()
            convert = mInflater.inflate(R.layout.org_user_list_item_header_layout, null)
            viewHolder.text = convert.findViewById(R.id.org_user_list_item_header_tv)
            convert.tag = viewHolder
        } else {
            convert = convertView
            viewHolder = convert.tag as HeaderViewHolder
        }
        // The header text is the row's whole pinyinStr, not just the leading character used for
        // the header id.
        viewHolder.text!!.text = getItem(position).pinyinStr
        return convert
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val convert: View
        if (convertView == null) {
            viewHolder = ViewHolder()
            convert = mInflater.inflate(R.layout.org_user_list_item_layout, null)
            viewHolder.headerImg = convert.findViewById(R.id.org_user_list_item_header_img)
            viewHolder.nameTv = convert.findViewById(R.id.org_user_list_item_name_tv)
            viewHolder.deptTv = convert.findViewById(R.id.org_user_list_item_dept_tv)
            viewHolder.sclectionCb = convert.findViewById(R.id.org_user_list_item_selected_cb)
            convert.tag = viewHolder
        } else {
            convert = convertView
            // Every field is reassigned below because a recycled view still holds the previous
            // row's values.
            viewHolder = convert.tag as ViewHolder
        }

        val bean = getItem(position)
        viewHolder.nameTv!!.text = bean.userName
        viewHolder.deptTv!!.text = bean.postName
        // 设置图片
        val imgUrl = UrlSplicingUtils.splicingVWDownUrl(bean.imageUrl)
        EHRImageLoader.loadImage(viewHolder.headerImg!!, imgUrl, R.mipmap.ic_default_head_pic_bg)

        // The checkbox is set from bean.isSelected on each bind and has no listener here, so the
        // selection state lives in the bean.
        viewHolder.sclectionCb!!.isChecked = bean.isSelected

        return convert
    }

    inner class ViewHolder {
        var headerImg: ShapeableImageView? = null
        var nameTv: TextView? = null
        var deptTv: TextView? = null
        var sclectionCb: CheckBox? = null
    }

    class HeaderViewHolder {
        var text: TextView? = null
    }
}
