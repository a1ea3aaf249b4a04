/*
 * Score tags on a container's track areas: set the container with initTag, then show, hide,
 * refresh one or all tags, or raise them above other views.
 */
package com.renvatec.sdk.bookreader.delegate.track

import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer

/**
 * 跟读、背诵选区上的评分标签
 */
internal interface ITrackFollowAndReciteTag {
    fun initTag(container: TrackInfoContainer)
    fun showScoreTag()
    fun hideScoreTag()
    fun updateScoreTag(track: TrackInfo?)
    fun bringSelectLayerToFront()
}
