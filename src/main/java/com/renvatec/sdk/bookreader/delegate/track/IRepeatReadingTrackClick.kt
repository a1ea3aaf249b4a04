/*
 * Takes a container once, then redraws the repeat start and end flags on each updateTrackFlagState
 * call.
 */
package com.renvatec.sdk.bookreader.delegate.track

import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer

/**
 * 复读：在选中的开始、结束句上显示旗帜
 */
internal interface IRepeatReadingTrackClick {
    fun initRepeatReadingTrackClick(container: TrackInfoContainer)
    fun updateTrackFlagState()
}
