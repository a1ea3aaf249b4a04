/*
 * Waits 500 ms, then continues reading from the given page's first track.
 */
package com.renvatec.sdk.bookreader.helper

import com.renvatec.sdk.bookreader.data.BookPage

import kotlinx.coroutines.delay

suspend fun pageChangeContinueReadAfterDelay(helper: BaseReadingHelper, bookPage: BookPage) {
    delay(500L)
    helper.pageChangeContinueRead(bookPage)
}
