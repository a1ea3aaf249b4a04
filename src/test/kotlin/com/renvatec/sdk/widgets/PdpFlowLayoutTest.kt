package com.renvatec.sdk.widgets

import android.content.pm.ApplicationInfo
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
    private fun layout(vararg attrs: Pair<Int, String>, widths: List<Int> = listOf(40, 40, 40), width: Int = 100,
                       padding: Int = 0, rtl: Boolean = false, heights: List<Int> = widths.map { 20 }): PdpFlowLayout {
        val set = Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()
        return PdpFlowLayout(RuntimeEnvironment.getApplication(), set).apply {
            setPadding(padding, 0, padding, 0)
            // a host app that supports right to left (the flag its manifest's supportsRtl sets)
            if (rtl) context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
            if (rtl) layoutDirection = View.LAYOUT_DIRECTION_RTL
            widths.forEachIndexed { i, w -> addView(View(context), ViewGroup.LayoutParams(w, heights[i])) }
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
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

    @Test
    fun paddingIsTakenOnceCentredAndRightToLeftAndEachChildKnowsItsRow() {
        // 150 wide, padding 10: rows are centred in 10..140, the first row (30 + 10 + 50) at 30..120.
        val widths = listOf(30, 50, 70)
        val centred = layout(R.attr.itemSpacing to "10px", android.R.attr.gravity to "center", widths = widths, width = 150, padding = 10)
        assertEquals(30, centred.box(0)[0])
        assertEquals(120, centred.box(1)[2])
        assertEquals(listOf(40, 20, 110, 40), centred.box(2))
        assertEquals(listOf(0, 0, 1), (0..2).map { centred.getRowIndex(centred.getChildAt(it)) })

        // Right to left the first child ends at the right padding, 10 from the edge.
        val rtl = layout(R.attr.itemSpacing to "10px", widths = widths, width = 150, padding = 10, rtl = true)
        assertEquals(listOf(110, 0, 140, 20), rtl.box(0))
        assertEquals(listOf(50, 0, 100, 20), rtl.box(1))
    }

    @Test
    fun aRowIsAsTallAsItsTallestChildAndASpanCountGivesEqualSlots() {
        // The first child is the tallest of its row: the row, and the next row's top, follow it.
        val tall = layout(R.attr.itemSpacing to "10px", heights = listOf(30, 20, 20))
        assertEquals(listOf(0, 0, 40, 30), tall.box(0))
        assertEquals(listOf(0, 30, 40, 50), tall.box(2))
        assertEquals(50, tall.measuredHeight)
        // Two slots of 50 in 100: each child starts at its own slot.
        val slots = layout(R.attr.flowSpanCount to "2", widths = listOf(30, 30, 30))
        assertEquals(listOf(50, 0, 80, 20), slots.box(1))
        assertEquals(listOf(0, 20, 30, 40), slots.box(2))
    }
}
