/*
 * Receives the outcome of a JSON download and turns it into one RequestMagicBookResult on the
 * producer channel it was given. A success parses the text into a MagicBook with Moshi and sends
 * the book or an error. A failure wraps the reason in a Throwable. Both paths close the channel
 * after sending, which ends the waiting producer.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.nb_tools.book.BookHelper
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.log.data.PrinterType
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.moshi.TypeReference
import kotlinx.coroutines.channels.ProducerScope

internal class GetBookDataByJsonUrlCallback(
    private val repository: BookDataRepository,
    private val bookId: String,
    private val jsonUrl: String,
    private val scope: ProducerScope<RequestMagicBookResult>,
) : BookHelper.JsonCallback {

    override fun onSuccess(json: String) {
        repository.log(
            "链路节点=获取课本数据成功, " +
                "bookId=$bookId, " +
                "jsonUrl=$jsonUrl, " +
                "rawLength=${json.length}"
        )
        val moshi = NBMoshi.moshi
        // An empty body and a parse exception both yield null, so they share the failure path
        // below.
        val book: MagicBook? = if (json.isNotEmpty()) {
            try {
                // TypeReference captures the MagicBook type for the adapter, and fromJson can also
                // return null for a JSON null literal.
                moshi.adapter<MagicBook>(object : TypeReference<MagicBook>() {}.type).fromJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
                NBLog.d("moshi报错", "content:$json \n errMes : ${e.message}")
                NBLog.d(
                    PrinterType.PDP_RJ,
                    "moshi报错",
                    "targetType=${MagicBook::class.java.name}, contentLength=${json.length}, content:$json \n errMes : ${e.message}"
                )
                null
            }
        } else {
            null
        }

        // The error result is sent before logging, and the return keeps a null book away from the
        // counts below.
        if (book == null) {
            scope.trySend(
                RequestMagicBookResult(
                    Throwable("转换macigBook时报错")
                )
            )
            NBLog.error(
                "获取课本数据",
                "解析MagicBook失败," +
                    "bookId=$bookId," +
                    "url=$jsonUrl," +
                    "rawLength=${json.length}," +
                    "rawJson=$json"
            )
            scope.close()
            return
        }

        // These counts are only logged, and a missing list counts as 0. For example, three pages
        // holding 2, 0 and null tracks log trackCount=2.
        val pageCount = book.bookpage?.size ?: 0
        val trackCount = book.bookpage?.sumOf { page -> page.track_info?.size ?: 0 } ?: 0
        val videoCount = book.bookpage?.sumOf { page -> page.video_info?.size ?: 0 } ?: 0
        val catalogV2Count = book.bookaudio_v2?.size ?: 0
        val catalogV3Count = book.bookaudio_v3?.size ?: 0
        repository.log(
            "链路节点=解析MagicBook成功, " +
                "bookId=$bookId, " +
                "jsonUrl=$jsonUrl, " +
                "pageCount=$pageCount, " +
                "trackCount=$trackCount, " +
                "videoCount=$videoCount, " +
                "catalogV2Count=$catalogV2Count, " +
                "catalogV3Count=$catalogV3Count"
        )
        scope.trySend(
            RequestMagicBookResult(magicBook = book)
        )
        // Closing lets awaitClose in fetchBookByJsonUrl return, ending the flow after its one result.
        scope.close()
    }

    /**
     * The failure carries only the reason text, and closing right after sending releases the
     * waiting producer, as onSuccess does.
     */
    override fun onFailure(reason: String) {
        val throwable = Throwable(reason)
        scope.trySend(
            RequestMagicBookResult(throwable)
        )
        scope.close()
    }
}
