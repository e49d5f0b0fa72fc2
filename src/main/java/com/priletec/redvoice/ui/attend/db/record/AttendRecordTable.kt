/*
 * Defines the table name and column names used by both table creation and the upgrade SQL, so they
 * stay in step. These are vars, so reassigning one changes the SQL built after that point.
 */
package com.priletec.redvoice.ui.attend.db.record

object AttendRecordTable {
    var NAME        = "AttendRecord"
    var ID          = "_id"
    var USERID      = "userId"
    var USERNAME    = "userName"
    var C_DATE      = "c_date"
    var LON         = "longitude"
    var LAT         = "latitude"
    var ADD         = "address"
    var CONTENT     = "content"
    var STATUSCODE       = "statusCode"
    var STATUSCONTENT    = "statusContent"
    var DEVICECONTENT    = "deviceContent"
    var STEP_LOG    = "stepLog"
    var REQ_RESULT  = "reqResult"

}
