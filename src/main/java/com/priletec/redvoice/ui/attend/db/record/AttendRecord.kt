/*
 * Holds one attendance record as a string-keyed map that each property reads and writes through
 * delegation. The long constructor fills it from the current OA user, the current time and the
 * given values. The no-argument constructor builds a placeholder record.
 */
package com.priletec.redvoice.ui.attend.db.record

import com.priletec.redvoice.utils.AppConfigClient

/**
 * Reading a property whose key is not in the map throws NoSuchElementException, so _id cannot be
 * read until it is set.
 */
class AttendRecord(
        val map: MutableMap<String, Any?>
) {

    var _id         : Long by map
    var userId      : String by map
    var userName    : String by map
    var c_date      : Long by map
    var longitude   : String by map
    var latitude    : String by map
    var address     : String by map
    var content     : String by map
    var statusCode  : Long by map
    var statusContent   : String by map
    var deviceContent   : String by map
    var stepLog     : String? by map
    var reqResult   : String? by map

    constructor(longitude   : String, latitude: String, address: String, content: String
                , statusCode: Int, statusContent: String, deviceContent: String, stepLog: String, reqResult: String)
            : this(HashMap<String, Any?>())
    {
        var oaUser = AppConfigClient.appConfigClient.oAUser
        this.userId      = oaUser.userId
        this.userName    = oaUser.userName
        // Stored in seconds, not milliseconds: 12345 ms becomes 12.
        this.c_date      = System.currentTimeMillis()/1000
        this.longitude   = longitude
        this.latitude    = latitude
        this.address     = address
        this.content     = content
        // Widened to Long so the map holds the same type the Long delegate reads back.
        this.statusCode   = statusCode.toLong()
        this.statusContent   = statusContent
        this.deviceContent   = deviceContent
        this.stepLog     = stepLog
        this.reqResult   = reqResult
    }

    /**
     * Placeholder values are empty strings, with -1 as the status code.
     */
    constructor() : this("", "", "", "", -1, "", "", "", "")

    override fun toString(): String {
        return "AttendRecord(map=$map)"
    }

    companion object {
        val Type = 0
    }

}
