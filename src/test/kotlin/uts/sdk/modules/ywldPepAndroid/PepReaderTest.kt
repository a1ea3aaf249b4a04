package uts.sdk.modules.ywldPepAndroid

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.pep.PepServer
import standin.pep.PepServer.Companion.SAMPLE_BOOK_ID
import uts.example.HostSession

/** The reader plug-in as the uni-app page calls it, through the example host, against the stand-in PEP servers. */
@RunWith(RobolectricTestRunner::class)
class PepReaderTest {
    private val server = PepServer.start()
    private val session = HostSession()
    private val received get() = session.host.received

    private var opened = 0

    /** A session a test left open would refuse every later open (one session per process). */
    @After fun stop() {
        if (received.lastOrNull() == "reader callback: ready, ") session.call("close", "$opened")
        server.stop()
    }

    private fun openSample(id: Int = 1): BookReaderActivity {
        opened = id
        assertEquals(true, session.call("open", SAMPLE_BOOK_ID, "u1", "id=$id"))
        assertEquals("reader callback: ready, ", received.last())
        return session.page(BookReaderActivity::class.java)!!
    }

    @Test fun openShowsTheBookThenTheUserClosingItGivesCloseAndANewOpenWorks() {
        openSample().finish()
        session.await(2)
        assertEquals(listOf("reader callback: ready, ", "reader callback: close, "), received)
        openSample(id = 2)
        assertEquals(3, received.size)
    }

    @Test fun closeWithTheSessionsIdCancelsAndAnotherIdDoesNothing() {
        openSample(id = 7)
        session.call("close", "8", callbacks = 0)
        session.run(300)
        assertEquals(1, received.size)
        session.call("close", "7")
        assertEquals("reader callback: cancelled, ", received.last())
        assertEquals(null, session.page(BookReaderActivity::class.java))
    }

    @Test fun turningAnUnpaidBookPastItsTrialPagesGivesBuy() {
        openSample().binding.viewpage2.currentItem = 2
        session.await(2)
        assertEquals("reader callback: buy, ", received.last())
    }

    @Test fun errorsAndRefusals() {
        session.call("open", "no-such-book", "u1")
        assertEquals("reader callback: error, 人教点读打开失败（40004），请重试或联系客服", received.last())
        assertEquals(false, session.call("open", "", "u1"))
        openSample()
        assertEquals(false, session.call("open", SAMPLE_BOOK_ID, "u2"))
        UTSAndroid.setUniActivity(null)
        assertEquals(false, session.call("open", SAMPLE_BOOK_ID, "u1"))
        assertEquals(2, received.size)
    }
}
