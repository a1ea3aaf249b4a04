/*
 * Draws expanding, fading filled circles around a touch point. startRippleAnim creates six Circle
 * objects once, then plays each circle's value animator together in an AnimatorSet with staggered
 * delays. Each frame updates that circle's radius and alpha and invalidates the view. onDraw then
 * paints every circle at the latest click point.
 */
package com.renvatec.sdk.bookreader.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

class RippleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val ripplePaint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.pdp_theme)
        }
    }
    private val mRipples = mutableListOf<Circle>()
    private var mRippleAnim: AnimatorSet? = null
    private var clickX = 0f
    private var clickY = 0f
    private val circleWidth by lazy { context.tabletDp2px(60f).toInt() }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawInCircle(canvas)
    }


    private fun drawInCircle(canvas: Canvas) {
        for (cr in mRipples) {
            ripplePaint.alpha = cr.alpha
            canvas.drawCircle(clickX, clickY, cr.width.toFloat(), ripplePaint)
        }
    }

    fun startRippleAnim(x: Float, y: Float) {
        clickX = x
        clickY = y

        // Stops the previous run so the reused animators restart from zero at the new point.
        mRippleAnim?.cancel()

        if (mRipples.isEmpty()) {
            repeat(6) {
                mRipples.add(Circle(circleWidth))
            }
        }

        // Delays are 0, 100, …, 500 ms; with 900 ms each, the last ripple ends about 1400 ms after
        // the call.
        val animators = mRipples.mapIndexed { index, cr ->
            cr.startAnim(100L * index).apply {
                // The animator is reused, so the last ripple's listener goes first.
                removeAllUpdateListeners()
                // Without the removal above, every call would add another listener to the same
                // reused animator.
                addUpdateListener { animation ->
                    cr.update(animation.animatedValue as Int)
                    invalidate()
                }
            }
        }

        mRippleAnim = AnimatorSet().apply {
            playTogether(animators)
            start()
        }
    }

    private class Circle(private val maxWidth: Int) {
        var width = 0
        var alpha = 0
        private var animator: ValueAnimator? = null
        fun update(value: Int) {
            // Alpha falls as the radius grows: with maxWidth 120, value 128 gives alpha 127 and
            // width 120 * 128 / 255 ≈ 60.
            alpha = 255 - value
            width = (maxWidth * value / 255.0f).toInt()
        }

        fun startAnim(delay: Long): ValueAnimator {
            if (animator == null) {
                animator = ValueAnimator.ofInt(0, 255).apply {
                    interpolator = LinearInterpolator()
                    duration = 900L
                    startDelay = delay
                }
            }
            return animator!!
        }
    }
}
