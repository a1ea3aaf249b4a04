/*
 * Wraps a downstream collector so that each fetched result first updates the repository. A parsed
 * book is saved and may set the category, and then prepareBook runs before the value is passed on.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import kotlinx.coroutines.flow.FlowCollector

internal class GetBookDataMapCollector(
    private val downstream: FlowCollector<RequestMagicBookResult>,
    private val repository: BookDataRepository,
    private val bookId: String,
    private val initRepo: BookInitRepository,
) : FlowCollector<RequestMagicBookResult> {

    override suspend fun emit(value: RequestMagicBookResult) {
        value.magicBook?.let {
            repository.saveBookInfo(it, bookId)
            // Derive a category from the book name when none has been set yet
            if (repository.bookInitRepo?.category.isNullOrEmpty()) {
                // The checks run in order, so a name containing both subjects takes the first
                // match, and any other name gets the third, default value.
                when {
                    it.bookinfo?.bookName?.contains("数学") == true -> {
                        repository.bookInitRepo?.category = "数学"
                    }
                    it.bookinfo?.bookName?.contains("语文") == true -> {
                        repository.bookInitRepo?.category = "语文"
                    }
                    else -> {
                        repository.bookInitRepo?.category = "英语"
                    }
                }
            }
        }
        // This is called even when the book is null, so error results also reach prepareBook.
        repository.prepareBook(value.magicBook, initRepo)
        downstream.emit(value)
    }
}
