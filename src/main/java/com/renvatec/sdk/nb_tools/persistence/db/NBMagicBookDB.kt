/*
 * Keeps each book's name and bookmark in one SQLite table. A single SQLiteOpenHelper is created on
 * first use with the application context and shared by every BookInfoDao. The DAO reads a row by
 * book id and writes either column through an update-then-insert that leaves the other column
 * untouched.
 */
package com.renvatec.sdk.nb_tools.persistence.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 书本的本地数据库（书本信息、书签）
 */
object NBMagicBookDB {
    private const val DB_NAME = "nb_magic_book.db"
    private const val VERSION = 1
    internal const val TABLE_BOOK_INFO = "book_info"

    @Volatile
    private var helper: SQLiteOpenHelper? = null

    /**
     * Double-checked creation: the volatile read skips the lock once the helper is set, and the
     * second check inside the lock stops two threads from building two helpers.
     */
    private fun helper(context: Context): SQLiteOpenHelper = helper ?: synchronized(this) {
        helper ?: object : SQLiteOpenHelper(context.applicationContext, DB_NAME, null, VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE_BOOK_INFO (book_id TEXT PRIMARY KEY NOT NULL, book_name TEXT, " +
                        "bookmark_page_id INTEGER)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { helper = it }
    }

    fun getBookInfoDao(context: Context): BookInfoDao = BookInfoDao(helper(context))
}

/**
 * 书本信息；[bookmarkPageId] 为上次阅读到的页 id
 */
data class BookInfoEntity(
    val bookId: String,
    val bookName: String?,
    val bookmarkPageId: Long?
)

class BookInfoDao internal constructor(private val helper: SQLiteOpenHelper) {

    /**
     * Column indices 0 to 2 follow the projection order; null columns become null fields, and a
     * missing row gives null.
     */
    fun getBookInfo(bookId: String): BookInfoEntity? =
        helper.readableDatabase.query(
            NBMagicBookDB.TABLE_BOOK_INFO,
            arrayOf("book_id", "book_name", "bookmark_page_id"),
            "book_id = ?", arrayOf(bookId), null, null, null
        ).use { c ->
            if (!c.moveToFirst()) null
            else BookInfoEntity(
                c.getString(0),
                if (c.isNull(1)) null else c.getString(1),
                if (c.isNull(2)) null else c.getLong(2)
            )
        }

    /** 保存书本信息（已有的书签保留） */
    fun saveBookInfo(bookId: String, bookName: String?) =
        upsert(bookId, ContentValues().apply { put("book_name", bookName) })

    /** 保存书签页 */
    fun updateBookmark(bookId: String, bookmarkPageId: Long) =
        upsert(bookId, ContentValues().apply { put("bookmark_page_id", bookmarkPageId) })

    private fun upsert(bookId: String, values: ContentValues) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // update returns the number of rows changed. Zero means the book has no row yet, so
            // book_id is added and the row is inserted. For example, updateBookmark for a new book
            // inserts a row with a null name, and a later saveBookInfo keeps that bookmark.
            if (db.update(NBMagicBookDB.TABLE_BOOK_INFO, values, "book_id = ?", arrayOf(bookId)) == 0) {
                values.put("book_id", bookId)
                db.insertOrThrow(NBMagicBookDB.TABLE_BOOK_INFO, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
