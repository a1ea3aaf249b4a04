/*
 * Runs an end-to-end parse of a sample book under Robolectric. A local PepServer serves the book
 * JSON, BookHelper fetches it by URL, and Moshi turns the text into a MagicBook. The test then
 * checks its pages, trial pages, default page, audio, tracks and translations, and finally fetches
 * a track's audio over HTTP. ToolsCore is initialised with the application first, and the server
 * is started before any URL is built from it.
 */
package com.renvatec.sdk.bookreader.data

import android.graphics.RectF
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.nb_tools.ToolsCore
import com.renvatec.sdk.nb_tools.book.BookHelper
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.moshi.TypeReference
import com.renvatec.sdk.nb_tools.network.Network
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.pep.PepServer
import standin.pep.PepServer.Companion.SAMPLE_BOOK_ID

@RunWith(RobolectricTestRunner::class)
class MagicBookTest {

    @Test fun bookJsonFromTheJsonUrlParsesIntoPagesTracksAudioAndTranslation() {
        ToolsCore.init(RuntimeEnvironment.getApplication())
        val server = PepServer.start()
        // The future lets the test block on the callback, whichever thread calls it. get waits up
        // to 10 seconds and rethrows a failure as an ExecutionException.
        val json = CompletableFuture<String>()
        BookHelper(server.jsonUrl(SAMPLE_BOOK_ID), SAMPLE_BOOK_ID).getBookByUrl(object : BookHelper.JsonCallback {
            override fun onSuccess(text: String) { json.complete(text) }
            override fun onFailure(reason: String) { json.completeExceptionally(AssertionError(reason)) }
        })
        // The adapter is looked up by the full type from TypeReference; the !! fails the test if
        // the text parses to null.
        val book = NBMoshi.moshi.adapter<MagicBook>(object : TypeReference<MagicBook>() {}.type)
            .fromJson(json.get(10, TimeUnit.SECONDS))!!

        val pages = book.bookpage!!
        assertEquals(listOf("封面", "第1页", "第2页"), pages.map { it.pageNo })
        assertEquals(listOf(1001L, 1002L), book.experiencePageIds.map { it.page_id })
        assertEquals(1002, book.bookinfo!!.default!!.default_page_id)
        assertEquals(listOf(1002L, 1003L), book.bookAudio.single().containsPageIds)

        // The tracks are read after handlerTrackVideoControl with ENGINE_RJ. The asserts that
        // follow check each track's link back to this page and its percent rectangle.
        val page = pages[1].apply { handlerTrackVideoControl(EngineType.ENGINE_RJ) }
        val tracks = page.track_info!!
        assertEquals(listOf(1, 2), tracks.map { it.track_id })
        assertSame(page, tracks[0].bookPage)
        assertEquals(RectF(0.1f, 0.5f, 0.9f, 0.7f), tracks[1].percentRect)
        assertEquals("你好，我是汤姆。", tracks[0].sentence_evaluating!!.single().trans)
        assertEquals(listOf(1), page.getCurrentPageReciteTrackList().map { it.track_id })

        // The first track's URL is fetched through the shared OkHttp client. A body starting with
        // the four bytes "RIFF" shows the server returned WAV audio.
        val audio = Network.okHttpClient.newCall(Request.Builder().url(tracks[0].track_url!!).build()).execute()
        assertEquals("RIFF", audio.body()!!.bytes().copyOf(4).toString(Charsets.US_ASCII))
        server.stop()
    }
}
