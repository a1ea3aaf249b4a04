/*
 * Tests book authorisation and the book list against a local server from PepServer.start. Each
 * test gets a fresh instance, so the server starts and PdpSDKManager is initialised once per test,
 * and the server stops afterwards. auth runs the first IRJAuthService found by AutoServiceHelper
 * and blocks until it returns; !! fails the test if none is found.
 */
package com.renvatec.pepsdk

import com.renvatec.pepsdk.data.PepHost
import com.renvatec.pepsdk.repository.PepAuthRepository
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.init.service.IRJAuthService
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.pep.PepServer
import standin.pep.PepServer.Companion.SAMPLE_BOOK_ID

@RunWith(RobolectricTestRunner::class)
class PepAuthTest {
    private val server = PepServer.start()

    init {
        PdpSDKManager.init(RuntimeEnvironment.getApplication(), PdpSDKConfig.Builder("key").userId("u1").build())
    }

    @After fun stop() = server.stop()

    private fun auth(bookId: String) = runBlocking {
        AutoServiceHelper.loadFirst(IRJAuthService::class.java)!!.auth(OpenBookParam(bookId).apply { userId = "u1" })
    }

    @Test fun knownBookIsAuthorisedUnpaidAndUnknownBookGivesTheServersError() {
        val ok = auth(SAMPLE_BOOK_ID)
        val info = ok.data!!.engine_info!!
        assertEquals(0, ok.code)
        assertEquals(server.jsonUrl(SAMPLE_BOOK_ID), info.jsonurl)
        assertEquals(EngineType.ENGINE_RJ, info.engineType)
        assertFalse(info.isBuy)
        assertTrue(info.is_exp)
        // The server logs requests in order, so the last entry shows which endpoint the auth call
        // reached.
        assertEquals("POST /thirdPartyService/book_init_v3.json", server.requests.last())

        val unknown = auth("no-such-book")
        // The failure keeps the server's code and a message naming the unknown id.
        assertEquals(40004, unknown.code)
        assertTrue(unknown.throwable!!.message!!.contains("no-such-book"))
    }

    @Test fun boughtBookAndFailedNetwork() {
        server.markBought(SAMPLE_BOOK_ID, "u1")
        // markBought changes the server's answer for u1, so the same call now reports the book as
        // bought.
        assertTrue(auth(SAMPLE_BOOK_ID).data!!.engine_info!!.isBuy)

        // Nothing is expected to answer on port 1 of loopback, so the call cannot succeed. The
        // result then carries -1 and an IOException.
        System.setProperty(PepHost.PROPERTY, "https://127.0.0.1:1")
        val failed = auth("uncached-book")
        assertEquals(-1, failed.code)
        assertTrue(failed.throwable is java.io.IOException)
    }

    @Test fun bookListHoldsTheServersBooks() = runBlocking {
        assertEquals(listOf(SAMPLE_BOOK_ID), PepAuthRepository().getAllBookList()!!.books!!.map { it.book_id })
    }
}
