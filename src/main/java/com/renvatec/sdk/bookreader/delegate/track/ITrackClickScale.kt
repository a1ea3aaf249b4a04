/*
 * Press-scale feedback for a track view; bind the view with initTrackClickScaleDelegate before
 * reading afterScaleRect.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.graphics.RectF
import com.renvatec.sdk.bookreader.widget.reader.TrackElementView

/**
 * 选区点击时的缩放反馈
 */
interface ITrackClickScale {
    /** 选区按当前缩放后的区域（与 showViewRectF 同一坐标系），用于点击判定 */
    val afterScaleRect: RectF

    fun initTrackClickScaleDelegate(view: TrackElementView)
}
