package com.renvatec.sdk.bookreader.helper

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.init.manager.PdpSDKManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Repeat (A-B) reading: the picked range plays in a loop across pages, swiping locked; taps outside get a hint. */
@RunWith(RobolectricTestRunner::class)
class RepeatReadingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(predicate) } }

    @Test
    fun pickedRangeLoopsAcrossPagesUntilExit() {
        PdpSDKManager.init(app, PdpSDKConfig.Builder("test").build())
        val service = Robolectric.setupService(ReadingPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ReadingPlaybackService::class.java), service.onBind(Intent())
        )
        val activity = Robolectric.buildActivity(BookReaderActivity::class.java).setup().get()
        val vm = activity.viewModel
        val pages = (1..2).map { p ->
            BookPage(page_id = 100L + p, page_no = p, track_info = (1..2).map {
                TrackInfo(track_id = p * 10 + it, track_url = "t$p$it.mp3", sameContinueIdTrackInfo = null)
            })
        }
        val book = MagicBook(bookpage = pages, experiencePageIds = arrayListOf(BookPage(page_id = 101), BookPage(page_id = 102)))
        vm.getBookRepo().prepareBook(book, vm.initRepo)
        vm.bookDataProvider.magicBook = book
        vm.updateBookPageList()
        idle(600)
        val track = { id: Int -> vm.bookDataProvider.allTrackList!!.first { it.track_id == id } }

        activity.controller!!.enterRepeatReading()
        idle()
        assertEquals(TrackMode.REPEAT_READING, vm.currentTrackMode)
        // the end is picked before the start: the range is still in book order
        vm.setRepeatStartOrEndTrack(track(21))
        vm.setRepeatStartOrEndTrack(track(12))
        idle(600)
        assertTrue(activity.repeatReadingHelper.inProcess())
        assertFalse(activity.binding.viewpage2.isUserInputEnabled)
        val played = mutableListOf(vm.currentPlayTrack?.track_id)
        repeat(3) {
            activity.player.playerListeners.filterIsInstance<PlayerListenerAdapter>()
                .forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }
            idle(600)
            played += vm.currentPlayTrack?.track_id
        }
        assertEquals(listOf(12, 21, 12, 21), played)
        assertEquals(1, vm.bookDataProvider.currentPageIndex)

        // a tap on a sentence outside the range only gives the hint
        val container = activity.window.decorView.find { it is TrackInfoContainer } as TrackInfoContainer
        assertTrue(container.onElementClick(track(22)))
        assertEquals("该部分不在复读选中区域哦", ShadowToast.getTextOfLatestToast())
        assertEquals(21, vm.currentPlayTrack?.track_id)

        activity.controller!!.exitRepeatReading()
        idle(600)
        assertFalse(activity.repeatReadingHelper.inProcess())
        assertEquals(TrackMode.NORMAL, vm.currentTrackMode)
        assertTrue(activity.binding.viewpage2.isUserInputEnabled)
    }
}
