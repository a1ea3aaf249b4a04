package com.renvatec.sdk.widgets

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import com.renvatec.sdk.sdk_rj.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PdpFlowLayoutTest {
    private fun layout(vararg attrs: Pair<Int, String>): PdpFlowLayout {
        val set = Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()
        return PdpFlowLayout(RuntimeEnvironment.getApplication(), set).apply {
            repeat(3) { addView(View(context), ViewGroup.LayoutParams(40, 20)) }
            measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    private fun PdpFlowLayout.box(i: Int) = getChildAt(i).run { listOf(left, top, right, bottom) }

    @Test
    fun wrapsChildrenIntoRowsWithSpacingMaxLinesAndGravity() {
        // 40 + 10 + 40 fit in 100; the third child goes to a second row, 5 below the first.
        val flow = layout(R.attr.itemSpacing to "10px", R.attr.lineSpacing to "5px")
        assertEquals(45, flow.measuredHeight)
        assertEquals(2, flow.getRowCount())
        assertEquals(listOf(0, 0, 40, 20), flow.box(0))
        assertEquals(listOf(50, 0, 90, 20), flow.box(1))
        assertEquals(listOf(0, 25, 40, 45), flow.box(2))

        val oneLine = layout(R.attr.itemSpacing to "10px", R.attr.maxLines to "1")
        assertEquals(20, oneLine.measuredHeight)
        assertEquals(listOf(0, 0, 0, 0), oneLine.box(2))

        // Centred: the second row's single child sits in the middle.
        val centred = layout(R.attr.itemSpacing to "10px", android.R.attr.gravity to "center")
        assertEquals(listOf(30, 20, 70, 40), centred.box(2))
    }
}
