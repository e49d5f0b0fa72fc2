/*
 * Opens workAttend.db through Anko's managed helper at schema version 3 and defines the attendance
 * table. A fresh install gets every column from onCreate. Existing databases reach the same schema
 * through onUpgrade, which adds the later columns one version at a time. A lazy singleton shares
 * one helper built on the application context.
 */
package com.priletec.redvoice.ui.attend.db.record

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.log.RsLog

import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class WorkAttendDbHelper(ctx: Context = AppContext.getInstance().applicationContext)
    : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {

    companion object {
        var DB_NAME      = "workAttend.db"
        var DB_VERSION   = 3
        /**
         * Created on first access only, then reused on every later call.
         */
        val instance: WorkAttendDbHelper by lazy { WorkAttendDbHelper() }

    }

    override fun onCreate(db: SQLiteDatabase) {
        RsLog.d("onCreate...")
        // The true flag adds IF NOT EXISTS. Because this already includes stepLog and reqResult,
        // onUpgrade never has to add them on a fresh install. In SQLite, an INTEGER PRIMARY KEY
        // _id is auto-assigned when an insert leaves it out.
        db.createTable(AttendRecordTable.NAME, true
                , AttendRecordTable.ID to INTEGER + PRIMARY_KEY
                , AttendRecordTable.USERID      to TEXT + NOT_NULL
                , AttendRecordTable.USERNAME    to TEXT + NOT_NULL
                , AttendRecordTable.LAT to TEXT + NOT_NULL
                , AttendRecordTable.LON to TEXT + NOT_NULL
                , AttendRecordTable.ADD to TEXT
                , AttendRecordTable.CONTENT to TEXT
                , AttendRecordTable.STATUSCODE to INTEGER + DEFAULT("0")
                , AttendRecordTable.STATUSCONTENT to TEXT
                , AttendRecordTable.DEVICECONTENT to TEXT
                , AttendRecordTable.STEP_LOG to TEXT
                , AttendRecordTable.REQ_RESULT to TEXT
                , AttendRecordTable.C_DATE to INTEGER
        )

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        RsLog.d("oldVersion = $oldVersion, newVersion = $newVersion")
        // Steps through each old version in turn. For example, going from 1 to 3 runs case 1 (adds
        // stepLog), then case 2 (adds reqResult), then stops at 3. Going from 2 to 3 runs only
        // case 2.
        var ver = oldVersion
        while (ver < newVersion) {
            RsLog.d("upgrade. ver = $ver")
            when (ver) {
                1 -> {
                    var execSql = "ALTER TABLE ${AttendRecordTable.NAME} ADD COLUMN ${AttendRecordTable.STEP_LOG} TEXT"
                    RsLog.d("execSQL = $execSql")
                    db.execSQL(execSql)
                }
                2 -> {
                    var execSql = "ALTER TABLE ${AttendRecordTable.NAME} ADD COLUMN ${AttendRecordTable.REQ_RESULT} TEXT"
                    RsLog.d("execSQL = $execSql")
                    db.execSQL(execSql)
                }
            }
            // Versions with no matching case add nothing but still advance the loop.
            ver++
        }
    }
}
