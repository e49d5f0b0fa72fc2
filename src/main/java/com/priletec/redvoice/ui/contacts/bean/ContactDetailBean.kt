/*
 * Holds a contact's detail profile as plain strings. Every field starts as an empty string instead
 * of null, so callers can read any field without null checks.
 */
package com.priletec.redvoice.ui.contacts.bean

import com.dorlevik.rssdk.bean.RsJsonTag

class ContactDetailBean : RsJsonTag {
    var userId: String = ""
    var userName: String = ""
    var mobile: String = ""
    var userPhoto: String = ""
    var postName: String = ""
    var deptName: String = ""
    var belongUnitOrgId: String = ""
    var belongUnitOrgName: String = ""
    var birthday: String = ""
    var eMail: String = ""
    var bossName: String = ""
    var mainPostName: String = ""
    var conPostName: String = ""
}
