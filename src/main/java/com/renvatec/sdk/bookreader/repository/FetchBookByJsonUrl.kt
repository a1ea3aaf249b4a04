/*
 * Bridges a callback-based book download into a producer: the callback sends one result into this
 * scope's channel and then closes it.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.nb_tools.book.BookHelper
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<RequestMagicBookResult>.fetchBookByJsonUrl(
    repository: BookDataRepository,
    bookId: String,
    jsonUrl: String,
) {
    repository.log(
        "链路节点=获取课本数据开始, " +
            "bookId=$bookId, " +
            "jsonUrl=$jsonUrl, " +
            "engineType=${repository.bookInitRepo?.engineType}"
    )
    BookHelper(jsonUrl, bookId)
        .getBookByUrl(GetBookDataByJsonUrlCallback(repository, bookId, jsonUrl, this))
    // Suspends until the callback closes the channel or collection is cancelled, then runs the
    // close logger.
    awaitClose(GetBookDataByJsonUrlClose(repository))
}
