/*
 * Tap hints drawn on the page image: initPlayTagDraw binds the image view, startTrackHintFlicker
 * starts a flicker for a cause and drawTrackVideoTag paints onto a canvas.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.graphics.Canvas
import com.renvatec.sdk.bookreader.data.TrackTagFlickerType
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView

/**
 * 书页图片上的选区提示：点击空白处时选区闪烁
 */
interface ITrackTagDraw {
    fun startTrackHintFlicker(type: TrackTagFlickerType)
    fun initPlayTagDraw(view: ClickReadPhotoView)
    fun drawTrackVideoTag(canvas: Canvas)
}
