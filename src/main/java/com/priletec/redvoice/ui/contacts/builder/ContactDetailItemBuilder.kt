/*
 * Binds one contact detail field per RecyclerView row: a label, a value, an optional phone icon
 * that dials the value, and a row tap that can open a web page. onRVCreateViewHolder only inflates
 * the row, and onRVBindViewHolder looks up the views and sets the text, visibility and listeners
 * on every bind.
 */
package com.priletec.redvoice.ui.contacts.builder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.contacts.bean.ContactDetailInfoItemBean
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.rssdk.app.adapter.RVViewBuilder
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

/**
 * 功能描述：联系人详情列表Adapter
 */
class ContactDetailItemBuilder : RVViewBuilder<ContactDetailInfoItemBean, EHRRVBaseVieHolder>() {
    override fun onRVCreateViewHolder(parent: ViewGroup, viewType: Int): EHRRVBaseVieHolder {
        // Passing false for attachToRoot means the parent only supplies layout params; the
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_detail_item_layout, parent, false)
        return EHRRVBaseVieHolder(view)
    }

    override fun onRVBindViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: ContactDetailInfoItemBean) {
        val nameTv = holder.itemView.findViewById<TextView>(R.id.contact_detail_item_name_tv)
        val valueTv = holder.itemView.findViewById<TextView>(R.id.contact_detail_item_value_tv)
        val phoneImg = holder.itemView.findViewById<ImageView>(R.id.contact_detail_item_phone_img)

        nameTv.text = data.aliasName
        valueTv.text = data.value
        // A null or empty aliasName hides the label entirely, so the value is shown on its own
        // instead of beside a blank name.
        nameTv.visibility = if (TextUtils.isEmpty(data.aliasName)) View.GONE else View.VISIBLE
        // 设置电话图标是否显示
        phoneImg.visibility = if (data.isShowPhone) View.VISIBLE else View.GONE

        // Both click listeners are replaced on each bind, so a recycled row acts on the item it
        // now shows rather than an earlier one.
        phoneImg.setOnClickListener {
            // 拨打电话
            PublicUtils.callPhone(holder.itemView.context, data.value)
        }
        // A row that fails the test below, for example orderNum 2 or an empty fieldName, ignores
        // taps.
        holder.itemView.setOnClickListener { v ->
            // 仅当orderNum == 1且fieldName不为空时
            if (1 == data.orderNum && !TextUtils.isEmpty(data.fieldName)) {
                // 启动WebView显示
                val intent = Intent(v.context, H5WebViewActivity::class.java)
                // fieldName is handed to H5WebViewActivity as the page address.
                intent.putExtra(EXTRA.WEB_URL, data.fieldName)
                // The activity is started from the row view's context.
                v.context.startActivity(intent)
            }
        }
    }
}
