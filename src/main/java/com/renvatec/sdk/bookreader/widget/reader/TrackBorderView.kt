/*
 * Draws a rounded outline, two density-independent pixels wide, just inside this view's bounds, in
 * the colour set through borderColor.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.renvatec.sdk.bookreader.widget.RectRadiusProvider

/**
 * The rounded frame of a track area.
 */
class TrackBorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    /**
     * The corner radius is computed on first use, at the first draw.
     */
    private val rectRadius by lazy(RectRadiusProvider(context))
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    var borderColor: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half keeps it inside the bounds: at
        // density 3 the 6 px stroke is inset 3 px.
        val inset = paint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(rect, rectRadius, rectRadius, paint)
    }
}
