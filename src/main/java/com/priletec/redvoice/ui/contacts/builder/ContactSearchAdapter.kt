/*
 * Feeds a sticky-header list of search results that mixes staff rows and department rows. The type
 * field decides which row layout getView inflates, through getItemViewType. Items are grouped
 * under headers by the first character of their tip text. Any item whose inUse equals "2" is
 * marked as departed: staff rows show a 离任 label and a date range, and department rows get grey
 * strikethrough text.
 */
package com.priletec.redvoice.ui.contacts.builder

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.contacts.bean.ContactSearchItemBean
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.rssdk.app.adapter.AbsBaseAdapter
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.utils.ViewUtils
import com.dorlevik.rssdk.view.stickylistheaders.StickyListHeadersAdapter

class ContactSearchAdapter(context: Context, inflater: LayoutInflater) : AbsBaseAdapter<ContactSearchItemBean>(inflater), StickyListHeadersAdapter {


    /**
     * The header id is the character code of the first character of tip, so a tip of "A" gives 65.
     * Adjacent items whose tips start with the same character share one header. A null tip throws
     * here, and so does an empty one.
     */
    override fun getHeaderId(position: Int): Long {
        val tip = getItem(position).tip
        return tip!![0].toLong()
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled header view is reused when one is given, and a new one is inflated only when
        // convertView is null.
        val view = convertView ?: mInflater.inflate(R.layout.contact_search_list_item_header_layout, parent, false)
        val tipTv = ViewUtils.findView(view, R.id.contact_search_list_item_header_tv) as TextView
        tipTv.text = getItem(position).tip
        tipTv.typeface = Typeface.DEFAULT_BOLD

        return view
    }

    /**
     * The list recycles each convertView only within its own view type, so a reused view already
     * has the layout this branch expects.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        if (getItemViewType(position) == 0) {
            view = convertView ?: mInflater.inflate(R.layout.home_tab_contacts_user_item_layout, parent, false)
            val headerImg = ViewUtils.findView(view, R.id.home_tab_contacts_user_item_header_img) as ImageView
            val onJobTv = ViewUtils.findView(view, R.id.home_tab_contacts_user_item_onjob_tv) as TextView
            val nameTv = ViewUtils.findView(view, R.id.home_tab_contacts_user_item_name_tv) as TextView
            val postNameTv = ViewUtils.findView(view, R.id.home_tab_contacts_user_item_postname_tv) as TextView
            val notOnJobDateTv = ViewUtils.findView(view, R.id.home_tab_contacts_user_item_notonjob_date_tv) as TextView
            val item = getItem(position)
            // 判断是否离任
            if ("2" == item.inUse) {
                onJobTv.visibility = View.VISIBLE
                onJobTv.text = "离任"
                notOnJobDateTv.visibility = View.VISIBLE
                // The range reads "(beginDate 至 endDate)".
                notOnJobDateTv.text = "(" + item!!.beginDate + " 至 " + item.endDate + ")"
            } else {
                onJobTv.visibility = View.GONE
                notOnJobDateTv.visibility = View.GONE
            }
            nameTv.text = item.name
            postNameTv.text = item.postName

            //加载图像url
            val photoUrl = UrlSplicingUtils.splicingVWDownUrl(item.userPhoto)
            // The photo URL is built from userPhoto and loaded with a default head image as the
            // placeholder.
            EHRImageLoader.loadImage(headerImg, photoUrl, R.mipmap.ic_default_head_pic_bg)
        } else {
            view = convertView ?: mInflater.inflate(R.layout.contacts_tree_dept_item_layout, parent, false)
            val nameTv = ViewUtils.findView(view, R.id.contacts_tree_dept_item_name_tv) as TextView
            val item = getItem(position)
            // A new builder is made per bind, so the styled name never carries over from a
            // recycled row.
            val builder = SpannableStringBuilder()
            if ("2" == item.inUse) {
                // Departed departments get grey strikethrough text, and all other departments get
                // a darker grey without strikethrough.
                SpannableUtils.appendStyled(builder, item.name, ForegroundColorSpan(view.context.resources.getColor(R.color.default_gray)), StrikethroughSpan())
            } else {
                SpannableUtils.appendStyled(builder, item.name, ForegroundColorSpan(view.context.resources.getColor(R.color.default_gray_mid_33)))
            }
            nameTv.text = builder
        }
        return view
    }

    /**
     * Only a type of exactly "staff" gives view type 0. Any other value, including null, is shown
     * as a department row.
     */
    override fun getItemViewType(position: Int): Int = if ("staff" == getItem(position).type) 0 else 1

    /**
     * This count must cover both values returned by getItemViewType, so that the list keeps a
     * separate recycle pool for each layout.
     */
    override fun getViewTypeCount(): Int {

        return 2
    }
}
