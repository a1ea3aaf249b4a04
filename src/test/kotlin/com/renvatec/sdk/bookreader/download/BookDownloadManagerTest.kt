/*
 * Drives BookDownloadManager against the local PepServer with the download limit set to one,
 * recording each callback as a text event. The first test queues four books, one with a broken
 * URL, cancels one while it is still queued, and checks the event order and the files of a
 * finished book. The second drops the only reference to a callback and forces a collection, then
 * checks that the next queued book still runs. The manager is a shared instance, so each test
 * initialises the SDK and sets the limit again.
 */
package com.renvatec.sdk.bookreader.download

import com.renvatec.sdk.callback.DownloadCallback
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.pep.PepServer

@RunWith(RobolectricTestRunner::class)
class BookDownloadManagerTest {
    /**
     * A CopyOnWriteArrayList, so callbacks can append from any thread while the test reads the
     * list.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Counts three ends, finish or error, one for each book that is not cancelled: a, b and d.
     */
    private val ended = CountDownLatch(3)
    /**
     * Keeps the path of the last finished book; since a finishes before d, it ends as d's folder.
     */
    private var dir = ""
    private val callback = object : DownloadCallback {
        override fun onDownloadStart(bookId: String) { events.add("start $bookId") }
        override fun onDownloadFinish(bookId: String, path: String) { dir = path; events.add("finish $bookId"); ended.countDown() }
        override fun onDownloadError(bookId: String, throwable: Throwable) { events.add("error $bookId"); ended.countDown() }
    }

    @Test fun wholeBookDownloadsOneAtATimeAndQueuedOnesCanBeCancelled() {
        PdpSDKManager.init(RuntimeEnvironment.getApplication(), PdpSDKConfig.Builder("k").build())
        val server = PepServer.start()
        val url = server.jsonUrl(PepServer.SAMPLE_BOOK_ID)
        val manager = BookDownloadManager.getInstance().apply { setMaxDownloadNumber(1) }
        manager.downloadBook("a", url, callback)
        // The ".missing" suffix points b at a JSON URL the server does not serve, so b ends with
        // an error instead of a finish.
        manager.downloadBook("b", "$url.missing", callback)
        manager.downloadBook("c", url, callback)
        manager.downloadBook("d", url, callback)
        // c is cancelled while a still holds the only slot, so c never starts and sends no event.
        manager.cancelDownload("c")
        // Waiting on the latch means the asserts run only after the third end; 20 seconds bounds a
        // hung download.
        assertTrue(ended.await(20, TimeUnit.SECONDS))
        // the manager starts the next queued book before it hands the end of the last one on
        assertEquals(listOf("start a", "start b", "finish a", "start d", "error b", "finish d"), events)
        // The listing is sorted because File.list gives no fixed order. The folder holds
        // book.json, three page images and three track audio files.
        assertEquals(listOf("book.json", "page0.png", "page1.png", "page2.png", "track1.wav", "track2.wav", "track3.wav"),
            File(dir).list()!!.sorted())
        server.stop()
    }

    @Test fun aCallbackTheCallerLetsGoOfStillLetsTheQueueMoveOn() {
        PdpSDKManager.init(RuntimeEnvironment.getApplication(), PdpSDKConfig.Builder("k").build())
        val server = PepServer.start()
        val url = server.jsonUrl(PepServer.SAMPLE_BOOK_ID)
        val manager = BookDownloadManager.getInstance().apply { setMaxDownloadNumber(1) }
        manager.downloadBook("e", url, object : DownloadCallback {
            override fun onDownloadStart(bookId: String) {}
            override fun onDownloadFinish(bookId: String, path: String) {}
            override fun onDownloadError(bookId: String, throwable: Throwable) {}
        })
        // A collection is requested once the caller keeps no reference to e's callback; f must
        // still start after that.
        System.gc()
        manager.downloadBook("f", url, callback)
        // Pausing e frees the single slot, which is what lets f start.
        manager.pauseDownload("e")
        // The latch waits for three ends, so this test polls events instead, every 10 ms for up to
        // 20 seconds.
        val end = System.nanoTime() + 20_000_000_000
        while ("finish f" !in events && System.nanoTime() < end) Thread.sleep(10)
        // e's callback records nothing, so only f's events appear.
        assertEquals(listOf("start f", "finish f"), events)
        server.stop()
    }
}
