package com.renvatec.sdk.componentui.extensions

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Pressed, the view shrinks a little; let go, it comes back. Clicks are not taken.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.clickScaleEffect(scale: Float = 0.9f) {
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(100L).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100L).start()
        }
        false
    }
}
