package com.renvatec.sdk.widgets

import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RingCountdownViewTest {

    @Test
    fun aFullRingMadeInCodeIsAStrokeDrawnOnEveryRedraw() {
        val ring = RingCountdownView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 100) }
        ring.showCountDown()
        val canvas = Canvas()
        ring.draw(canvas)
        ring.draw(canvas)
        val shadow = shadowOf(canvas)
        assertEquals(2, shadow.arcPaintHistoryCount)
        assertEquals(-360f, shadow.getDrawnArc(1).sweepAngle)
        assertEquals(Paint.Style.STROKE, shadow.getDrawnArc(1).paint.style)
    }
}
