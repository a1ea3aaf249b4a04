/*
 * Drives repeat reading on a two-page book from openReaderWithBook. The controller enters the
 * mode, the view model gets two sentences as the range ends, and sentence ends are faked through
 * each PlayerListenerAdapter, with 600 ms of looper time after each. The test checks the loop
 * order, that page swiping is off during the loop, and the hint toast for a tap outside the range.
 * It also checks that exiting restores NORMAL mode and swiping.
 */
package com.renvatec.sdk.bookreader.helper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.data.TrackMode
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Repeat (A-B) reading: the picked range plays in a loop across pages, swiping locked; taps outside get a hint. */
@RunWith(RobolectricTestRunner::class)
class RepeatReadingTest {

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Depth-first search for the first matching view, testing a group before its children; it
     * returns null when none matches.
     */
    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(predicate) } }

    @Test
    fun pickedRangeLoopsAcrossPagesUntilExit() {
        val activity = openReaderWithBook(2).first
        val vm = activity.viewModel
        // Looks up a sentence by id in the book's full track list; first throws if the id is
        // absent.
        val track = { id: Int -> vm.bookDataProvider.allTrackList!!.first { it.track_id == id } }

        activity.controller!!.enterRepeatReading()
        idle()
        assertEquals(TrackMode.REPEAT_READING, vm.currentTrackMode)
        // the end is picked before the start: the range is still in book order
        vm.setRepeatStartOrEndTrack(track(21))
        // Picking 21 first and 12 second still gives the range 12 to 21, which spans the end of
        // page 101 and the start of page 102.
        vm.setRepeatStartOrEndTrack(track(12))
        idle(600)
        assertTrue(activity.repeatReadingHelper.inProcess())
        // The swiping lock is the ViewPager2 refusing user input.
        assertFalse(activity.binding.viewpage2.isUserInputEnabled)
        val played = mutableListOf(vm.currentPlayTrack?.track_id)
        repeat(3) {
            activity.player.playerListeners.filterIsInstance<PlayerListenerAdapter>()
                .forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }
            idle(600)
            played += vm.currentPlayTrack?.track_id
        }
        // Three ends give four ids: 12, then 21, back to the range start 12, then 21 again. The
        // page ends on index 1, where 21 sits.
        assertEquals(listOf(12, 21, 12, 21), played)
        assertEquals(1, vm.bookDataProvider.currentPageIndex)

        // a tap on a sentence outside the range only gives the hint
        val container = activity.window.decorView.find { it is TrackInfoContainer } as TrackInfoContainer
        // The tap on 22 is taken, since onElementClick returns true, yet the playing track stays
        // 21.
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
