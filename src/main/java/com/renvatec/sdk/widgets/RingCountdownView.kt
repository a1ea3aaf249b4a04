/*
 * Draws a ring that empties counter-clockwise from the top over a given duration, and notifies a
 * ProgressListener when the countdown completes. startCountDown reads the SDK config on each call
 * to choose one of two paths. One runs a ValueAnimator whose updates shrink the arc; the other
 * starts a coroutine that keeps the full ring and hides it after a delay. Both paths share
 * progress, the remaining sweep in degrees, and progressEnd, which hides the ring; onDraw reads
 * both. stopCountDown and showCountDown reset them to a full visible ring.
 */
package com.renvatec.sdk.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.dp2px
import com.renvatec.sdk.nb_tools.getLifeCycleScope
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.parseAttrs
import com.renvatec.sdk.sdk_rj.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RingCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * A square with side equal to the view height, centred horizontally and inset by half the
     * stroke; it is rebuilt in onSizeChanged.
     */
    private var circleRectF = RectF()

    private val progressPaint = Paint()


    /**
     * Runs from 0 to 1; only its fraction is used, and it is mapped to degrees in the update
     * listener.
     */
    private val progressAnimator: ValueAnimator
    /**
     * Animators cancelled on detach; only progressAnimator is added to it.
     */
    private val animList: MutableList<ValueAnimator> = mutableListOf()
    /**
     * Degrees of arc still drawn, from 360 for a full ring down to 0.
     */
    private var progress = 360
    private var progressWidth = 5
    /**
     * When true, onDraw draws nothing at all, whatever progress holds.
     */
    private var progressEnd = false
    private var progressListener: ProgressListener? = null
    private var animatorTimer: Job? = null

    init {
        // Without attrs (a view made in code) the defaults below still apply.
        attrs.let {
            it.parseAttrs(context,R.styleable.RingCountdownView) {arr->
                progressPaint.style = Paint.Style.STROKE
                progressPaint.color =
                    arr.getColor(R.styleable.RingCountdownView_nb_ring_countdown_color, Color.parseColor("#7ECC27"))
                progressPaint.flags = Paint.ANTI_ALIAS_FLAG

                // The stroke width is stored as an int and defaults to 5 dp; onSizeChanged uses it
                // to inset the ring.
                progressWidth = arr.getDimension(R.styleable.RingCountdownView_nb_ring_countdown_stroke_width, dp2px(context,5f)).toInt()
                progressPaint.strokeWidth = progressWidth.toFloat()
                progressPaint.strokeCap = Paint.Cap.ROUND
            }
        }


        progressAnimator = ValueAnimator.ofFloat(0f, 1f)
        animList.add(progressAnimator)
        progressAnimator.apply {
            addUpdateListener {
                // Maps the animated fraction to the remaining sweep. For example, a fraction of
                // 0.25 gives 270. progressEnd is cleared on every frame, as the end sets it.
                progress = (360 * (1 - it.animatedFraction)).toInt()
                progressEnd = false
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    progressEnd = false
                    progress = 360
                    invalidate()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    progressEnd = true
                    invalidate()
                    if (animation is ValueAnimator) {
                        NBLog.d("RingCountdownView","animatedFraction:${animation.animatedFraction}")
                        // cancel() also reaches onAnimationEnd, with the fraction at which it
                        // stopped, so the listener fires only when the animation ran all the way
                        // to 1.
                        if (animation.animatedFraction >= 1) {
                            progressListener?.onAnimateEnd()
                        }
                    } else {
                        progressListener?.onAnimateEnd()
                    }
                }
            })
        }
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
    }

    fun setProgressWidth(width: Int) {
        progressWidth = width
        progressPaint.strokeWidth = width.toFloat()
        // onSizeChanged is called directly so the ring's inset follows the new stroke width
        // without waiting for a size change.
        onSizeChanged(getWidth(), height, getWidth(), height)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A cancel here ends the animator before the fraction reaches 1, so the listener is not
        // called.
        animList.forEach {
            it.cancel()
        }
    }

    fun showCountDown() {
        // The ring is reset to full and visible, without starting any timer.
        progressEnd = false
        progress = 360
        invalidate()
    }

    fun startCountDown(duration: Long) {
        if (PdpSDKManager.config.isEnableAnimation) {
            progressAnimator.apply {
                this.duration = duration
                start()
            }
        } else {
            // The previous timer is cancelled so that only one coroutine can reach the listener.
            animatorTimer?.cancel()
            // 不开启动画时只显示完整圆环，计时结束后回调
            animatorTimer = getLifeCycleScope(this)?.launch {
                progressEnd = false
                progress = 360
                invalidate()
                delay(duration)
                progressEnd = true
                invalidate()
                progressListener?.onAnimateEnd()
            }
        }
    }

    fun stopCountDown() {
        // cancel() runs onAnimationEnd, which sets progressEnd to true; the reset below runs after
        // it, so the full ring stays visible.
        progressAnimator.cancel()
        animatorTimer?.cancel()
        progressEnd = false
        progress = 360
        invalidate()
    }

    fun isProgressing(): Boolean {
        return if (PdpSDKManager.config.isEnableAnimation) {
            progressAnimator.isRunning
        } else {
            // Without animation, the countdown is running only while the timer coroutine is
            // active.
            animatorTimer?.isActive ?: false
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w 100, h 60 and a 6 px stroke give the rect (23, 3, 77, 57), so the stroke
        // stays inside the view's height.
        val radius = h / 2f
        circleRectF.set(
            w / 2f - radius + progressWidth / 2f,
            progressWidth / 2f,
            w / 2f + radius - progressWidth / 2f,
            h - progressWidth / 2f
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!progressEnd) {
            // The arc starts at 12 o'clock (-90) and the negative sweep runs counter-clockwise;
            // for example, a progress of 270 draws three quarters of the ring.
            canvas.drawArc(circleRectF, -90f, -progress.toFloat(), false, progressPaint)
        }
    }

    fun setProgressListener(listener : ProgressListener?) {
        progressListener = listener
    }

    interface ProgressListener {
        fun onAnimateEnd()
    }
}
