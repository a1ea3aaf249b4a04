/*
 * Gives a track view press feedback by scaling it to 95% on touch down and back to full size on up
 * or cancel, over 100 ms, and reports the view's rect at its current scale. Until a view is bound,
 * afterScaleRect is an empty rect.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.MotionEvent
import com.renvatec.sdk.bookreader.widget.reader.TrackElementView

class TrackClickAnimationDelegate : ITrackClickScale {

    private var view: TrackElementView? = null

    override val afterScaleRect: RectF
        get() {
            val target = view ?: return RectF()
            // The view scales about its centre, so the rect grows or shrinks evenly on each side.
            return target.elementShowRect.apply {
                // Each side moves in by half the lost size: 200 px wide at scale 0.95 loses 5 px
                // per side, leaving 190 px; a scale above 1 gives a negative inset that grows the
                // rect.
                inset(width() * (1 - target.scaleX) / 2, height() * (1 - target.scaleY) / 2)
            }
        }

    /**
     * 按下时缩小，抬起或取消时恢复；触摸事件不被消费，点击照常分发
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initTrackClickScaleDelegate(view: TrackElementView) {
        this.view = view
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
            }
            false
        }
    }

    companion object {
        private const val PRESSED_SCALE = 0.95f
        private const val DURATION = 100L
    }
}
