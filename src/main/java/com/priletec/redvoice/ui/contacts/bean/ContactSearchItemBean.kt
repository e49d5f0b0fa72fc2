/*
 * Describes one contacts search result, with person fields (staff, user, post) and structure
 * fields (struId, rootId, path, tree code) side by side. Unlike the other beans here, it does not
 * implement RsJsonTag. toString prints all fifteen fields in declaration order.
 */
package com.priletec.redvoice.ui.contacts.bean

class ContactSearchItemBean {
    var changeId: String? = null
    var staffId: String? = null
    var name: String? = null
    var userId: String? = null
    var userPhoto: String? = null
    var struId: String? = null
    var rootId: String? = null
    var postName: String? = null
    var path: String? = null
    var struTreeCode: String? = null
    var type: String? = null
    var inUse: String? = null
    var beginDate: String? = null
    var endDate: String? = null
    var tip: String? = null

    override fun toString(): String {
        return "ContactSearchItemBean(changeId=$changeId, staffId=$staffId, name=$name, userId=$userId, userPhoto=$userPhoto, struId=$struId, rootId=$rootId, postName=$postName, path=$path, struTreeCode=$struTreeCode, type=$type, inUse=$inUse, beginDate=$beginDate, endDate=$endDate, tip=$tip)"
    }
}
