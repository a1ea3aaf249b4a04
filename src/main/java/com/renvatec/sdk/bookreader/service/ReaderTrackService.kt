package com.renvatec.sdk.bookreader.service

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.data.TrackMode
import java.lang.ref.WeakReference

/**
 * ITrackService of the open reader: the sentences of a page asked for, or of its current page (both pages of a spread).
 */
class ReaderTrackService : ITrackService {

    override fun getCurrentPageTrackList(filterByMode: Boolean, page: BookPage?): MutableList<TrackInfo> {
        val viewModel = reader?.get()?.viewModel ?: return mutableListOf()
        val current = viewModel.getCurrentBookPage()
        // A page asked for is that page alone: each half of a spread has its own container.
        val pages = if (page != null) listOf(page) else listOfNotNull(current, if (viewModel.isLandscape()) current?.rightBookPage else null)
        return pages.flatMap {
            when {
                !filterByMode -> it.track_info.orEmpty()
                viewModel.currentTrackMode == TrackMode.FOLLOW_READING -> it.getCurrentPageFollowTrackList()
                viewModel.currentTrackMode == TrackMode.RECITE -> it.getCurrentPageReciteTrackList()
                else -> it.track_info.orEmpty()
            }
        }.toMutableList()
    }

    companion object {
        /** 当前打开的阅读页，由 ReadingHelperDelegate.initReadingHelper 设置 */
        internal var reader: WeakReference<BookReaderActivity>? = null
    }
}
