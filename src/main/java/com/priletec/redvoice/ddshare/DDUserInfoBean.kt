/*
 * Plain holder for the user-info JSON shown in the doc comment; DDShareUtils parses stored JSON
 * into this class with Gson, so property names must match the JSON keys exactly.
 */
package com.priletec.redvoice.ddshare

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 *  {"dingId":"","main_org_auth_high_level":"","nick":"","openid":"","unionid":""}
 */
class DDUserInfoBean : RsJsonTag {

    var nick: String? = null
    var unionid: String? = null
    var dingId: String? = null
    var openid: String? = null
    var main_org_auth_high_level: String? = null

    override fun toString(): String {
        return "DDUserInfoBean(nick=$nick, unionid=$unionid, dingId=$dingId, openid=$openid, main_org_auth_high_level=$main_org_auth_high_level)"
    }


}
