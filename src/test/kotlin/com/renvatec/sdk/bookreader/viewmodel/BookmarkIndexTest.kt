/*
 * Checks which page index getBookmarkIndex returns when a book is opened. open builds a fresh
 * BookVM for the same book id each time, so a bookmark saved by saveBookmark from one view model
 * is seen by the next. Indexes are positions in the page list, so page 101 is index 0 and page 104
 * is index 3.
 */
package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.bookreader.data.BookInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.Default
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start page order of getBookmarkIndex: range, page_no, page_id, stored bookmark, book default, first page. */
@RunWith(RobolectricTestRunner::class)
class BookmarkIndexTest {
    private lateinit var vm: BookVM
    /**
     * nanoTime makes the id unique per run, so bookmarks stored under an earlier id never apply.
     */
    private val bookId = "book-${System.nanoTime()}"

    /** A fresh view model: a new open of the book, six pages 101..106, default page 104 */
    private fun open(): BookVM = BookVM().apply {
        initRepo.bookId = bookId
        val book = MagicBook(
            bookpage = (1..6).map { BookPage(page_id = 100L + it, page_no = it) },
            bookinfo = BookInfo(default = Default(default_page_id = 104))
        )
        getBookRepo().prepareBook(book, initRepo)
        bookDataProvider.magicBook = book
    }

    /**
     * runBlocking waits for the suspend call; its first argument is passed as null.
     */
    private fun startIndex() = runBlocking { vm.getBookmarkIndex(null, vm.getBookPageList()) }

    @Before fun setUp() {
        PdpSDKManager.init(RuntimeEnvironment.getApplication(), PdpSDKConfig.Builder("test").build())
        vm = open()
    }

    @Test fun defaultPageFirstThenTheBookmarkSavedOnStop() {
        // With no bookmark yet, the default page 104 gives index 3.
        assertEquals(3, startIndex())
        vm.bookDataProvider.currentPageIndex = 1
        vm.saveBookmark()
        vm = open()
        // The new view model reads the bookmark at index 1 that the old one saved.
        assertEquals(1, startIndex())
    }

    @Test fun hostPageNoThenPageIdBeforeTheBookmark() {
        vm.bookDataProvider.currentPageIndex = 1
        vm.saveBookmark()
        vm.initRepo.page_id = "105"
        // page_id "105" wins over the saved bookmark at index 1, giving index 4.
        assertEquals(4, startIndex())
        vm.initRepo.page_no = "6"
        // page_no "6" then wins over page_id, giving index 5.
        assertEquals(5, startIndex())
        vm.initRepo.page_no = "0"
        // page_no "0" gives index 0, not page_id's index 4.
        assertEquals(0, startIndex())
    }

    @Test fun rangeStartUnlessTheBookmarkIsInside() {
        vm.initRepo.startPageId = 103
        vm.initRepo.endPageId = 106
        vm.bookDataProvider.currentPageIndex = 0
        vm.saveBookmark()
        // The range 103 to 106 covers indexes 2 to 5. The bookmark at index 0 lies outside it, so
        // the range start 103 (index 2) is used.
        assertEquals(2, startIndex())
        vm.bookDataProvider.currentPageIndex = 3
        vm.saveBookmark()
        // A bookmark at index 3, page 104, lies inside the range and is kept.
        assertEquals(3, startIndex())
    }
}
