package com.renvatec.sdk.bookreader.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The page-curl turn: a page 30% turned keeps its left part, shows its back up to the fold and nothing beyond. */
@RunWith(RobolectricTestRunner::class)
class PageCurlTest {
    /** The areas the page is drawn into. */
    private class Clips : Canvas() {
        val rects = mutableListOf<RectF>()
        override fun clipRect(left: Float, top: Float, right: Float, bottom: Float) = rects.add(RectF(left, top, right, bottom))
        override fun clipRect(rect: Rect) = rects.add(RectF(rect))
    }

    @Test
    fun turningPageIsFoldedOverToTheLeft() {
        val curl = PageCurl(RuntimeEnvironment.getApplication()).apply {
            addView(View(context), FrameLayout.LayoutParams(-1, -1))
            measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
            layout(0, 0, 400, 300)
        }
        fun clips() = Clips().also { curl.draw(it) }.rects

        PageCurlTransformer().transformPage(curl, 0f)
        assertEquals(emptyList<RectF>(), clips())

        // turned 30% (and held in place): the front up to 160, the back from there to the fold at 280
        PageCurlTransformer().transformPage(curl, -0.3f)
        val (front, back) = clips()
        listOf(front to RectF(0f, 0f, 160f, 300f), back to RectF(160f, 0f, 280f, 300f)).forEach { (drawn, expected) ->
            assertEquals(expected.left, drawn.left, 1f)
            assertEquals(expected.right, drawn.right, 1f)
        }
        assertEquals(120f, curl.translationX, 0.01f)
    }
}
