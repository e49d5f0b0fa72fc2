/*
 * Reads and writes rows of the sound record table, turning each row into a SoundRecordBean backed
 * by a map of column names to values. Every method runs inside the shared helper's use block,
 * which opens the database for the call and returns the block's result, such as a row id, a count
 * or parsed records.
 */
package com.priletec.redvoice.db

import android.content.ContentValues
import android.text.TextUtils
import com.priletec.rsbaselib.utils.TimeUtils
import com.priletec.rsbaselib.utils.extension.toVarargArray
import com.dorlevik.log.RsLog
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class SoundRecordDbManager (
        private val soundRecordHelper: SoundRecordDbHelper = SoundRecordDbHelper.instance
){

    fun insertSoundRecord(soundRecord: SoundRecordBean) = soundRecordHelper.use{
        // The creation time is stamped here, so any value the caller set is overwritten, and the
        // string form uses the same timestamp.
        soundRecord.c_date = System.currentTimeMillis()
        soundRecord.c_date_str = TimeUtils.timestampToDateStr(soundRecord.c_date, TimeUtils.DATE_FORMAT_YMD_HMS)

        RsLog.d("soundRecord = ${soundRecord}")

        insert(SoundRecordTable.NAME, *soundRecord.map.toVarargArray())
    }

    fun updateSoundRecord(soundRecord : SoundRecordBean) = soundRecordHelper.use{
        // Writes every entry of the bean's map to the row matching _id and returns the number of
        // rows changed.
        update(SoundRecordTable.NAME, *soundRecord.map.toVarargArray())
                .whereSimple("${SoundRecordTable.ID} = ?", soundRecord._id.toString())
                .exec()
    }

    fun updateRecordXfyunTaskIdById(id : Long, taskId : String) = soundRecordHelper.use {
        val updateValues = ContentValues()
        updateValues.put(SoundRecordTable.XFYUN_TASK_ID, taskId)
        update(SoundRecordTable.NAME, updateValues, "${SoundRecordTable.ID} = ?", arrayOf(id.toString()))
    }

    /**
     * Records come back newest first by creation time, and rows whose audio path is null or empty
     * are dropped after parsing.
     */
    fun quertAllSoundRecord() = soundRecordHelper.use {
        val list = select(SoundRecordTable.NAME)
                .orderBy(SoundRecordTable.C_DATE, SqlOrderDirection.DESC)
                .parseList(object : MapRowParser<SoundRecordBean> {
                    override fun parseRow(columns: Map<String, Any?>): SoundRecordBean {
                        return SoundRecordBean(HashMap(columns))
                    }
                })

        list.filter {
            !TextUtils.isEmpty(it.sound_file_loc_path)
        }
    }

    fun quertSoundRecordById(id : Long) = soundRecordHelper.use {
        // Anko's parseSingle throws when the query returns no row or more than one, so a missing
        // id fails instead of returning null.
        val data = query(SoundRecordTable.NAME, arrayOf("*"), "${SoundRecordTable.ID} = ?", arrayOf(id.toString()), null, null, null)
                .parseSingle(object : MapRowParser<SoundRecordBean> {
                    override fun parseRow(columns: Map<String, Any?>): SoundRecordBean {
                        return SoundRecordBean(HashMap(columns))
                    }
                })
        data
    }


    fun delSoundRecordById(id : Long) = soundRecordHelper.use {
        // The id is a Long, so it goes straight into the clause, and the result is the number of
        // deleted rows.
        delete(SoundRecordTable.NAME, "${SoundRecordTable.ID} = ${id}", null)
    }
}
