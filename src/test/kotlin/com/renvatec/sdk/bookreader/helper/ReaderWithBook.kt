package com.renvatec.sdk.bookreader.helper

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.manager.PdpSDKManager
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The reader on a book of [pageCount] pages with two sentences each (sentence ids 11, 12, 21, 22, ...); pages 101 and 102
 * are the trial, the book is not bought. The playback service is bound as the system would bind it.
 */
fun openReaderWithBook(pageCount: Int): Pair<BookReaderActivity, ReadingPlaybackService> {
    val app = RuntimeEnvironment.getApplication()
    PdpSDKManager.init(app, PdpSDKConfig.Builder("test").build())
    val service = Robolectric.setupService(ReadingPlaybackService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, ReadingPlaybackService::class.java), service.onBind(Intent())
    )
    val activity = Robolectric.buildActivity(BookReaderActivity::class.java).setup().get()
    val vm = activity.viewModel
    val pages = (1..pageCount).map { p ->
        BookPage(page_id = 100L + p, page_no = p, track_info = (1..2).map {
            TrackInfo(track_id = p * 10 + it, track_url = "t$p$it.mp3", sameContinueIdTrackInfo = null)
        })
    }
    val book = MagicBook(bookpage = pages, experiencePageIds = arrayListOf(BookPage(page_id = 101), BookPage(page_id = 102)))
    vm.getBookRepo().prepareBook(book, vm.initRepo)
    vm.bookDataProvider.magicBook = book
    vm.updateBookPageList()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    return activity to service
}

/** A tap as the user makes it on the screen, at the middle of [view]: whatever lies on top of it takes the tap. */
fun BookReaderActivity.tapOnScreen(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val t = SystemClock.uptimeMillis()
    window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
