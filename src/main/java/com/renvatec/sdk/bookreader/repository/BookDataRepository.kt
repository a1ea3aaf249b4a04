/*
 * Loads book data, prepares it for display, and stores evaluation results. getBookData returns a
 * flow: it emits a single error when an argument is missing, and otherwise wraps a channel flow
 * that fetches the book JSON in GetBookDataMapFlow. prepareBook then changes the parsed MagicBook
 * in place, building the portrait and landscape page lists, the whole-book track list, the
 * flattened catalogs and the experience pages. The evaluation methods use SharedPreferences keys
 * made from mode, the bookId of bookInitRepo and the track id, so bookInitRepo should be set
 * before they are called.
 */
package com.renvatec.sdk.bookreader.repository

import android.content.Context
import com.renvatec.sdk.bookreader.activity.printerType
import com.renvatec.sdk.bookreader.data.BookAudio
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.persistence.db.NBMagicBookDB
import com.valletix.xs_evaluatekit.data.EvaluationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * 书本数据：请求书本 JSON、整理页面，以及书本信息与评测结果的本地存储
 */
class BookDataRepository {

    /**
     * Supplies the engine type for log and the bookId for evaluation keys; when it is null, the
     * key holds "null" in place of the bookId.
     */
    var bookInitRepo: BookInitRepository? = null

    fun log(message: String) {
        NBLog.d(bookInitRepo?.engineType?.printerType(), TAG, message)
    }

    /** 获取书本：缺少 bookId 或 jsonUrl 时发出一条错误结果 */
    fun getBookData(initRepo: BookInitRepository): Flow<RequestMagicBookResult> {
        val bookId = initRepo.bookId
        val jsonUrl = initRepo.jsonUrl
        // Empty strings count as missing, just like null.
        if (bookId.isNullOrEmpty() || jsonUrl.isNullOrEmpty()) {
            return flow { emitMissingBookArg() }
        }
        return GetBookDataMapFlow(
            channelFlow { fetchBookByJsonUrl(this@BookDataRepository, bookId, jsonUrl) },
            this, bookId, initRepo
        )
    }

    /** 保存书本信息（保留已有书签） */
    suspend fun saveBookInfo(magicBook: MagicBook, bookId: String) = withContext(Dispatchers.IO) {
        NBMagicBookDB.getBookInfoDao(PdpSDKManager.application).saveBookInfo(bookId, magicBook.bookinfo?.bookName)
    }

    /**
     * 整理书本：关联页内音轨/视频，生成竖屏单页列表与横屏双页列表、体验页、全书音轨与目录所含页
     */
    fun prepareBook(magicBook: MagicBook?, initRepo: BookInitRepository) {
        // A null book is left alone, with no error.
        val book = magicBook ?: return
        val pages = book.bookpage ?: emptyList()
        pages.forEachIndexed { index, page ->
            page.handlerTrackVideoControl(initRepo.engineType)
            page.verticalPageIndex = index
        }
        // 横屏：封面单独一页，其余两页一组；每组为左页的副本，右页挂在 rightBookPage 上（竖屏的页不带右页）
        val spreads = ArrayList<BookPage>()
        var i = 0
        // For example, pages [cover, p1, p2, p3] give three spreads: [cover], [p1|p2] and [p3].
        // Their horizontal indexes are 0, 1, 1, 2. A last page without a partner gets a null right
        // page through getOrNull.
        while (i < pages.size) {
            val left = pages[i]
            val right = if (left.page_no_v2 == "封面") null else pages.getOrNull(i + 1)
            left.isLeftPage = true
            left.horizontalPageIndex = spreads.size
            right?.isLeftPage = false
            right?.horizontalPageIndex = spreads.size
            // The spread is a copy of the left page, so the portrait page objects never carry a
            // right page; the copy takes the left page's indexes.
            spreads.add(left.copyPage().also {
                it.isLandscapeMode = true
                it.rightPage = right
                it.rightBookPage = right
                it.verticalPageIndex = left.verticalPageIndex
                it.horizontalPageIndex = left.horizontalPageIndex
            })
            i += if (right == null) 1 else 2
        }
        book.verticalBookPage = pages
        book.horizontalBookPage = spreads
        (book.allTrackInfoList as MutableList<TrackInfo>).apply {
            clear()
            pages.forEach { addAll(it.allTrackInfoList) }
        }
        // The v2 catalog falls back to bookaudio when bookaudio_v2 is null.
        book.bookaudio_v2_flat = flatCatalog(book.bookaudio_v2 ?: book.bookaudio, pages)
        book.bookaudio_v3_flat = flatCatalog(book.bookaudio_v3, pages)
        // 体验页：书本 JSON 只给出页 id，换成书中对应的页
        val expPageIds = book.experiencePageIds.map { it.page_id }.toSet()
        (book.experiencePageIds as MutableList<BookPage>).apply {
            clear()
            addAll(pages.filter { it.page_id in expPageIds })
        }
    }

    /**
     * 展开目录树（先序）；没有所含页的条目记下它所含的页：从它的起始页到下一个同级或上级条目之前
     */
    private fun flatCatalog(catalog: List<BookAudio>?, pages: List<BookPage>): List<BookAudio>? {
        // Returns null for a null or empty catalog, not an empty list.
        if (catalog.isNullOrEmpty()) return null
        val flat = ArrayList<BookAudio>()
        // A pre-order walk: top-level entries get level 1, and each child gets its parent's level
        // plus 1. bookPage is null when no page has the entry's page_id.
        fun walk(list: List<BookAudio>, level: Int) {
            list.forEach {
                it.level = level
                it.hasChild = !it.children.isNullOrEmpty()
                it.bookPage = pages.find { page -> page.page_id == it.page_id }
                flat.add(it)
                it.children?.let { children -> walk(children, level + 1) }
            }
        }
        walk(catalog, 1)
        // Example with pages p1 to p8 and flat list [A(level 1, p1), A1(level 2, p3), B(level 1,
        // p6)]: A gets p1 to p5, A1 gets p3 to p5, and B, having no later entry, gets p6 to p8.
        // Entries whose page is missing, or that already have containsPageIds, are skipped.
        flat.forEachIndexed { index, audio ->
            val start = pages.indexOfFirst { it.page_id == audio.page_id }
            if (start < 0 || audio.containsPageIds.isNotEmpty()) return@forEachIndexed
            // A null level counts as 1.
            val next = flat.drop(index + 1).firstOrNull { (it.level ?: 1) <= (audio.level ?: 1) }
            // When the next entry's page is missing or does not come after start, the range runs
            // to the end of the book.
            val end = next?.let { n -> pages.indexOfFirst { it.page_id == n.page_id } }?.takeIf { it > start } ?: pages.size
            audio.setContainsPageIds(pages.subList(start, end).map { it.page_id })
        }
        return flat
    }

    /** 评测结果：按书本、模式与音轨 id 存取（NBMoshi JSON） */
    suspend fun saveEvaluation(type: String, trackId: Int, data: EvaluationData) = withContext(Dispatchers.IO) {
        val json = NBMoshi.moshi.adapter(EvaluationData::class.java).toJson(data)
        // For example, type "read", bookId "12" and trackId 7 give the key "read_12_7".
        evaluationPrefs().edit().putString("${type}_${bookInitRepo?.bookId}_$trackId", json).apply()
    }

    suspend fun getEvaluations(type: String, trackIds: List<Int>): List<EvaluationData> = withContext(Dispatchers.IO) {
        val adapter = NBMoshi.moshi.adapter(EvaluationData::class.java)
        // Tracks with nothing stored, or with JSON that fails to parse, are left out. The result
        // can therefore be shorter than trackIds, and it follows their order.
        trackIds.mapNotNull { trackId ->
            evaluationPrefs().getString("${type}_${bookInitRepo?.bookId}_$trackId", null)?.let {
                runCatching { adapter.fromJson(it) }.getOrNull()
            }
        }
    }

    private fun evaluationPrefs() =
        PdpSDKManager.application.getSharedPreferences("nb_book_evaluation", Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "BookDataRepository"
    }
}
