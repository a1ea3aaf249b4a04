package com.renvatec.sdk.nb_tools.persistence

import com.renvatec.sdk.nb_tools.persistence.db.NBMagicBookDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NBMagicBookDBTest {
    @Test
    fun storesBookAndBookmarkAndReadsThemBack() {
        val dao = NBMagicBookDB.getBookInfoDao(RuntimeEnvironment.getApplication())
        assertNull(dao.getBookInfo("b1"))
        dao.saveBookInfo("b1", "英语 '三年级'")
        assertNull(dao.getBookInfo("b1")!!.bookmarkPageId)
        dao.updateBookmark("b1", 42L)
        // saving the book again keeps its bookmark
        dao.saveBookInfo("b1", "英语")
        val info = dao.getBookInfo("b1")!!
        assertEquals("英语", info.bookName)
        assertEquals(42L, info.bookmarkPageId)
        assertNull(dao.getBookInfo("b2"))
    }
}
