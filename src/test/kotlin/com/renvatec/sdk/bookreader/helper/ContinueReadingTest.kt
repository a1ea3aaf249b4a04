/*
 * Runs continue reading in a Robolectric BookReaderActivity opened by openReaderWithBook on a
 * three-page book, and moves it forward by hand. Each sentence end is faked by telling every
 * PlayerListenerAdapter that playback reached STATE_ENDED, then running the main looper for 600 ms
 * so delayed work can post the next track. The first test follows the played track ids across a
 * page turn to the stop after the trial pages. The second pauses and resumes through the
 * controller, and through phone call states once READ_PHONE_STATE is granted. After each step it
 * reads back the view model, the helper and the bound playback service to check the mode, page
 * index and foreground state.
 */
package com.renvatec.sdk.bookreader.helper

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.data.TrackMode
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Continue reading: every sentence in book order, turning pages; an unpaid book stops after its last trial page. */
@RunWith(RobolectricTestRunner::class)
class ContinueReadingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main-looper clock by ms milliseconds, running every task due by then;
     * with 0 it runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Set by open from the pair openReaderWithBook returns, so the tests can inspect its
     * foreground state.
     */
    private lateinit var service: ReadingPlaybackService

    // three pages of two sentences; pages 101 and 102 are the trial; the book is not bought
    private fun open(): BookReaderActivity = openReaderWithBook(3).let { (activity, bound) -> service = bound; activity }

    private fun BookReaderActivity.sentenceEnds() {
        // Listeners of any other type on the player get no end event.
        player.playerListeners.filterIsInstance<PlayerListenerAdapter>().forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }
        idle(600)
    }

    @Test
    fun readsInBookOrderAcrossPagesAndStopsAfterTheLastTrialPage() {
        val activity = open()
        val vm = activity.viewModel
        activity.controller!!.enterContinueReading()
        idle()
        // it runs under the playback service's notification
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The list starts with the track playing on entry, so after three ends it holds four ids.
        val played = mutableListOf(vm.currentPlayTrack?.track_id)
        repeat(3) {
            activity.sentenceEnds()
            played += vm.currentPlayTrack?.track_id
        }
        // Track ids are page number times ten plus the sentence: 11 and 12 sit on page 101, 21 and
        // 22 on page 102. The order therefore crosses one page turn, and index 1 is the second
        // page.
        assertEquals(listOf(11, 12, 21, 22), played)
        assertEquals(1, vm.bookDataProvider.currentPageIndex)

        // The end of 22, the last sentence of the last trial page, stops reading instead of moving
        // on to page 103.
        activity.sentenceEnds()
        assertFalse(activity.continueReadingHelper.inProcess())
        assertEquals(TrackMode.NORMAL, vm.currentTrackMode)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun pausedAndResumedByTheControllerAndByACall() {
        val activity = open()
        val helper = activity.continueReadingHelper
        val controller = activity.controller!!
        activity.player.bookId = "b1" // as a loaded book sets it: the player then plays (and starts the call monitor)
        controller.enterContinueReading()
        idle()
        // A pause before the end keeps the player on sentence 11: the end event below does not
        // advance it.
        controller.pauseContinueReading()
        activity.sentenceEnds()
        assertTrue(helper.isPause)
        assertEquals(11, activity.viewModel.currentPlayTrack?.track_id)
        controller.resumeContinueReading()
        // Resuming also needs 600 ms of looper time before isPause reads false.
        idle(600)
        assertFalse(helper.isPause)
        activity.sentenceEnds()
        assertEquals(12, activity.viewModel.currentPlayTrack?.track_id)

        // reading asked for READ_PHONE_STATE; once granted, a ringing call pauses and its end resumes 1.5 s later
        val request = shadowOf(activity).lastRequestedPermission
        // Only READ_PHONE_STATE was asked for, in a single request. Its request code is fed back
        // below with a granted result, as the system would deliver it.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idle()
        assertTrue(helper.isPause)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // 1000 ms after the call goes idle reading is still paused, and at 1600 ms it has resumed,
        // which brackets the 1.5 s delay.
        idle(1000)
        assertTrue(helper.isPause)
        idle(600)
        assertFalse(helper.isPause)
    }
}
