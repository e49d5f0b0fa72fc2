/*
 * Defines the SQLite table for sound records: file names, paths, ids and upload flags for audio,
 * text and md files, plus a short text preview, duration, location, transcription task state and
 * creation time. One lazily built helper is shared through the companion object. New databases get
 * the whole table from onCreate, and older ones reach the current version through onUpgrade, one
 * step per version.
 */
package com.priletec.redvoice.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.priletec.rsbaselib.utils.AppContext
import com.dorlevik.log.RsLog
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class SoundRecordDbHelper(ctx : Context = AppContext.getInstance().applicationContext) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
    companion object {

        val DB_NAME = "soundRecord.db"
        /**
         * Raising this makes the framework call onUpgrade, so each bump needs a matching step
         * there.
         */
        val DB_VERSION = 2

        /**
         * Built on first access and then shared, so Anko's use blocks can count open users and
         * close the database after the last one ends.
         */
        val instance : SoundRecordDbHelper by lazy { SoundRecordDbHelper() }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // With true the table is only created if it is missing, and SQLite fills the INTEGER
        // PRIMARY KEY id when an insert leaves it out.
        db.createTable(SoundRecordTable.NAME, true,
                SoundRecordTable.ID to INTEGER + PRIMARY_KEY,
                SoundRecordTable.USERID to TEXT,
                SoundRecordTable.USERNAME to TEXT,

                SoundRecordTable.SOUND_FILE_NAME to TEXT,
                SoundRecordTable.SOUND_FILE_LOC_PATH to TEXT,
                SoundRecordTable.SOUND_FILE_ID to TEXT,
                SoundRecordTable.SOUND_FILE_SAVE_PATH to TEXT,
                SoundRecordTable.SOUND_IS_UPLOADED to INTEGER + DEFAULT("0"),

                SoundRecordTable.TEXT_FILE_NAME to TEXT,
                SoundRecordTable.TEXT_FILE_LOC_PATH to TEXT,
                SoundRecordTable.TEXT_FILE_ID to TEXT,
                SoundRecordTable.TEXT_FILE_SAVE_PATH to TEXT,
                SoundRecordTable.TEXT_IS_UPLOADED to INTEGER + DEFAULT("0"),

                SoundRecordTable.MD_FILE_NAME to TEXT,
                SoundRecordTable.MD_FILE_LOC_PATH to TEXT,
                SoundRecordTable.MD_FILE_ID to TEXT,
                SoundRecordTable.MD_IS_UPLOADED to INTEGER + DEFAULT("0"),

                SoundRecordTable.TEXT_SHORT_CONTENT to TEXT + DEFAULT("''"),

                SoundRecordTable.SOUND_RECORD_DURATION to INTEGER + DEFAULT("0"),

                SoundRecordTable.LOC_ADDRSTR to TEXT,
                SoundRecordTable.LOC_LATITUDE to REAL + DEFAULT("-1"),
                SoundRecordTable.LOC_LONGITUDE to REAL + DEFAULT("-1"),

                SoundRecordTable.XFYUN_TASK_ID to TEXT,
                SoundRecordTable.XFYUN_IS_UPLOADED to INTEGER + DEFAULT("0"),
                SoundRecordTable.XFYUN_IS_RESULT to INTEGER + DEFAULT("0"),
                SoundRecordTable.C_DATE to INTEGER,
                SoundRecordTable.C_DATE_STR to TEXT
        )

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        RsLog.d("oldVersion = ${oldVersion}, newVersion = ${newVersion}")

        // Goes from the stored version up to but not including the new one, so an upgrade from 1
        // to 2 runs only step 1.
        for (ver in oldVersion until newVersion) {
            RsLog.d("upgrade. ver = ${ver}")
            when (ver) {
                1 ->{
                    // The inserted space keeps COLUMN apart from the column name, which the
                    // statement needs in order to parse.
                    val execSQL = "ALTER TABLE ${SoundRecordTable.NAME} ADD COLUMN${" "}${SoundRecordTable.TEXT_SHORT_CONTENT} TEXT DEFAULT '' "
                    RsLog.d("execSQL = ${execSQL}")
                    db.execSQL(execSQL)
                }
            }
        }
    }
}
