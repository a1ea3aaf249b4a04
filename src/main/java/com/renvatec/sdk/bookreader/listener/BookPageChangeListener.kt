/*
 * Receives the index of the new page and its BookPage, which may be null.
 */
package com.renvatec.sdk.bookreader.listener

import com.renvatec.sdk.bookreader.data.BookPage

/**
 * 书页切换监听，通过 BookVM.addPageChangeListener 注册
 */
interface BookPageChangeListener {
    fun onBookPageChange(index: Int, bookPage: BookPage?)
}
