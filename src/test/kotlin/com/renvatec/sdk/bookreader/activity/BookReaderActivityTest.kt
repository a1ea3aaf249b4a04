/*
 * Drives the reader screen under Robolectric against a local server. Most tests go through
 * openBook, which asks PdpSDKManager to open a book from a host activity, waits for its callback,
 * then builds the BookReaderActivity the host was asked to start. Others build that activity
 * straight from intentFor to choose the book url or app signatures. sdkCallback records callback
 * names in events, in arrival order, and keeps the latest book info and controller for the
 * assertions.
 */
package com.renvatec.sdk.bookreader.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.renvatec.sdk.bookreader.data.ReaderSettingEvent
import com.renvatec.sdk.bookreader.delegate.ReaderSettingEventDelegate
import com.renvatec.sdk.bookreader.dialog.BookReaderFailDialog
import com.renvatec.sdk.bookreader.preference.BookPreference
import com.renvatec.sdk.bookreader.dialog.BuyBookDialog
import com.renvatec.sdk.bookreader.repository.BookDataRepository
import com.renvatec.sdk.bookreader.repository.BookInitRepository
import com.renvatec.sdk.callback.OpenBookCallback
import com.renvatec.sdk.callback.PdpSDKCallback
import com.renvatec.sdk.data.BookInitialize
import com.renvatec.sdk.data.EngineInfo
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.InitConfig
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKButton
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.init.manager.IBookController
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.data.SDKErrorCode
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.rjsz.frame.bigdata.ums.UmsAgent
import java.time.Duration
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.pep.PepServer
import standin.pep.PepServer.Companion.SAMPLE_BOOK_ID

/** The reader screen, opened through PdpSDKManager.openBook against the stand-in PEP servers. */
@RunWith(RobolectricTestRunner::class)
class BookReaderActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PepServer.start()
    /**
     * Callback names in arrival order. The first test asserts the exact sequence.
     */
    private val events = mutableListOf<String>()
    private var controller: IBookController? = null
    /**
     * Set on load success and on every page change, so it holds the info of the last page shown.
     */
    private var lastInfo: PdpSDKBookInfo? = null

    private val sdkCallback = object : PdpSDKCallback {
        override fun onReaderLoadSuccess(data: PdpSDKBookInfo) { events += "loadSuccess"; lastInfo = data }
        override fun onReaderLoadFail(throwable: Throwable) { events += "loadFail" }
        override fun bookControllerCallback(data: PdpSDKBookInfo, controller: IBookController?) {
            events += "controller"; this@BookReaderActivityTest.controller = controller
        }
        override fun bookClosed(data: PdpSDKBookInfo) { events += "closed" }
        // Returns false after recording. The trial-page test still expects a BuyBookDialog to
        // appear.
        override fun showBuyAlert(context: Context, data: PdpSDKBookInfo): Boolean { events += "buyAlert"; return false }
        override fun onBookPageChanged(data: PdpSDKBookInfo) { lastInfo = data }
        override fun onButtonPress(button: PdpSDKButton, data: PdpSDKBookInfo) {}
        override fun bookOpened(data: PdpSDKBookInfo) { events += "opened" }
        override fun onOrientationChanged(isHorizontal: Boolean, data: PdpSDKBookInfo) { events += "horizontal=$isHorizontal" }
    }

    /**
     * Runs for each test instance, so every test initialises the SDK with this instance's
     * sdkCallback.
     */
    init {
        PdpSDKManager.init(app, PdpSDKConfig.Builder("key").userId("u1").sdkCallback(sdkCallback).build())
    }

    @After fun stop() = server.stop()

    /** Runs the main looper (and its clock) while the network work goes on, until [done] or 15 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock ahead by 100 ms and runs the work that falls
            // due, such as callbacks posted from network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives background threads time, because the 15 s limit counts
            // wall-clock time.
            Thread.sleep(10)
        }
        // Checked again so that a timeout fails the test instead of returning quietly.
        assertTrue(done())
    }

    /** PdpSDKManager.openBook from a host activity; the reader it starts, or null and the fail code. */
    private fun openBook(bookId: String): Pair<ActivityController<BookReaderActivity>?, SDKErrorCode?> {
        // setup takes the host through create, start and resume so it can start activities.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Holds the success description or the SDKErrorCode. null means no callback has fired yet.
        var result: Any? = null
        PdpSDKManager.openBook(host, OpenBookParam(bookId).apply { userId = "u1" }, object : OpenBookCallback {
            override fun onSuccess(description: String) { result = description }
            override fun onFail(error: SDKErrorCode) { result = error }
        })
        waitFor { result != null }
        // Robolectric records the activities the host started. With none, the callback's result is
        // taken as the error.
        val intent = shadowOf(host).nextStartedActivity ?: return null to result as SDKErrorCode
        return startReader(intent) to null
    }

    /**
     * Builds the reader from the intent and waits until it reports load success or failure,
     * returning the ActivityController.
     */
    private fun startReader(intent: Intent) =
        Robolectric.buildActivity(BookReaderActivity::class.java, intent).setup().also { reader ->
            waitFor { "loadSuccess" in events || "loadFail" in events }
        }

    /**
     * Builds the reader's intent without openBook: the book id plus a BookInitialize serialised by
     * NBMoshi, with appSignatures null unless given.
     */
    private fun intentFor(engineInfo: EngineInfo, appSignatures: List<String>? = null) =
        Intent(app, BookReaderActivity::class.java)
            .putExtra(BookInitRepository.KEY_BOOK_ID, engineInfo.bookId)
            .putExtra(BookInitRepository.KEY_BOOK_INITIALIZE, NBMoshi.moshi.adapter(BookInitialize::class.java)
                .toJson(BookInitialize(engine_info = engineInfo, config = InitConfig(appSignatures))))

    /**
     * jsonUrl defaults to the sample book's json on the server. Tests override it to point the
     * reader at other paths.
     */
    private fun sampleEngineInfo(jsonUrl: String = server.jsonUrl(SAMPLE_BOOK_ID)) =
        EngineInfo(jsonurl = jsonUrl, bookId = SAMPLE_BOOK_ID, engineType = EngineType.ENGINE_RJ, category_lesson = "小学英语")

    /**
     * !! fails the test if the dialog has no message view.
     */
    private fun AlertDialog.messageText() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun openBookShowsTheSampleBookAndHandsTheControllerToTheHost() {
        val reader = openBook(SAMPLE_BOOK_ID).first!!.get()
        assertEquals(listOf("opened", "controller", "loadSuccess"), events)
        assertNotNull(controller)
        // three single pages in portrait, opened at the book's default page 1002
        assertEquals(3, reader.adapter.itemCount)
        // currentItem counts from 0, so the reader opens on the second of the three items.
        assertEquals(1, reader.binding.viewpage2.currentItem)
        assertEquals(1002L, lastInfo?.leftPage?.pageId)
        // the current page's image is loaded from the book server, then the logo fades
        val pageView = reader.getCurrentControlInfoContainer(reader.viewModel.getCurrentBookPage())!!.parent.parent as View
        waitFor { pageView.findViewById<ImageView>(com.renvatec.sdk.sdk_rj.R.id.photoView).drawable != null }
        waitFor { reader.binding.logoImg.visibility == View.GONE }
        // a sentence played (as a tap on its area plays it) sends its usage event to the analytics service
        reader.viewModel.setCurrentPlayTrack(reader.bookDataProvider.allTrackList!!.first())
        // The wait ends once any event in UmsAgent.events has this action type.
        waitFor { UmsAgent.events.any { it.action_type == "dd_digitalTextbooks_functionUsage" } }
    }

    @Test
    fun theBookDataFlowEndsAfterItsOneResult() {
        // Collects the whole flow under a 10 s timeout, so a flow that never completes fails the
        // test instead of hanging.
        fun load(url: String) = runBlocking {
            withTimeout(10_000) {
                BookDataRepository().getBookData(BookInitRepository().apply { bookId = SAMPLE_BOOK_ID; jsonUrl = url }).toList()
            }
        }
        // single requires exactly one emission, here one that carries the parsed magicBook.
        assertNotNull(load(server.jsonUrl(SAMPLE_BOOK_ID)).single().magicBook)
        // a body that is no book json ends it with the error
        assertNotNull(load("${server.baseUrl}/books/$SAMPLE_BOOK_ID/page0.png").single().error)
    }

    @Test
    fun unknownBookFailsWithTheServersCode() {
        val (reader, error) = openBook("no-such-book")
        assertEquals(null, reader)
        // The same 40004 as in the auth test reaches the host's onFail as the error code.
        assertEquals(40004, error?.code)
    }

    @Test
    fun bookDataThatCannotLoadShowsTheFailDialogThatClosesTheReader() {
        // The json url points under books/missing, so the book data cannot load and the reader
        // reports loadFail.
        val reader = startReader(intentFor(sampleEngineInfo("${server.baseUrl}/books/missing/book.json"))).get()
        assertTrue("loadFail" in events)
        // The cast fails the test if the latest dialog is of another type.
        val dialog = ShadowDialog.getLatestDialog() as BookReaderFailDialog
        assertEquals("打开失败，请退出检查网络后重试", dialog.messageText())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun anAppSignatureTheServerDoesNotListShowsTheFailDialog() {
        startReader(intentFor(sampleEngineInfo(), appSignatures = listOf("00112233445566778899AABBCCDDEEFF")))
        // single requires exactly one fail dialog among all those shown.
        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<BookReaderFailDialog>()
        assertTrue(dialogs.single().messageText().startsWith("签名验证失败"))
    }

    @Test
    fun turningPastTheTrialPagesOfAnUnpaidBookGoesBackAndOffersTheBuyDialog() {
        val reader = openBook(SAMPLE_BOOK_ID).first!!.get()
        // Index 2 is the third portrait page. The wait needs both the return to index 1 and the
        // recorded buy alert.
        reader.viewModel.jumpSpecificPageIndex(2, false)
        waitFor { reader.binding.viewpage2.currentItem == 1 && "buyAlert" in events }
        assertTrue(ShadowDialog.getLatestDialog() is BuyBookDialog)
    }

    @Test
    fun rotationRebuildsThePagesAsSpreadsAndTellsTheHost() {
        val reader = openBook(SAMPLE_BOOK_ID).first!!
        // The qualifiers switch the resources to landscape before the new configuration is read
        // from them.
        RuntimeEnvironment.setQualifiers("+land")
        reader.configurationChange(Configuration(app.resources.configuration))
        // The wait ends once the adapter has been rebuilt with two items.
        waitFor { reader.get().adapter.itemCount == 2 }
        assertTrue("horizontal=true" in events)
        // the cover alone, then pages 1002 and 1003 side by side
        assertEquals(1, reader.get().binding.viewpage2.currentItem)
    }

    @Test
    fun theControllerHandedToTheHostAnswersForTheOpenBook() {
        val reader = openBook(SAMPLE_BOOK_ID).first!!.get()
        val controller = controller!!
        assertEquals(1002L, controller.getCurrentPageInfo().leftPage?.pageId)
        assertEquals(TrackMode.NORMAL, controller.getCurrentTrackMode())
        assertEquals(listOf("封面", "第1页"), controller.getExperiencePageNoList())
        // The container handed out is the reader's own view with id customContainer.
        assertEquals(reader.findViewById<View>(com.renvatec.sdk.bookreader.R.id.customContainer), controller.getCustomContainer())
        controller.closeBook()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun readerSettingEventsApplyAndAreSaved() {
        val reader = openBook(SAMPLE_BOOK_ID).first!!.get()
        reader.viewModel.sendReaderSettingEvent(ReaderSettingEvent(ReaderSettingEvent.TYPE_PLAY_SPEED, "1.5x", "play_speed", 1.5f))
        reader.viewModel.sendReaderSettingEvent(ReaderSettingEvent(ReaderSettingEvent.TYPE_SWITCH, "", ReaderSettingEventDelegate.KEY_TRANSLATION, true))
        // Idling delivers both setting events to their handlers before the player, the preference
        // and the translation flag are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1.5f, reader.player.playbackSpeed)
        assertEquals(1.5f, BookPreference.getPlaySpeed())
        assertTrue(reader.bookDataProvider.isShowTranslate)
        // timed stop: after the chosen minutes, continue reading ends
        reader.viewModel.enterContinueReadingMode()
        reader.viewModel.sendReaderSettingEvent(ReaderSettingEvent(ReaderSettingEvent.TYPE_SCHEDULE_STOP, "1分钟", "", 1))
        // Moving the main looper's clock past one minute fires the timed stop. The extra second
        // places the check after its deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1))
        assertEquals(TrackMode.NORMAL, reader.viewModel.currentTrackMode)
    }
}
