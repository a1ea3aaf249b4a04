/*
 * Holds the values the reader was opened with, as plain mutable properties that the caller fills
 * in. subject is worked out again from category on every read, and the companion holds the Intent
 * keys these values travel under.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.BookSubject
import com.renvatec.sdk.bookreader.data.SubjectHelper
import com.renvatec.sdk.data.BookInitialize

/**
 * 启动阅读器时传入的初始化数据（由 PdpSDKManager.openBook 写入 Intent，BookVM.initBookData 读取）
 */
class BookInitRepository {

    var bookId: String? = null

    var jsonUrl: String? = null

    var engineType: String = ""

    /** 打开时指定的页 id / 页码 */
    var page_id: String? = null

    var page_no: String? = null

    /** 打开范围的开始/结束页 id，<= 0 表示没有 */
    var startPageId: Long = -1

    var endPageId: Long = -1

    /** 学科（英语、语文、数学） */
    var category: String? = null

    /**
     * Null when category is null.
     */
    val subject: BookSubject?
        get() = category?.let { SubjectHelper.getBookSubject(it) }

    var bookInitializeBean: BookInitialize? = null

    /** Intent 的键：bookId、页码参数与鉴权结果（书本地址、引擎类型、范围等取自鉴权结果的 engine_info） */
    companion object {
        const val KEY_BOOK_ID = "bookId"
        const val KEY_PAGE_ID = "pageId"
        const val KEY_PAGE_NO = "pageNo"

        /** BookInitialize 的 JSON（NBMoshi） */
        const val KEY_BOOK_INITIALIZE = "bookInitialize"
    }
}
