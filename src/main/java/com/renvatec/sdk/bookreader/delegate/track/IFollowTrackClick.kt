/*
 * Lets a container's follow-reading areas be registered, then shown again all at once.
 */
package com.renvatec.sdk.bookreader.delegate.track

import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer

/**
 * 跟读选区：评测组件关闭后重新显示被隐藏的跟读选区
 */
internal interface IFollowTrackClick {
    fun setFollowContainer(container: TrackInfoContainer)
    fun showAllFollowTrack()
}
