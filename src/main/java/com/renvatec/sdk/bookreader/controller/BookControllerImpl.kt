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
     * Looked up on first use, so the activity layout must already be inflated by the time
     * getCustomContainer is called.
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
        viewModel.enterContinueReadingMode()
    }

    override fun exitContinueReading() {
        viewModel.exitContinueReadingMode()
    }

    override fun pauseContinueReading() {
        continueReadingHelper.pauseReading()
    }

    override fun resumeContinueReading() {
        continueReadingHelper.resumeReading()
    }

    override fun enterRepeatReading() {
        viewModel.enterRepeatReadingMode()
    }

    override fun exitRepeatReading() {
        viewModel.exitRepeatReadingMode(false)
    }

    override fun pauseRepeatReading() {
        repeatReadingHelper.pauseReading()
    }

    override fun resumeRepeatReading() {
        repeatReadingHelper.resumeReading()
    }

    override fun getCustomContainer(): FrameLayout {
        return _customContainer
    }

    override fun getExperiencePageNoList(): List<String> {
        // Empty list when magicBook or its experiencePageIds is null.
        return bookDataProvider.magicBook?.experiencePageIds?.map {
            it.pageNo
        } ?: mutableListOf()
    }

    override fun isCatalogV3(): Boolean = bookDataProvider.isCatalogV3
    override fun stopClickTrackPlay() {
        // Returns at once; click playback is stopped about 100 ms later.
        activity.lifecycleScope.launch {
            delay(100)
            viewModel.currentPlayTrack = null
            viewModel.currentPlayVideo = null
        }
    }
}
