package com.renvatec.sdk.bookreader.delegate.track

import com.renvatec.sdk.bookreader.widget.reader.TrackElementView

/**
 * 选区点击时的缩放反馈
 */
interface ITrackClickScale {
    fun initTrackClickScaleDelegate(view: TrackElementView)
}
