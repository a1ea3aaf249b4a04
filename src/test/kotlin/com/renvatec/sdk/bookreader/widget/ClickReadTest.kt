package com.renvatec.sdk.bookreader.widget

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.Evaluation
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.bookreader.helper.tapOnScreen
import com.renvatec.sdk.bookreader.widget.reader.TrackFollowElementView
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.bookreader.widget.reader.translation.SplittingSentenceView
import com.renvatec.sdk.bookreader.widget.reader.translation.TranslationView
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.renvatec.sdk.sdk_rj.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Click to read on a shown page: a sentence's area plays it (framed by its track view, its translation shown), a video's area plays the video, empty space plays nothing; a double tap zooms; the single-sentence loop replays a sentence. */
@RunWith(RobolectricTestRunner::class)
class ClickReadTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(predicate) } }

    /** A tap as the user makes it, at a point of the page image (in its bitmap's pixels). */
    private fun tap(view: ClickReadPhotoView, rect: RectF, taps: Int = 1) {
        val point = floatArrayOf(rect.centerX(), rect.centerY())
        view.imageMatrix.mapPoints(point)
        val x = point[0] + view.paddingLeft
        val y = point[1] + view.paddingTop
        val t = SystemClock.uptimeMillis()
        repeat(taps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + 150L * it, t + 150L * it, MotionEvent.ACTION_DOWN, x, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t + 150L * it, t + 150L * it + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        idle(400)
    }

    /** Sentence 11 at the top of the page, with [segments] (each may carry its translation). */
    private fun sentence(vararg segments: Evaluation) = TrackInfo(track_id = 11, track_url = "t11.mp3", track_text = "Good morning",
        track_left = 0.1f, track_top = 0.1f, track_right = 0.5f, track_bottom = 0.2f, sentence_evaluating = segments.toList(),
        sameContinueIdTrackInfo = null)

    /** The reader on one shown page holding [track] (and [video]), the playback service bound as the system would bind it. */
    private fun openOnPage(track: TrackInfo, video: VideoInfo? = null): Pair<BookReaderActivity, ClickReadPhotoView> {
        PdpSDKManager.init(app, PdpSDKConfig.Builder("test").build())
        val service = Robolectric.setupService(ReadingPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ReadingPlaybackService::class.java), service.onBind(Intent())
        )
        val image = File(app.cacheDir, "page.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val page = BookPage(page_id = 101, page_no = 1, page_url = image.absolutePath, track_info = listOf(track),
            video_info = listOfNotNull(video).toMutableList())
        val activity = Robolectric.buildActivity(BookReaderActivity::class.java).setup().get()
        val vm = activity.viewModel
        val book = MagicBook(bookpage = listOf(page))
        vm.getBookRepo().prepareBook(book, vm.initRepo)
        vm.bookDataProvider.magicBook = book
        vm.updateBookPageList()
        idle(600)

        val photoView = activity.window.decorView.find { it is ClickReadPhotoView && it.bookPage?.page_id == 101L } as ClickReadPhotoView
        repeat(500) { if (!photoView.bitmapHasShow()) { Thread.sleep(20); idle(20) } } // up to 10 s: a cold JVM loads the image slowly
        assertTrue(photoView.bitmapHasShow())
        return activity to photoView
    }

    @Test
    fun tapsOnASentenceOrAVideoPlayIt() {
        val track = TrackInfo(track_id = 11, track_url = "t11.mp3", track_text = "Good morning, class.", track_left = 0.1f, track_top = 0.1f,
            track_right = 0.5f, track_bottom = 0.2f, sameContinueIdTrackInfo = null,
            sentence_evaluating = listOf(Evaluation(text = "Good morning,", trans = "早上好，"), Evaluation(text = "class.", trans = "同学们。")))
        val video = VideoInfo(video_id = 7, video_url = "v7.mp4", video_left = 0.1f, video_top = 0.6f, video_right = 0.9f, video_bottom = 0.9f)
        val (activity, photoView) = openOnPage(track, video)
        val vm = activity.viewModel

        // the top-left corner holds no area: nothing plays, the areas flash
        shadowOf(photoView).clearWasInvalidated()
        tap(photoView, RectF(1f, 1f, 3f, 3f))
        assertNull(vm.currentPlayTrack)
        assertTrue(shadowOf(photoView).wasInvalidated())

        vm.bookDataProvider.isShowTranslate = true
        tap(photoView, track.getShowRect())
        assertEquals(11, vm.currentPlayTrack?.track_id)
        // with the translation switch on, the sentence's translation is shown to read along, its segments in order
        val translation = activity.findViewById<TranslationView>(R.id.translation_view)
        assertTrue(translation.isShown)
        assertEquals("早上好，同学们。", translation.translationTextView.text.toString())

        tap(photoView, video.getShowRect())
        assertEquals(7, vm.currentPlayVideo?.video_id)

        // a double tap zooms the page in
        tap(photoView, RectF(1f, 1f, 3f, 3f), taps = 2)
        assertEquals(1.75f, photoView.scale, 0.01f)
    }

    @Test
    fun theSingleSentenceLoopPlaysAFinishedSentenceAgain() {
        val track = sentence(Evaluation(trans = "早上好"))
        val (activity, photoView) = openOnPage(track)
        val vm = activity.viewModel
        val player = activity.player
        player.bookId = "b1" // as a loaded book sets it: the player then plays
        vm.bookDataProvider.isShowTranslate = true
        tap(photoView, track.getShowRect())
        // the translation view's long-sentence button shows the loop bar, whose switch turns the loop on
        activity.findViewById<View>(R.id.tvShow).performClick()
        val bar = activity.findViewById<SplittingSentenceView>(R.id.splitting_sentence_view)
        assertTrue(bar.isShown)
        val loop = bar.find { it is TextView && it.text == "单句循环" }!!
        loop.performClick()

        fun sentenceEnds() {
            player.setUriList("b1", emptyArray(), false) // an emptied player shows whether the sentence is loaded again
            player.playerListeners.forEach { it.onPlayerStateChanged(Player.STATE_ENDED) }
            idle()
        }
        sentenceEnds()
        assertEquals(11, vm.currentPlayTrack?.track_id)
        assertEquals("t11.mp3", player.getCurrentMediaItem()?.mediaId)

        // with the loop off the sentence is done: nothing plays again, the translation view and the bar go
        loop.performClick()
        sentenceEnds()
        assertNull(vm.currentPlayTrack)
        assertEquals(0, player.mediaItemCount)
        assertFalse(bar.isShown)
    }

    @Test
    fun thePlayingSentenceShowsItsTrackViewUntilItIsClearedOrHidden() {
        val track = sentence()
        val (activity, photoView) = openOnPage(track)
        val vm = activity.viewModel
        val player = activity.player
        vm.bookDataProvider.isShowTranslate = true
        val container = (photoView.parent as View).find { it is TrackInfoContainer } as TrackInfoContainer
        fun playerEvent(event: (PlayerListener) -> Unit) = player.playerListeners.forEach(event).also { idle() }

        // the tapped sentence's track view stands over its area (in the page's frame), its play animation runs while it plays
        val area = track.getShowRect()
        tap(photoView, area)
        val view = container.trackView!!
        assertSame(container, view.parent)
        assertEquals(area.centerX(), view.x + view.layoutParams.width / 2f, 0.5f)
        assertEquals(area.centerY(), view.y + view.layoutParams.height / 2f, 0.5f)
        playerEvent { it.onIsPlayingChanged(true) }
        assertTrue((view.binding.ivTrackPlayAnim.drawable as AnimationDrawable).isRunning)
        // a sentence without a translation shows no translation view
        assertFalse(activity.findViewById<View>(R.id.translation_view).isShown)

        // hideTrack (set by the translation view's close buttons and a page turn over it) takes it away at the player's next change
        vm.hideTrack = true
        playerEvent { it.onIsPlayingChanged(false) }
        assertNull(container.trackView)
        assertNull(view.parent)

        // the sentence played again shows its track view again, and it goes when the finished sentence is cleared
        tap(photoView, area)
        assertNotNull(container.trackView)
        playerEvent { it.onPlayerStateChanged(Player.STATE_ENDED) }
        assertNull(vm.currentPlayTrack)
        assertNull(container.trackView)
    }

    @Test
    fun theTranslationViewsButtonsAreReachableWhileTheLoopBarShows() {
        val track = sentence(Evaluation(trans = "早上好"))
        val (activity, photoView) = openOnPage(track)
        val vm = activity.viewModel
        vm.bookDataProvider.isShowTranslate = true
        tap(photoView, track.getShowRect())
        activity.tapOnScreen(activity.findViewById(R.id.tvShow))
        val bar = activity.findViewById<SplittingSentenceView>(R.id.splitting_sentence_view)
        assertTrue(bar.isShown)
        // the bar and the translation view lie apart, and the bar's loop switch and the view's 关闭 each take their own tap
        fun View.rect() = IntArray(2).also { getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }
        assertFalse(Rect.intersects(bar.rect(), activity.findViewById<View>(R.id.translation_view).rect()))
        val loop = bar.find { it is TextView && it.text == "单句循环" }!!
        activity.tapOnScreen(loop)
        assertTrue(loop.isSelected)
        activity.tapOnScreen(activity.findViewById(R.id.tvQuite))
        assertTrue(loop.isSelected)
        assertNull(vm.currentPlayTrack)
        assertFalse(bar.isShown)
    }

    /** On a tall screen the page is letterboxed: the track view and a follow area stand over the sentence as the page draws it, zoomed too. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun clickReadLayersStandOverTheSentenceAsDrawn() {
        val track = sentence().copy(is_evaluation = "1") // one a follow reading reads
        val (activity, photoView) = openOnPage(track)
        val area = track.getShowRect()
        fun View.window() = IntArray(2).also { getLocationInWindow(it) }
        fun drawnArea() = RectF(area).also { photoView.imageMatrix.mapRect(it) }
        fun assertOverTheSentence(view: View) {
            val drawn = drawnArea()
            val at = view.window()
            val scale = (view.parent as View).scaleX
            assertEquals(photoView.window()[0] + photoView.paddingLeft + drawn.centerX(), at[0] + view.width * scale / 2, 1.5f)
            assertEquals(photoView.window()[1] + photoView.paddingTop + drawn.centerY(), at[1] + view.height * scale / 2, 1.5f)
            assertEquals(drawn.width(), view.width * scale, 4f)
        }
        val container = (photoView.parent as View).find { it is TrackInfoContainer } as TrackInfoContainer
        assertTrue(drawnArea().top > area.top + 10) // the page stands lower than its slot's top

        tap(photoView, area)
        assertOverTheSentence(container.trackView!!)
        tap(photoView, RectF(1f, 1f, 3f, 3f), taps = 2)
        assertEquals(1.75f, photoView.scale, 0.01f)
        assertOverTheSentence(container.trackView!!)

        activity.viewModel.enterFollowReadingMode()
        idle(1000)
        assertEquals(1f, photoView.scale, 0.01f)
        assertOverTheSentence(container.find { it is TrackFollowElementView }!!)
    }
}
