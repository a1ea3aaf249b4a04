/*
 * Flashes a tinted fill over the audio and video areas of a ClickReadPhotoView. initPlayTagDraw
 * must run first: it keeps the view and takes the paint colour from the skin.
 * startTrackHintFlicker then drives flickerAlpha with an animator and invalidates the view on each
 * frame. drawTrackVideoTag, called while the view draws, fills every area with that alpha.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import com.renvatec.sdk.bookreader.data.TrackTagFlickerType
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView
import com.renvatec.sdk.sdk_rj.R

class TrackTagDrawImpl : ITrackTagDraw {

    private var view: ClickReadPhotoView? = null
    /**
     * Shared between the animator and the draw pass; 0 means nothing is drawn, which is also where
     * each animation ends.
     */
    private var flickerAlpha = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun initPlayTagDraw(view: ClickReadPhotoView) {
        this.view = view
        paint.color = ResourcesUtil.getSkinColor(view.context, R.color.pdp_color_track_board)
    }

    /**
     * 选区底色淡入淡出两次
     */
    override fun startTrackHintFlicker(type: TrackTagFlickerType) {
        val target = view ?: return
        // The alpha goes 0 to 110 and back to 0 over 600 ms, and repeatCount 1 plays this once
        // more, so the whole flicker takes 1.2 s.
        ValueAnimator.ofInt(0, FLICKER_ALPHA, 0).apply {
            duration = 600L
            repeatCount = 1
            addUpdateListener {
                flickerAlpha = it.animatedValue as Int
                target.invalidate()
            }
        }.start()
    }

    /**
     * 在图片坐标系内（调用方已 concat 了图片矩阵）绘制音频、视频选区的闪烁底色
     */
    override fun drawTrackVideoTag(canvas: Canvas) {
        val target = view ?: return
        if (flickerAlpha == 0) return
        paint.alpha = flickerAlpha
        target.getTrackVideoList().forEach { canvas.drawRect(it.getShowRect(), paint) }
    }

    companion object {
        private const val FLICKER_ALPHA = 110
    }
}
