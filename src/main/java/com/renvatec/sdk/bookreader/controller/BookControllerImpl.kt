/*
 * Implements the SDK's book controller by forwarding each call to the hosting reader activity, its
 * view model or its continue- and repeat-reading helpers. Closing the book finishes the activity,
 * while page info, track mode and the catalog flag are read straight from the view model and book
 * data provider. The controller keeps no state of its own beyond lazily resolved references to
 * these activity members.
 */
package com.renvatec.sdk.bookreader.controller

import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.R
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.init.manager.IBookController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BookControllerImpl(private val activity: BookReaderActivity) : IBookController {
    /**
     * Resolved on first use and then cached, so the lookup needs the activity's layout to be set
     * by that time.
     */
    private val _customContainer by lazy { activity.findViewById<FrameLayout>(R.id.customContainer) }
    private val bookDataProvider by lazy { activity.bookDataProvider }
    private val continueReadingHelper by lazy { activity.continueReadingHelper }
    private val repeatReadingHelper by lazy { activity.repeatReadingHelper }
    private val viewModel by lazy { activity.viewModel }

    override fun closeBook() {
        activity.finish()
    }

    override fun getCurrentPageInfo(): PdpSDKBookInfo = viewModel.getPDPSDKBookInfo()

    override fun getCurrentTrackMode(): TrackMode = viewModel.currentTrackMode

    override fun enterContinueReading() {
        continueReadingHelper.start()
    }

    override fun exitContinueReading() {
        // Exiting goes through the view model rather than the helper, unlike the other
        // continue-reading calls.
        viewModel.exitContinueReadingMode()
    }

    override fun pauseContinueReading() {
        continueReadingHelper.pause()
    }

    override fun resumeContinueReading() {
        continueReadingHelper.resume()
    }

    override fun enterRepeatReading() {
        repeatReadingHelper.start()
    }

    override fun exitRepeatReading() {
        repeatReadingHelper.release()
    }

    override fun pauseRepeatReading() {
        repeatReadingHelper.pause()
    }

    override fun resumeRepeatReading() {
        repeatReadingHelper.resume()
    }

    override fun getCustomContainer(): FrameLayout {
        return _customContainer
    }

    override fun getExperiencePageNoList(): List<String> {
        // Falls back to an empty list when the book or its experience page ids are absent.
        return bookDataProvider.magicBook?.experiencePageIds?.map {
            it.pageNo
        } ?: mutableListOf()
    }

    override fun isCatalogV3(): Boolean = bookDataProvider.isCatalogV3
    override fun stopClickTrackPlay() {
        // Returns at once; the click flow is stopped about 100 ms later on the activity's scope.
        activity.lifecycleScope.launch {
            delay(100)
            viewModel.stopPageClickFlow()
        }
    }
}
