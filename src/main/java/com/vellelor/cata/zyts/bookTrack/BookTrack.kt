/*
 * Keeps, for each signed-in user and book, the first and the latest reading source that passed a
 * filter, and stores them as one row of the bookTrack table. The companion's get returns the
 * cached instance when it matches the current account and book. Otherwise it builds a new one,
 * fills it from the stored row and caches it in current. recordNow changes only memory and sets
 * dirty; save then writes the whole row with insert or replace, keyed on the UNIQUE _uniqueId
 * column. fillReadDuration copies the stored values into a caller's map.
 */
package com.vellelor.cata.zyts.bookTrack

import android.database.Cursor
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * 存储一本书阅读痕迹的模块
 */
class BookTrack private constructor(val userId: String, val bookId : String) {
    /**
     * Set only by the first accepted recordNow or by load; firstTime 0 means nothing is recorded
     * yet.
     */
    var firstReqId  : String?   = null  ; private set ;
    var firstRec    : String?   = null  ; private set ;
    var firstTime   : Long      = 0     ; private set ; 

    /**
     * Overwritten by every accepted recordNow, so after a single call they equal the first*
     * values.
     */
    var lastReqId   : String?   = null  ; private set ;
    var lastRec     : String?   = null  ; private set ;
    var lastTime    : Long      = 0     ; private set ;

    /**
     * Written to the UNIQUE _uniqueId column, so insert or replace keeps one row per pair; user
     * "u1" with book "b9" gives "u1_b9".
     */
    val uniqueId : String get() = userId + "_" + bookId

    /**
     * Set by recordNow and cleared by save; load leaves it false, so a freshly loaded track is not
     * rewritten.
     */
    private var dirty = false

    /**
     * Writes only if recordNow ran since the last save, so repeated saves issue no SQL.
     */
    fun save (  ) { if ( dirty ) { insertRow ( this ) ; dirty = false }  }

    /**
     * Parses the receiver as a JSON object; invalid JSON yields null, while a missing key yields
     * the empty string from optString.
     */
    fun String.optJsonString ( key: String ) = try { JSONObject(this).optString(key) }catch (e : Exception) { null }

    /**
     * Lets Java callers omit time; the default server-or-phone time is taken anew on each call.
     */
    @JvmOverloads
    fun recordNow ( reqId: String? , rec: String? , time: Long = PluginRely.getServerTimeOrPhoneTime() ) {
        // 来源中既没有 spm 也没有 scm 时不记录
        if ( rec?.optJsonString("spm").isNullOrEmpty() && rec?.optJsonString("scm").isNullOrEmpty() ) return
        // A null rec never reaches here, because both optJsonString checks then yield null and the
        // method returns. If an accepted call passes time 0, the next one takes the first slot
        // again.
        if (firstTime == 0L)  { firstReqId = reqId ; firstRec = rec ; firstTime = time  }
                              lastReqId    = reqId ; lastRec  = rec ; lastTime  = time
        dirty = true
    }

    /**
     * Does nothing until something is recorded; the page keys get only the spm value from each
     * rec.
     */
    fun fillReadDuration ( readDuration : MutableMap<String, String?> ) {
        if ( firstTime == 0L ) return
        readDuration["firstFromPage"    ] = firstRec  ?. optJsonString("spm")
        // A time of 0 becomes null, and any other value becomes its decimal text; for example,
        // 12345 becomes "12345".
        readDuration["firstFromPageTime"] = firstTime . let { if ( it == 0L ) null else it.toString() }
        readDuration["lastFromPage"     ] = lastRec   ?. optJsonString("spm")
        readDuration["lastFromPageTime" ] = lastTime  . let { if ( it == 0L ) null else it.toString() }
        // request_id and scm come only from the latest record, not the first.
        readDuration["request_id"       ] = lastReqId
        readDuration["scm"              ] = lastRec   ?. optJsonString("scm")
    }

    override fun toString() =
        "BookTrack(userId='$userId', bookId='$bookId', firstReqId=$firstReqId, firstRec=$firstRec, firstTime=$firstTime, lastReqId=$lastReqId, lastRec=$lastRec, lastTime=$lastTime)"

    /**
     * Also compares the account name, so after an account switch get builds and loads a fresh
     * track.
     */
    fun isForBook(bookId: String) : Boolean {
        return userId == Account.getInstance().userName && this.bookId == bookId
    }
    companion object Dao {
        const val tableLabel      = "BookTrack"
        private const val uniqueIdColumn   = "_uniqueId"
        private const val bookIdColumn     = "bookId"
        private const val userIdColumn     = "userId"
        private const val firstReqIdColumn = "firstReqId"
        private const val firstRecColumn   = "firstRec"
        private const val firstTimeColumn  = "firstTime"
        private const val lastReqIdColumn  = "lastReqId"
        private const val lastRecColumn    = "lastRec"
        private const val lastTimeColumn   = "lastTime"
        private const val idColumn         = "_id"
        private const val tableName        = "bookTrack"

        /**
         * Created by getCreateTableSql, but neither insertRow nor fillFromCursor reads or writes
         * these extTxt columns.
         */
        private const val extTxt1Column = "extTxt1"

        private const val extTxt2Column = "extTxt2"

        private const val extTxt3Column = "extTxt3"

        private const val extTxt4Column = "extTxt4"

        private const val extTxt5Column = "extTxt5"

        /**
         * The one cached track, replaced whenever get is asked for another book or user.
         */
        private var current: BookTrack? = null

        /**
         * Looks columns up by name, so the column order of select * does not matter.
         */
        private fun fillFromCursor(cursor: Cursor, track: BookTrack) {
            track.firstReqId = cursor.getString(cursor.getColumnIndex(firstReqIdColumn))
            track.firstRec   = cursor.getString(cursor.getColumnIndex(firstRecColumn  ))
            track.firstTime  = cursor.getLong  (cursor.getColumnIndex(firstTimeColumn ))
            track.lastReqId  = cursor.getString(cursor.getColumnIndex(lastReqIdColumn ))
            track.lastRec    = cursor.getString(cursor.getColumnIndex(lastRecColumn   ))
            track.lastTime   = cursor.getLong  (cursor.getColumnIndex(lastTimeColumn  ))
        }

        // 转义单引号，使值能安全放入 SQL 字符串字面量
        private fun sqlValue(value: Any?) = if (value == null) "NULL" else "'" + value.toString().replace("'", "''") + "'"

        /**
         * Builds a literal statement through sqlValue; times go in quoted, e.g. '12345', into the
         * INTEGER columns.
         */
        private fun insertRow(track: BookTrack): Boolean {
            val sql="insert or replace into $tableName (" +
                    "$uniqueIdColumn ," +
                    "$userIdColumn ," +
                    "$bookIdColumn ," +
                    "$firstReqIdColumn ," +
                    "$firstRecColumn ," +
                    "$firstTimeColumn ," +
                    "$lastReqIdColumn ," +
                    "$lastRecColumn ," +
                    "$lastTimeColumn " +
                    ") VALUES (" +
                    sqlValue(track.uniqueId) + "," +
                    sqlValue(track.userId) + "," +
                    sqlValue(track.bookId) + "," +
                    sqlValue(track.firstReqId) + "," +
                    sqlValue(track.firstRec) + "," +
                    sqlValue(track.firstTime) + "," +
                    sqlValue(track.lastReqId) + "," +
                    sqlValue(track.lastRec) + "," +
                    sqlValue(track.lastTime) +
                    ")"
            // Wraps the single statement in a transaction and returns the execSQL result.
            DBAdapter.getInstance().beginTransaction()
            val isSuccess = DBAdapter.getInstance().execSQL(sql)
            DBAdapter.getInstance().setTransactionSuccessful()
            DBAdapter.getInstance().endTransaction()
            return isSuccess
        }

        /**
         * Takes the row with the highest lastTime; with no row, the track keeps its empty
         * defaults.
         */
        private fun load(track: BookTrack) {
            var cursor: Cursor? = null
            try {
                DBAdapter.getInstance().beginTransaction()
                cursor = DBAdapter.getInstance().rawQuery (
                    "select * from $tableName where $userIdColumn=? and $bookIdColumn=? order by $lastTimeColumn DESC",
                    arrayOf(track.userId , track.bookId)
                )
                if (cursor != null && cursor.moveToFirst())
                    fillFromCursor(cursor, track)
            } finally {
                // Runs in finally, so the cursor is closed and the transaction ended even if the
                // query throws.
                Util.close(cursor)
                DBAdapter.getInstance().setTransactionSuccessful()
                DBAdapter.getInstance().endTransaction()
            }
        }

        // 空实现
        @JvmStatic
        fun init() { }

        /**
         * If current is for "b1" and the same user asks for "b2", a new track is loaded from the
         * table and replaces current.
         */
        @JvmStatic
        fun get(bookId: String): BookTrack =
            current?.takeIf{ it.isForBook( bookId ) } ?: Account.getInstance().userName.let{ BookTrack(it, bookId).apply { load(this) ; current = this } }

        /**
         * Records the visit with the default time and writes it at once if the source passed the
         * spm/scm check.
         */
        @JvmStatic
        fun update ( bookId: String , reqId : String?, rec : String? ) {
            get ( bookId ).apply { recordNow(reqId, rec) ; save () }
        }

        @JvmStatic
        fun getCreateTableSql(): String {
            // _id auto-increments, while _uniqueId is UNIQUE, which makes insert or replace
            // overwrite an existing row.
            return DBAdapter.getSQLCreateTable(
                tableName,
                arrayListOf(
                    // internal fields
                    DBAdapter.Column(idColumn, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    DBAdapter.Column(uniqueIdColumn, "VARCHAR UNIQUE"),

                    // auto load and store fields
                    DBAdapter.Column(bookIdColumn, "VARCHAR"),
                    DBAdapter.Column(userIdColumn, "VARCHAR"),

                    DBAdapter.Column(firstReqIdColumn, "VARCHAR"),
                    DBAdapter.Column(firstRecColumn, "VARCHAR"),
                    DBAdapter.Column(firstTimeColumn, "INTEGER"),

                    DBAdapter.Column(lastReqIdColumn, "VARCHAR"),
                    DBAdapter.Column(lastRecColumn, "VARCHAR"),
                    DBAdapter.Column(lastTimeColumn, "INTEGER"),
                    
                    DBAdapter.Column(extTxt1Column, "VARCHAR"),
                    DBAdapter.Column(extTxt2Column, "VARCHAR"),
                    DBAdapter.Column(extTxt3Column, "VARCHAR"),
                    DBAdapter.Column(extTxt4Column, "VARCHAR"),
                    DBAdapter.Column(extTxt5Column, "VARCHAR")
                )
            )
        }

    }
}
