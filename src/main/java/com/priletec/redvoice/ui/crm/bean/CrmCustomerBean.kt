/*
 * Holds one customer record as nullable strings (customer_id, customer_name, customer_tel,
 * customer_manager_name, customer_addr) plus an isSelected flag, all mutable and printed by
 * toString.
 */
package com.priletec.redvoice.ui.crm.bean

import com.dorlevik.rssdk.bean.RsJsonTag

class CrmCustomerBean : RsJsonTag {
    var customer_id: String? = null
    var customer_name: String? = null
    var customer_tel: String? = null
    var customer_manager_name: String? = null
    var customer_addr: String? = null
    var isSelected: Boolean = false

    override fun toString(): String {
        return "CrmCustomerBean(customer_id=$customer_id, customer_name=$customer_name, customer_tel=$customer_tel, customer_manager_name=$customer_manager_name, customer_addr=$customer_addr, isSelected=$isSelected)"
    }
}
