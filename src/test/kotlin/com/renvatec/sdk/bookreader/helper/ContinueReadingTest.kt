package com.renvatec.sdk.bookreader.helper

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.init.manager.PdpSDKManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Continue reading: every sentence in book order, turning pages; an unpaid book stops after its last trial page. */
@RunWith(RobolectricTestRunner::class)
class ContinueReadingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun readsInBookOrderAcrossPagesAndStopsAfterTheLastTrialPage() {
        PdpSDKManager.init(app, PdpSDKConfig.Builder("test").build())
        val service = Robolectric.setupService(ReadingPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ReadingPlaybackService::class.java), service.onBind(Intent())
        )
        val activity = Robolectric.buildActivity(BookReaderActivity::class.java).setup().get()
        val vm = activity.viewModel
        // three pages of two sentences; pages 101 and 102 are the trial; the book is not bought
        val pages = (1..3).map { p ->
            BookPage(page_id = 100L + p, page_no = p, track_info = (1..2).map {
                TrackInfo(track_id = p * 10 + it, track_url = "t$p$it.mp3", sameContinueIdTrackInfo = null)
            })
        }
        val book = MagicBook(bookpage = pages, experiencePageIds = arrayListOf(BookPage(page_id = 101), BookPage(page_id = 102)))
        vm.getBookRepo().prepareBook(book, vm.initRepo)
        vm.bookDataProvider.magicBook = book
        vm.updateBookPageList()
        idle(600)

        activity.controller!!.enterContinueReading()
        idle()
        // it runs under the playback service's notification
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val played = mutableListOf(vm.currentPlayTrack?.track_id)
        val sentenceEnds = { activity.player.playerListeners.filterIsInstance<PlayerListenerAdapter>()
            .forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }; idle(600) }
        repeat(3) {
            sentenceEnds()
            played += vm.currentPlayTrack?.track_id
        }
        assertEquals(listOf(11, 12, 21, 22), played)
        assertEquals(1, vm.bookDataProvider.currentPageIndex)

        sentenceEnds()
        assertFalse(activity.continueReadingHelper.inProcess())
        assertEquals(TrackMode.NORMAL, vm.currentTrackMode)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
