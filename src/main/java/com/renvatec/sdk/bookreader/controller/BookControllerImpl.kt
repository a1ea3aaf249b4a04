package com.renvatec.sdk.bookreader.controller

import android.widget.FrameLayout

import com.renvatec.sdk.bookreader.R
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.helper.ContinueReadingHelper
import com.renvatec.sdk.bookreader.helper.RepeatReadingHelper
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.viewmodel.BookVM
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
    private val bookDataProvider by lazy { dependenceReaderIoc.provideDataController as BookDataProvider }
    private val continueReadingHelper by lazy { ContinueReadingHelper(this) }
    private val repeatReadingHelper by lazy { RepeatReadingHelper(this) }
    private val viewModel by lazy { getVM(BookVM::class.java) }

    override fun closeBook() {
        activity.finish()
    }

    /**
     * Throws NullPointerException if no current page data has been set yet.
     */
    override fun getCurrentPageInfo(): PdpSDKBookInfo = viewModel.currentPageData!!.info

    override fun getCurrentTrackMode(): TrackMode = viewModel.currentTrackMode

    override fun enterContinueReading() {
        continueReadingHelper.start()
    }

    override fun exitContinueReading() {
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

    /**
     * Lazy keeps this same helper instance, so a later enterRepeatReading restarts the released
     * one.
     */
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
        // Empty list when magicBook or its experiencePageIds is null.
        return bookDataProvider.magicBook?.experiencePageIds?.map {
            it.pageNo
        } ?: mutableListOf()
    }

    override fun isCatalogV3(): Boolean = bookDataProvider.isCatalogV3
    override fun stopClickTrackPlay() {
        // Returns at once; the click flow is stopped about 100 ms later on mainScope.
        mainScope.launch {
            delay(100)
            viewModel.stopPageClickFlow()
        }
    }
}
