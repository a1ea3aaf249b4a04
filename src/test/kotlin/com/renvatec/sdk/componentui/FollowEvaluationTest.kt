package com.renvatec.sdk.componentui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.Evaluation
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.bookreader.constant.ReciteState
import com.renvatec.sdk.bookreader.widget.reader.BaseElementView
import com.renvatec.sdk.bookreader.widget.reader.TrackFollowElementView
import com.renvatec.sdk.bookreader.helper.tapOnScreen
import com.renvatec.sdk.bookreader.widget.reader.TrackReciteElementView
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.widgets.FlatTextView
import com.renvatec.sdk.sdk_rj.R
import com.valletix.xs_evaluatekit.createEngineBehindTheCallerCheck
import java.io.File
import kotlin.math.sin
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import standin.pep.PepServer

/** Follow reading: a tapped area's sentence is played, then the evaluation panel counts down, records and scores it; recite mode. */
@RunWith(RobolectricTestRunner::class)
class FollowEvaluationTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(predicate) } }

    private val image by lazy {
        File(app.cacheDir, "page.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun page(id: Int, vararg tracks: TrackInfo) =
        BookPage(page_id = 100L + id, page_no = id, page_url = image.absolutePath, track_info = tracks.toList())

    private fun track(id: Int) = TrackInfo(track_id = id, track_url = "t$id.mp3", track_text = "Good morning", is_evaluation = "1", is_recite = "1",
        track_left = 0.1f, track_top = 0.1f, track_right = 0.5f, track_bottom = 0.2f, sameContinueIdTrackInfo = null)

    private fun open(vararg pages: BookPage): BookReaderActivity {
        PdpSDKManager.init(app, PdpSDKConfig.Builder("test").build())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = Robolectric.setupService(ReadingPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ReadingPlaybackService::class.java), service.onBind(Intent())
        )
        val book = MagicBook(bookpage = pages.toList(), experiencePageIds = ArrayList(pages.map { BookPage(page_id = it.page_id) }))
        val activity = Robolectric.buildActivity(BookReaderActivity::class.java).setup().get()
        val vm = activity.viewModel
        vm.initRepo.category = "小学英语" // an English textbook, as its sentences are
        vm.getBookRepo().prepareBook(book, vm.initRepo)
        vm.bookDataProvider.magicBook = book
        runBlocking { vm._bookFlow.emit(RequestMagicBookResult(magicBook = book)) }
        idle(600)
        repeat(100) { Thread.sleep(20); idle(20) }
        return activity
    }

    /** The pager keeps the next page attached: each page's areas are its own sentences. */
    @Test
    fun eachAttachedPageBuildsItsOwnAreas() {
        val activity = open(page(1, track(11)), page(2, track(21)))
        activity.viewModel.enterFollowReadingMode()
        idle(1000)
        assertEquals(listOf(11, 21), activity.areas<TrackFollowElementView>().ids())
    }

    /** In landscape each half of a spread shows its own page's areas. */
    @Test
    @Config(qualifiers = "land")
    fun aSpreadBuildsTheAreasOfBothPages() {
        val activity = open(page(1, track(11)), page(2, track(21)))
        activity.viewModel.enterFollowReadingMode()
        idle(1000)
        assertEquals(listOf(11, 21), activity.areas<TrackFollowElementView>().ids())
    }

    private fun View.all(): List<View> = listOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private inline fun <reified T : BaseElementView<TrackInfo>> BookReaderActivity.areas(): List<T> =
        window.decorView.all().filterIsInstance<T>()

    private fun List<BaseElementView<TrackInfo>>.ids() = map { it.elementInfo!!.track_id }.sorted()

    /** Recite mode: tapped areas are picked in page order; the recitation shows just them, numbered, until Finish. */
    @Test
    fun reciteAreasArePickedInPageOrderAndDrivenByTheStates() {
        val activity = open(page(1, track(11), track(12), track(13)))
        val vm = activity.viewModel
        vm.enterReciteMode()
        idle(1000)
        val areas = activity.areas<TrackReciteElementView>().associateBy { it.elementInfo!!.track_id }
        areas.getValue(13).performClick()
        areas.getValue(11).performClick()
        val order = vm.bookDataProvider.getOrderedSelectedReciteList().map { it.track_id }
        assertEquals(listOf(11, 13), order)

        vm.reciteState(ReciteState.Recitation(order))
        idle()
        assertEquals(View.GONE, areas.getValue(12).visibility)
        assertFalse(areas.getValue(13).isClickable)
        assertEquals("2", (areas.getValue(13).find { it is TextView } as TextView).text.toString())
        vm.reciteState(ReciteState.Finish)
        idle()
        assertTrue(areas.values.all { it.isShown && it.isClickable })
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.nanoTime() + 20_000_000_000
        while (!done() && System.nanoTime() < deadline) { idle(10); Thread.sleep(2) }
    }

    /** The kit's caller check refuses this app; the evaluation starts where its init would go on: the engine ready. */
    private fun readyEngine(activity: BookReaderActivity) = activity.evaluationManager.apply {
        createEngineBehindTheCallerCheck(activity)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(2)
                for (i in 0 until n) a[off + i] = (3000 * sin(i * 0.3)).toInt().toShort()
                return n
            }
        })
    }

    /** A sentence split into [parts], recited segment by segment from the list. */
    private fun longTrack(vararg parts: String = arrayOf("Good morning.", "Sit down.")) = TrackInfo(track_id = 12,
        track_text = parts.joinToString(" "), is_recite = "1", track_left = 0.1f, track_top = 0.5f, track_right = 0.5f, track_bottom = 0.6f,
        sameContinueIdTrackInfo = null, sentence_evaluating = parts.mapIndexed { i, text -> Evaluation(id = i + 1, text = text) })

    /** Select all, then recite: each sentence in page order through the panel (a split one segment by segment from the list), stored and scored, then Finish. */
    @Test
    fun pickedSentencesAreRecitedInOrderAndStored() {
        val long = longTrack()
        val activity = open(page(1, long, track(11)))
        val vm = activity.viewModel
        vm.enterReciteMode()
        idle(1000)
        vm.reciteState(ReciteState.SelectAll(true))
        idle()
        val order = vm.bookDataProvider.getOrderedSelectedReciteList().map { it.track_id }
        assertEquals(listOf(12, 11), order)
        readyEngine(activity)
        idle(100)

        vm.reciteState(ReciteState.Recitation(order))
        idle(100)
        val list = activity.findViewById<RecyclerView>(R.id.rvSentence)
        assertTrue(list.isShown)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("3", activity.findViewById<TextView>(R.id.tvCountdown).text.toString())
        // each recording ends after its duration; the next starts at once
        idleUntil { long.reciteScore != null }
        assertTrue(long.reciteEvaluation!!.detail!!.map { it.word } == listOf("Good", "morning", "Sit", "down"))
        idleUntil { vm.bookDataProvider.allTrackList!!.single { it.track_id == 11 }.reciteScore != null }
        idleUntil { activity.findViewById<View>(R.id.rvSentence) == null }
        assertTrue(activity.areas<TrackReciteElementView>().all { it.isShown && it.isClickable })
        idleUntil { runBlocking { vm.getPageEvalResultList() }.size == 2 } // stored on the IO dispatcher
        val stored = runBlocking { vm.getPageEvalResultList() }
        assertEquals(setOf("12", "11"), stored.map { it.trackId }.toSet())
        assertTrue(stored.all { it.trackMode == TrackMode.RECITE && it.score != null })
    }

    /** The sample book's page 1 (stubs/standin/pep/book/book.json). */
    private fun samplePage(): BookPage {
        val json = PepServer::class.java.getResource("/standin/pep/book/book.json")!!.readText()
        val book = NBMoshi.moshi.adapter(MagicBook::class.java).fromJson(json)!!
        return page(1, *book.bookpage!![1].track_info!!.toTypedArray())
    }

    /** A sample sentence: played, counted down, recorded and scored by the panel at the bottom, which then offers a retry. */
    @Test
    fun tappedAreaIsPlayedThenCountedDownAndRecorded() {
        val activity = open(samplePage())
        val vm = activity.viewModel
        vm.enterFollowReadingMode()
        idle(1000)
        activity.areas<TrackFollowElementView>().single { it.elementInfo!!.track_id == 1 }.performClick()
        idle(100)
        val tips = activity.findViewById<TextView>(R.id.tvTips)
        assertEquals("点击话筒立即开始跟读", tips.text.toString())
        assertEquals(1, vm.currentPlayTrack?.track_id)
        val panel = activity.findViewById<View>(R.id.evaluationPanel)
        assertEquals((panel.parent as View).height, panel.bottom)

        // the sentence has been played: the countdown runs, then the reading is recorded
        activity.player.playerListeners.forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }
        idle(100)
        val countdown = activity.findViewById<TextView>(R.id.tvCountdown)
        assertTrue(countdown.isShown)
        assertEquals("3", countdown.text.toString())
        readyEngine(activity)
        idle(3500)
        assertEquals("点击结束录音", tips.text.toString())
        // the recording ends after its duration: scored, shown word by word, stored and tagged
        val read = vm.bookDataProvider.allTrackList!!.first { it.track_id == 1 }
        idleUntil { read.followScore != null }
        idle(100)
        assertEquals("${read.followScore!!.toInt()}分", activity.findViewById<TextView>(R.id.tvScore).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvSentence).text is Spanned)
        assertTrue(activity.window.decorView.find { it is FlatTextView && it.isShown } != null)
        idleUntil { runBlocking { vm.getPageEvalResultList() }.isNotEmpty() } // stored on the IO dispatcher
        assertEquals(listOf("1"), runBlocking { vm.getPageEvalResultList() }.map { it.trackId })
        // the panel stays and its mic reads the sentence again
        assertEquals("点击话筒再次跟读", tips.text.toString())
        activity.tapOnScreen(activity.findViewById(R.id.ivMic))
        assertEquals("点击话筒立即开始跟读", tips.text.toString())
        // its countdown, shown again, takes a tap to record at once
        activity.tapOnScreen(countdown)
        assertEquals("点击结束录音", tips.text.toString())
        idleUntil { tips.text.toString() == "点击话筒再次跟读" }
        assertEquals("点击话筒再次跟读", tips.text.toString())
    }

    /** Recite mode: the sentence list, however long, lies above the panel, whose exit and mic take their taps. */
    @Test
    fun recitePanelsExitAndMicTakeTheirTaps() {
        val activity = open(page(1, longTrack("Good morning.", "Sit down.", "Stand up.", "Thank you.")))
        val vm = activity.viewModel
        vm.enterReciteMode()
        idle(1000)
        vm.reciteState(ReciteState.Recitation(listOf(12)))
        idle(100)
        assertTrue(activity.findViewById<View>(R.id.rvSentence).isShown)
        activity.tapOnScreen(activity.findViewById(R.id.tvExit))
        idle(1000)
        assertEquals(null, activity.findViewById<View>(R.id.rvSentence))

        vm.reciteState(ReciteState.Recitation(listOf(12)))
        idle(3100)
        val tips = activity.findViewById<TextView>(R.id.tvTips)
        assertEquals("点击结束录音", tips.text.toString())
        activity.tapOnScreen(activity.findViewById(R.id.ivMic))
        assertEquals("等待录音", tips.text.toString())
    }

    /** The kit's caller check refuses: the recording ends after the panel's time unscored, and so does the recitation. */
    @Test
    fun recitationTheKitRefusesEndsWhenItsRecordingEnds() {
        val activity = open(page(1, longTrack(), track(11)))
        val vm = activity.viewModel
        vm.enterReciteMode()
        idle(1000)
        vm.reciteState(ReciteState.Recitation(listOf(12, 11)))
        idle(3100)
        assertEquals("点击结束录音", activity.findViewById<TextView>(R.id.tvTips).text.toString())
        idle(10_000)
        assertEquals(null, activity.findViewById<View>(R.id.rvSentence))
        assertTrue(activity.areas<TrackReciteElementView>().all { it.isShown && it.isClickable })
    }
}
