/*
 * Paints the read part of the text in the pdp_theme colour over the normal text. progress, a
 * fraction from 0 to 1, decides how many characters count as read. startAnimator drives it
 * linearly to 1 over the remaining milliseconds, and setInitProgress sets it once. Both go through
 * setProgress, which scrolls the read line into view and redraws. onDraw draws the text as usual,
 * then draws it again in the highlight colour, clipped to the read characters.
 */
package com.renvatec.sdk.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvatec.sdk.sdk_rj.R

/**
 * Karaoke text: the part already read is painted in the theme colour, growing with the audio.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val highlightColor = ContextCompat.getColor(context, R.color.pdp_theme)
    private val readPath = Path()
    private var progress = 0f
    /**
     * At most one animation runs. stopAnimator cancels it and drops the reference.
     */
    private var animator: ValueAnimator? = null

    /**
     * Runs the highlight from position to max (milliseconds on the animation's timeline) at real time.
     */
    fun startAnimator(position: Long, max: Long) {
        stopAnimator()
        // Without a positive max there is no fraction, so the old animation is stopped and
        // progress stays as it was.
        if (max <= 0) return
        // Position 2000 with max 8000 gives from 0.25 and a 6000 ms run. A position past max
        // starts at 1 with duration 0.
        val from = (position.toFloat() / max).coerceIn(0f, 1f)
        animator = ValueAnimator.ofFloat(from, 1f).apply {
            duration = (max - position).coerceAtLeast(0)
            interpolator = LinearInterpolator()
            addUpdateListener { setProgress(it.animatedValue as Float) }
            start()
        }
    }

    fun stopAnimator() {
        animator?.cancel()
        animator = null
    }

    fun setInitProgress(position: Long, max: Long) {
        setProgress(if (max <= 0) 0f else (position.toFloat() / max).coerceIn(0f, 1f))
    }

    /**
     * Text taller than usableSpace scrolls, following the highlight.
     */
    fun supportScrolling(usableSpace: Int) {
        maxHeight = usableSpace
        movementMethod = ScrollingMovementMethod.getInstance()
    }

    private fun setProgress(value: Float) {
        progress = value
        // Keeps the line being read in sight.
        val layout = layout
        if (layout != null && layout.height > height) {
            val line = layout.getLineForOffset((text.length * progress).toInt())
            // The target puts the read line's bottom at the bottom of the visible text area. It is
            // clamped between 0 and the text height minus that area.
            val bottom = layout.getLineBottom(line) - (height - totalPaddingTop - totalPaddingBottom)
            scrollTo(0, bottom.coerceIn(0, layout.height - (height - totalPaddingTop - totalPaddingBottom)).coerceAtLeast(0))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layout = layout ?: return
        val end = (text.length * progress).toInt()
        if (end <= 0) return
        readPath.reset()
        for (line in 0 until layout.lineCount) {
            val start = layout.getLineStart(line)
            // Lines are in text order, so once a line starts at or past end, no later line holds
            // read text.
            if (start >= end) break
            // Fully read lines are filled to their right edge. The line holding end stops at that
            // character's x position.
            val right = if (end >= layout.getLineEnd(line)) layout.getLineRight(line) else layout.getPrimaryHorizontal(end)
            readPath.addRect(layout.getLineLeft(line), layout.getLineTop(line).toFloat(), right, layout.getLineBottom(line).toFloat(), Path.Direction.CW)
        }
        val save = canvas.save()
        // Layout coordinates are relative to the text area, so the canvas is shifted by the total
        // padding before clipping.
        canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
        canvas.clipPath(readPath)
        val color = paint.color
        paint.color = highlightColor
        layout.draw(canvas)
        paint.color = color
        canvas.restoreToCount(save)
    }
}
