/*
 * Stores and reads attendance records in one SQLite table, and every method runs inside the
 * helper's use block. The list read returns the current OA user's records, newest C_DATE first.
 * The insert writes a record's column map as column-value pairs. The two update methods load one
 * row by id, change fields in memory, add a step to its step log, and write the whole map back.
 * Each row read is wrapped as an AttendRecord over a copied column map.
 */
package com.priletec.redvoice.ui.attend.db.record

import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.utils.extension.toVarargArray
import com.dorlevik.log.RsLog
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.json.JSONObject

class WorkAttendDbManager constructor(
    private val attendDbHelper: WorkAttendDbHelper
) {

    /**
     * The user id is read from AppConfigClient on each call, so the result follows whichever user
     * is logged in at that moment.
     */
    fun requestAttendRecords(): List<AttendRecord> {
        return attendDbHelper.use {
            select(
                AttendRecordTable.NAME
            ).whereSimple(
                AttendRecordTable.USERID + " = ? ",
                AppConfigClient.getAppConfigClient().getOAUser().userId
            ).orderBy(
                AttendRecordTable.C_DATE,
                SqlOrderDirection.DESC
            ).parseList(object : MapRowParser<AttendRecord> {
                override fun parseRow(columns: Map<String, Any?>): AttendRecord {
                    // Copying the columns into a HashMap gives the record a mutable map that the
                    // update methods later write back.
                    return AttendRecord(HashMap(columns))
                }
            })
        }
    }

    /**
     * Returns the new row id that SQLite reports, or -1 if the insert fails.
     */
    fun createAttendRecord(attendRecord: AttendRecord): Long {
        return attendDbHelper.use {
            insert(
                AttendRecordTable.NAME,
                *attendRecord.map.toVarargArray()
            )
        }
    }

    /**
     * Reads, edits and writes the row in one use block; parseSingle throws unless exactly one row
     * matches the id. Returns the count of updated rows.
     */
    fun updateRecordStepLog(id: Long, step: String): Int {
        return attendDbHelper.use {
            RsLog.d("step = $step")
            val record =
                select(AttendRecordTable.NAME).whereSimple(AttendRecordTable.ID + " = ?", "$id")
                    .parseSingle(object : MapRowParser<AttendRecord> {
                        override fun parseRow(columns: Map<String, Any?>): AttendRecord {
                            return AttendRecord(HashMap(columns))
                        }
                    })

            // For example, a step log of "start" with step "sent" becomes "start -> sent".
            record.stepLog += " -> $step"
            // Every column in the map is written, _id included, matched on the record's own _id.
            update(
                AttendRecordTable.NAME,
                *record.map.toVarargArray()
            ).whereSimple(AttendRecordTable.ID + "= ?", record._id.toString()).exec()
        }
    }

    fun updateRecord(
        id: Long,
        statusCode: Int,
        statusContent: String,
        deviceContent: String,
        paramsJson: JSONObject,
        step: String,
        reqResult: String
    ): Int {
        return attendDbHelper.use {
            // optString yields an empty string for a missing key, so absent coordinates or address
            // overwrite stored values with empty text.
            val longitude = paramsJson.optString("longitude")
            val latitude = paramsJson.optString("latitude")
            val address = paramsJson.optString("address")
            val record =
                select(AttendRecordTable.NAME).whereSimple(AttendRecordTable.ID + " = ?", "$id")
                    .parseSingle(object : MapRowParser<AttendRecord> {
                        override fun parseRow(columns: Map<String, Any?>): AttendRecord {
                            return AttendRecord(HashMap(columns))
                        }
                    })
            record.longitude = longitude
            record.latitude = latitude
            record.address = address
            record.statusCode = statusCode.toLong()
            record.statusContent = statusContent
            record.deviceContent = deviceContent
            // The full request params JSON is kept as text in content.
            record.content = paramsJson.toString()
            record.stepLog += " -> $step"
            record.reqResult = reqResult

            RsLog.d("attendRecord = $record")

            update(
                AttendRecordTable.NAME,
                *record.map.toVarargArray()
            ).whereSimple(AttendRecordTable.ID + "= ?", record._id.toString()).exec()
        }
    }

    /**
     * The no-argument constructor uses the shared WorkAttendDbHelper instance.
     */
    constructor() : this(
        WorkAttendDbHelper.instance
    )

}
