// Stand-in for Anko SQLite (org.jetbrains.anko.db): a small helper set over android.database.sqlite; values are bound as parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Anko's helper counts the calls to use and closes the database when that count falls to zero, but
 * this stub never closes it.
 */
abstract class ManagedSQLiteOpenHelper(
        ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {
    /** Runs [f] on the shared writable database; the helper keeps the connection open between calls. */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

class SqlTypeModifier(val sql: String)

class SqlType(val sql: String) {
    operator fun plus(m: SqlTypeModifier): SqlType = SqlType("$sql ${m.sql}")
}

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val NOT_NULL = SqlTypeModifier("NOT NULL")
fun DEFAULT(value: String) = SqlTypeModifier("DEFAULT $value")

enum class SqlOrderDirection { ASC, DESC }

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

private fun quote(name: String) = "`" + name.replace("`", "``") + "`"

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val cols = columns.joinToString(", ") { "${quote(it.first)} ${it.second.sql}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}${quote(tableName)}($cols)")
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val cv = ContentValues()
    for ((key, v) in this) {
        when (v) {
            // Any other type, String included, is stored as its toString() text, whereas Anko
            // stores a String directly and throws IllegalArgumentException for a type it does not
            // support.
            null -> cv.putNull(key)
            is Boolean -> cv.put(key, v)
            is Byte -> cv.put(key, v)
            is ByteArray -> cv.put(key, v)
            is Double -> cv.put(key, v)
            is Float -> cv.put(key, v)
            is Int -> cv.put(key, v)
            is Long -> cv.put(key, v)
            is Short -> cv.put(key, v)
            else -> cv.put(key, v.toString())
        }
    }
    return cv
}

/** Returns the new row id, or -1 on failure. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
        insert(tableName, null, values.toContentValues())

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: String? = null
    private var args: Array<out String>? = null

    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        where = select
        this.args = args
        return this
    }

    /** Returns the number of rows changed. */
    fun exec(): Int = db.update(table, values.toContentValues(), where, args)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String) {
    private var where: String? = null
    private var args: Array<out String>? = null
    private val orderBy = ArrayList<String>()

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        where = select
        this.args = args
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add("${quote(value)} $direction")
        return this
    }

    private fun query(): Cursor = db.query(table, null, where, args, null, null,
            if (orderBy.isEmpty()) null else orderBy.joinToString(", "))

    fun <T> parseList(parser: MapRowParser<T>): List<T> = query().parseList(parser)

    fun <T> parseSingle(parser: MapRowParser<T>): T = query().parseSingle(parser)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

private fun Cursor.readRow(): Map<String, Any?> {
    val row = HashMap<String, Any?>()
    for (i in 0 until columnCount) {
        row[getColumnName(i)] = when (getType(i)) {
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_STRING -> getString(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> null
        }
    }
    return row
}

fun <T> Cursor.parseList(parser: MapRowParser<T>): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(parser.parseRow(readRow()))
    list
}

/** Expects exactly one row, as the callers look up by id. */
fun <T> Cursor.parseSingle(parser: MapRowParser<T>): T = use {
    // Anko throws SQLiteException when the row count is not one, but this stub throws
    // IllegalStateException, so a caller that catches only SQLiteException will not catch it.
    if (count != 1) throw IllegalStateException("parseSingle expects one row, got $count")
    moveToFirst()
    parser.parseRow(readRow())
}
