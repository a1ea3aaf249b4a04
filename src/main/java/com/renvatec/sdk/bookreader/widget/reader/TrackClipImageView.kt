/*
 * Draws a bitmap fit-centered inside the view's padding and clips all drawing to that fitted
 * rectangle. setImageBitmap and onSizeChanged recompute the destination rectangle. onDraw draws
 * the stored bitmap there, then lets ImageView draw its own content under the same clip.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.withClip

internal class TrackClipImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var trackBitmap: Bitmap? = null

    private val bitmapPaint =
        Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Until a bitmap is set this rectangle stays empty, so the clip in onDraw hides everything the
     * view would draw.
     */
    private val dstRect = RectF()

    /**
     * Fit-center placement based on the view size at the time of the call, so it runs again when
     * the size changes. For example, a 200x100 bitmap in 300x300 content gives scale 1.5, height
     * 150 and dy = paddingTop + 75.5. The +0.5 is a rounding offset.
     */
    private fun updateFitCenterRect(bitmap: Bitmap) {
        val dWidth = bitmap.width
        val dHeight = bitmap.height

        val vWidth = width - paddingLeft - paddingRight
        val vHeight = height - paddingTop - paddingBottom

        val scale: Float
        val dx: Float
        val dy: Float

        // A cross-multiplied aspect test that is true when the bitmap is wider in proportion than
        // the content area. In that case width limits the scale and the leftover height is split
        // above and below.
        if (dWidth * vHeight > vWidth * dHeight) {
            scale = vWidth / dWidth.toFloat()
            dx = paddingLeft.toFloat()
            dy = (paddingTop + (vHeight - dHeight * scale) * 0.5f + 0.5f)
        } else {
            scale = vHeight / dHeight.toFloat()
            dx = paddingLeft + (vWidth - dWidth * scale) * 0.5f + 0.5f
            dy = paddingTop.toFloat()
        }

        dstRect.left = dx
        dstRect.top = dy
        dstRect.right = dx + dWidth * scale
        dstRect.bottom = dy + dHeight * scale
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Before the first layout, width and height are zero, which gives a zero scale; the
        // rectangle is corrected here once the real size arrives.
        trackBitmap?.let { updateFitCenterRect(it) }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.withClip(dstRect) {
            trackBitmap?.let { bitmap ->
                    canvas.drawBitmap(bitmap, null, dstRect, bitmapPaint)
            }
            // super.onDraw runs inside the clip, so ImageView's own drawing of the same bitmap is
            // also cut to dstRect.
            super.onDraw(this)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        trackBitmap = bm
        trackBitmap?.let {
            updateFitCenterRect(it)
        }
        // The rectangle is updated before super.setImageBitmap, which invalidates the view, so the
        // next draw uses the new placement.
        super.setImageBitmap(bm)
    }
}
