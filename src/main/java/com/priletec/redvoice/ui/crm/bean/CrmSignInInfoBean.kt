/*
 * One sign-in record: time, customer name and address, each a nullable string starting as null.
 */
package com.priletec.redvoice.ui.crm.bean

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * 一条签到记录，字段名与接口返回的JSON键一致
 */
class CrmSignInInfoBean : RsJsonTag {
    var sign_time: String? = null
    var customer_name: String? = null
    var address: String? = null
}
