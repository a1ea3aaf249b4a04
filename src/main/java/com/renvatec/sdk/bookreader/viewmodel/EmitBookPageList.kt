/*
 * Emits showList, then finds the bookmark index within it and jumps there, calling
 * onBookPageChange directly only when that index equals currentIndex.
 */
package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.bookreader.data.BookPage

internal suspend fun BookVM.emitBookPageList(
    showList: List<BookPage>,
    bookPage: BookPage?,
    currentIndex: Int
) {
    // 拉起页面
    this._bookPageListFlow.emit(showList)
    val bookmarkIndex: Int = this.getBookmarkIndex(bookPage, showList)
    this.jumpSpecificPageIndex(bookmarkIndex, false)
    if (bookmarkIndex == currentIndex) {
        this.onBookPageChange(bookmarkIndex)
    }
}
