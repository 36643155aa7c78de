/*
 * Stores per-day chapter recommendation flags in a local SQLite table and answers queries about
 * them. A single shared helper is obtained through getInstance, and each public method is
 * @Synchronized because each one opens the database and the read and insert paths close it again
 * before returning. Reads match records by user, book and chapter within the calendar day that
 * DateUtil.DateRange.getDayRange derives from a timestamp. Inserts take LoginState values such as
 * ChapterInfo, and deleteRecordsOlderThan trims rows by age.
 */
package com.vellelor.cata.zyts.account

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.vellelor.cata.zyts.config.DateUtil
import com.torbedor.iReader.tools.LOG

/**
 * The constructor is private, so getInstance is the only way to obtain a helper.
 */
class RecommendDatabase private constructor(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    companion object {
        // 数据库版本
        private const val DATABASE_VERSION = 1

        // 数据库名称
        private const val DATABASE_NAME = "chapter_recommend.db"

        // 表名
        private const val TABLE_NAME = "ChapterRecommend"

        // 列名
        private const val COLUMN_ID = "id"
        private const val COLUMN_IS_RECOMMENDED = "is_recommended"
        private const val COLUMN_USER_ID = "user_id"
        private const val COLUMN_DATE = "date"

        private const val COLUMN_CHAPTER_ID = "chapter_id"

        private const val COLUMN_BOOK_ID = "book_id"

        // SQL 创建表语句
        private const val CREATE_TABLE_SQL = """
            CREATE TABLE $TABLE_NAME (
            $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,  
            $COLUMN_USER_ID TEXT NOT NULL,  
            $COLUMN_BOOK_ID INTEGER NOT NULL, 
            $COLUMN_CHAPTER_ID INTEGER NOT NULL, 
            $COLUMN_DATE INTEGER NOT NULL,  
            $COLUMN_IS_RECOMMENDED INTEGER NOT NULL)  
        """

        @Volatile
        private var instance: RecommendDatabase? = null

        fun getInstance(context: Context): RecommendDatabase {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from each building a helper.
            return instance ?: synchronized(this) {
                instance ?: RecommendDatabase(context).also { instance = it }
            }
        }
    }

    // 检查某章节是否被推荐
    @Synchronized
    fun isChapterRecommended(baseChapterInfo: UserInfo): Boolean {
        val db = this.readableDatabase
        var cursor: Cursor? = null
        var isRecommended = false

        // The stored date must fall inside this day's start and end, and BETWEEN includes both
        // ends.
        val dateRange = DateUtil.DateRange.getDayRange(baseChapterInfo.date)
        val startDate = dateRange.first
        val endDate = dateRange.second

        try {
            // 调整 SQL 查询以筛选日期范围
            val sql = """
                SELECT $COLUMN_IS_RECOMMENDED 
                FROM $TABLE_NAME 
                WHERE $COLUMN_USER_ID = ? 
                AND $COLUMN_BOOK_ID = ? 
                AND $COLUMN_CHAPTER_ID = ? 
                AND $COLUMN_DATE BETWEEN ? AND ?
            """

            val selectionArgs = arrayOf(
                baseChapterInfo.userId,
                baseChapterInfo.bookId.toString(),
                baseChapterInfo.chapterId.toString(),
                startDate.timeInMillis.toString(),
                endDate.timeInMillis.toString()
            )

            cursor = db.rawQuery(sql, selectionArgs)

            // 如果查询到记录，检查是否被推荐
            if (cursor.moveToFirst()) {
                isRecommended = cursor.getInt(
                    cursor.getColumnIndexOrThrow(COLUMN_IS_RECOMMENDED)
                ) > 0
            }
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error querying record$e")
        } finally {
            // The database is closed after every call, which is why these methods share the object
            // lock rather than overlapping.
            cursor?.close()
            db.close()
        }

        return isRecommended
    }

    // 获取某一天内，某个用户的某本书下，被推荐的不重复的 chapterId 数量
    @Synchronized
    fun countRecommendedChapters(userId: String, bookId: Int, date: Long): Int {
        val db = this.readableDatabase
        var cursor: Cursor? = null
        var count = 0

        // 使用 DateUtil 获取某一天的开始和结束时间
        val dateRange = DateUtil.DateRange.getDayRange(date)
        val startDate = dateRange.first
        val endDate = dateRange.second

        try {
            // Rows with the same chapter on the same day count once, and only rows stored with
            // flag 1 are included.
            val sql = """
                SELECT COUNT(DISTINCT $COLUMN_CHAPTER_ID)
                FROM $TABLE_NAME
                WHERE $COLUMN_USER_ID = ?
                AND $COLUMN_BOOK_ID = ?
                AND $COLUMN_DATE BETWEEN ? AND ?
                AND $COLUMN_IS_RECOMMENDED = 1
            """

            val selectionArgs = arrayOf(
                userId,
                bookId.toString(),
                startDate.timeInMillis.toString(),
                endDate.timeInMillis.toString()
            )

            cursor = db.rawQuery(sql, selectionArgs)

            // COUNT returns a single row, and a failed query leaves the count at 0.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error querying recommendation count$e")
        } finally {
            cursor?.close()
            db.close()
        }

        return count
    }

    // 删除比指定天数早的所有记录
    @Synchronized
    fun deleteRecordsOlderThan(days: Int): Int {
        // A days value of zero or less deletes nothing and never opens the database.
        if (days <= 0) return 0

        var rowsDeleted = 0
        try {
            val db = this.writableDatabase

            // 获取当前时间并计算出指定天数前的时间
            val currentTimeMillis = System.currentTimeMillis()
            val dateRange = DateUtil.DateRange.getDayRange(currentTimeMillis)
            val endDate = dateRange.second // 当天的结束时间
            // The conversion is done in Long because Int would overflow: for 30 days, 30 ×
            // 86,400,000 ms = 2,592,000,000 ms, which is above Int's 2,147,483,647. For 7 days the
            // cutoff is the end of today minus 604,800,000 ms, which is the end of the day seven
            // days ago.
            val cutoffTime = endDate.timeInMillis - days.toLong() * 24 * 60 * 60 * 1000

            // 删除时间早于 cutoffTime 的记录
            rowsDeleted = db.delete(
                TABLE_NAME,
                "$COLUMN_DATE < ?",
                arrayOf(cutoffTime.toString())
            )
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error deleting records older than $days days$e")
        }
        return rowsDeleted
    }

    // 插入记录
    @Synchronized
    fun insertRecord(chapterInfo: LoginState) {
        val db = this.writableDatabase
        try {
            val values = ContentValues().apply {
                put(COLUMN_USER_ID, chapterInfo.userId)
                put(COLUMN_BOOK_ID, chapterInfo.bookId)
                put(COLUMN_CHAPTER_ID, chapterInfo.chapterId)
                put(COLUMN_DATE, chapterInfo.date)
                // The Boolean is stored as 1 or 0, matching the "= 1" filter in
                // countRecommendedChapters and the "> 0" check in isChapterRecommended.
                put(COLUMN_IS_RECOMMENDED, if (chapterInfo.isRecommended) 1 else 0)
            }
            db.insert(TABLE_NAME, null, values)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error inserting record$e")
        } finally {
            db.close()
        }
    }

    // 创建数据库表
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(CREATE_TABLE_SQL)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error creating database$e")
        }
    }

    // 升级数据库时的处理
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            // 删除旧表并重新创建表
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            onCreate(db)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error upgrading database$e")
        }
    }
}
