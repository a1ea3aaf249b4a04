/*
 * Lays out children left to right in rows that wrap. It can give each child an equal slot per row,
 * cap the number of rows and centre each row. onMeasure walks the visible children with the same
 * wrapping test as onLayout to size the view from the furthest right edge and the lowest child
 * bottom. onLayout repeats the walk, collects each row and hands it to layoutRow, which places the
 * row from the start edge, mirrored for RTL. The spacing, span count, line cap and single-line
 * fields are read in both passes, so the setters take effect on the next measure and layout.
 * onLayout also keeps rowCount and tags each child with its zero-based row, which getRowIndex
 * reads back.
 */
package com.renvatec.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat

import com.renvatec.sdk.nb_tools.parseAttrs
import com.renvatec.sdk.sdk_rj.R

open class PdpFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    //行间距
    private var lineSpacing = 0
    /**
     * Horizontal gap added after every child, including the last one in a row; layoutRow adds one
     * gap back when centring so the trailing gap does not shift the row.
     */
    private var itemSpacing = 0

    //已布局的行数
    private var rowCount = 0
    //限制最大行数
    private var maxLines = 0
    //是否限定显示一行
    private var singleLine = false
    //每一行需要显示子view的数量
    private var flowSpanCount = 0
    /**
     * Only Gravity.CENTER is acted on, in layoutRow; any other value leaves rows packed at the
     * start edge.
     */
    private var gravity = 0

    init {
        // Attributes are read only when attrs is given; a view built in code keeps zero spacing,
        // no row cap and no span count until the setters are called.
        attrs?.let {
            it.parseAttrs(context,R.styleable.PdpFlowLayout){arr->
                lineSpacing = arr.getDimensionPixelSize(R.styleable.PdpFlowLayout_lineSpacing, 0)
                setItemSpacing(arr.getDimensionPixelSize(R.styleable.PdpFlowLayout_itemSpacing, 0))
                maxLines = arr.getInt(R.styleable.PdpFlowLayout_maxLines, maxLines)
                flowSpanCount = arr.getInt(R.styleable.PdpFlowLayout_flowSpanCount, flowSpanCount)
                gravity = arr.getInt(R.styleable.PdpFlowLayout_android_gravity,0)
            }
        }
    }
    //父view的宽高
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        //实际的宽高
        //最终测量子view的宽度
        var measureWidth =
            if ((widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY)) widthSize else Int.MAX_VALUE
        //父view的padding值，没有填充区域，子view正好覆盖
        //子view摆放的起始位置
        var left = paddingLeft
        var top = paddingTop
        // With an UNSPECIFIED width, measureWidth is Int.MAX_VALUE, so right is effectively
        // unbounded and the children stay on the first row.
        val right = measureWidth - paddingRight
        //此时的top为第一行view摆放的起始位置
        var needHeight: Int
        //最终测量父View的宽度
        var needWidth = 0
        // currentLineTop is the top of the row being filled, while top is reused below as the
        // running bottom of the lowest child seen so far.
        var currentLineTop = top
        //当前行
        var currentLine = 1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            //测量子view，此时测量出来的才是view的宽高
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // With a span count, each child advances by an equal share of the width whatever its
            // own width; for example, 300 px and 4 spans give 75 px slots, with margins added on
            // top.
            val slotWidth: Int = if (flowSpanCount == 0) {
                child.measuredWidth
            } else {
                widthSize / flowSpanCount
            }

            val mlp = child.layoutParams
            val leftGap: Int
            val rightGap: Int
            if (mlp is MarginLayoutParams) {
                leftGap = mlp.leftMargin
                rightGap = mlp.rightMargin
            } else {
                rightGap = 0
                leftGap = 0
            }
            // A child wraps when its start margin plus its slot would pass the right content edge;
            // its end margin is not part of the test. With singleLine set, wrapping is skipped and
            // every child goes on one row.
            if (left + leftGap + slotWidth > right && !singleLine) {
                left = paddingLeft
                // The new row starts lineSpacing below the lowest bottom of the rows so far, the
                // same rule onLayout uses.
                currentLineTop = top + lineSpacing
                currentLine += 1
            }
            //过滤max lines
            if (maxLines in 1..<currentLine) {
                // A zero or negative maxLines means no cap; once a positive cap is exceeded the
                // loop stops, so the later children add no height.
                needWidth += rightGap
                break
            }
            //子view本身测量出来的宽高 + margin值
            left += leftGap + slotWidth
            // top tracks the bottom of the tallest child in the row, and needHeight is taken
            // from it after the loop.
            top = maxOf(top, currentLineTop + child.measuredHeight)
            //使用宽度 最终测量多个子view的宽度
            needWidth = if (left > needWidth) left else needWidth
            // needWidth was taken before the end margin and item spacing were added, so trailing
            // spacing never widens the view; the end margin is added only at the last index or at
            // the break above.
            left += rightGap + itemSpacing
            if (i == childCount - 1) {
                needWidth += rightGap
            }
        }
        // Traced example: paddingTop 10, two rows of 40 px children and lineSpacing 8 give row 2 a
        // top of 58 and a bottom of 98, and paddingBottom is then added.
        needHeight = top
        needHeight += paddingBottom
        needWidth += paddingRight
        setMeasuredDimension(
            getMeasuredDimension(widthSize, widthMode, needWidth),
            getMeasuredDimension(heightSize, heightMode, needHeight)
        )
    }

    /**
     * The same wrapping runs again here using the start and end margins, buffering each row so
     * that layoutRow knows its total width before placing it.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            rowCount = 0
            return
        }

        // rowCount counts from 1 here; each child's tag stores rowCount - 1.
        rowCount = 1

        val isRTL = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

        // RTL: padding flips — visually-right padding becomes the logical start padding
        val paddingStart = if (isRTL) paddingRight else paddingLeft
        val paddingEnd = if (isRTL) paddingLeft else paddingRight

        var currentLineTop = paddingTop
        var left = paddingStart
        // availableWidth is the end content edge measured from this view's left, not the free
        // width, since paddingStart is not subtracted.
        val availableWidth = r - l - paddingEnd

        // All children on the current row; lineWidth = sum of (childWidth + startMargin + endMargin + itemSpacing)
        val rowChildren = mutableListOf<View>()
        var lineWidth = 0
        var lineBottom = currentLineTop

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue

            val lp = child.layoutParams
            val startMargin: Int
            val endMargin: Int
            if (lp is MarginLayoutParams) {
                startMargin = MarginLayoutParamsCompat.getMarginStart(lp)
                endMargin = MarginLayoutParamsCompat.getMarginEnd(lp)
            } else {
                startMargin = 0
                endMargin = 0
            }

            val slotWidth: Int = if (flowSpanCount == 0) {
                child.measuredWidth
            } else {
                // The slot here uses the laid-out width, while onMeasure used the spec size; the
                // two match when the width spec was EXACTLY.
                width / flowSpanCount
            }

            if (left + startMargin + slotWidth > availableWidth && !singleLine) {
                // flush the current row
                layoutRow(rowChildren, lineWidth, currentLineTop, lineBottom, paddingStart, paddingEnd, availableWidth, isRTL)

                rowChildren.clear()
                // The next row starts lineSpacing below the bottom of the tallest child in the row
                // just flushed.
                currentLineTop = lineBottom + lineSpacing
                rowCount += 1
                // The break comes after the full row is placed. With maxLines 2, children from the
                // third row on get no layout() call and no row tag in this pass.
                if (maxLines in 1..<rowCount) break
                left = paddingStart
                lineWidth = 0
            }

            rowChildren.add(child)
            child.setTag(R.id.row_index_key, rowCount - 1)
            // lineWidth includes the trailing itemSpacing of the last child in the row, which
            // layoutRow accounts for.
            lineWidth += startMargin + slotWidth + endMargin + itemSpacing
            left += startMargin + slotWidth + endMargin + itemSpacing
            // lineBottom is not reset on a wrap; the new row's top is already below it, so maxOf
            // picks up the new children.
            lineBottom = maxOf(lineBottom, currentLineTop + child.measuredHeight)
        }

        // Flushes the last row, which the wrap test never flushes.
        if (rowChildren.isNotEmpty()) {
            layoutRow(rowChildren, lineWidth, currentLineTop, lineBottom, paddingStart, paddingEnd, availableWidth, isRTL)
        }
    }

    /**
     * Every child in the row gets the same top and bottom, so children shorter than the row's
     * tallest child are stretched to the row's height.
     */
    private fun layoutRow(
        rowChildren: List<View>,
        lineWidth: Int,
        top: Int,
        bottom: Int,
        paddingStart: Int,
        paddingEnd: Int,
        availableWidth: Int,
        isRTL: Boolean
    ) {
        // Centring example: availableWidth 300, paddingStart 20 and three 60 px children with
        // spacing 10 give lineWidth 210 and offset (300 - 20 - 210 + 10) / 2 = 40, which splits
        // the 80 px of free space evenly.
        val offset = if(gravity == Gravity.CENTER) {
            (availableWidth - paddingStart - lineWidth + itemSpacing) / 2
        } else {
            0
        }
        // RTL: path starts at right padding edge and moves left; LTR: starts at left padding edge and moves right
        var path = if (isRTL) availableWidth + paddingEnd - paddingStart - offset else paddingStart + offset
        for (child in rowChildren) {
            val lp = child.layoutParams
            val startMargin: Int
            val endMargin: Int
            if (lp is MarginLayoutParams) {
                startMargin = MarginLayoutParamsCompat.getMarginStart(lp)
                endMargin = MarginLayoutParamsCompat.getMarginEnd(lp)
            } else {
                startMargin = 0
                endMargin = 0
            }
            val childWidth = child.measuredWidth
            // With a span count each child takes its equal slot, as the rows were wrapped.
            val slotWidth = if (flowSpanCount == 0) childWidth else width / flowSpanCount
            if (isRTL) {
                // cL = path_L - childWidth - endMargin  (layout() param L = measured-rect left)
                child.layout(path - childWidth - endMargin, top, path - endMargin, bottom)
                // The path moves by the slot width, not the child width, so a child narrower than
                // its slot leaves the rest of the slot empty on its end side.
                path -= startMargin + slotWidth + endMargin + itemSpacing
            } else {
                // In LTR the child starts after its start margin and keeps its measured width.
                child.layout(path + startMargin, top, path + startMargin + childWidth, bottom)
                path += startMargin + slotWidth + endMargin + itemSpacing
            }
        }
    }

    //根据测量模式得出最终尺寸
    private fun getMeasuredDimension(size: Int, mode: Int, childrenEdge: Int): Int {
        // The else branch is UNSPECIFIED, where the content size is used as is.
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            MeasureSpec.AT_MOST -> minOf(childrenEdge, size)
            else -> childrenEdge
        }
    }

    /**
     * Only onLayout updates rowCount, so the value reflects the last layout pass.
     */
    fun getRowCount() = rowCount
    //设置最大行数
    fun setMaxLines(lines: Int) {
        maxLines = lines
    }

    fun getMaxLines() = maxLines

    fun setFlowSpanCount(count: Int) {
        flowSpanCount = count
    }

    fun getFlowSpanCount() = flowSpanCount

    fun getRowIndex(child: View): Int {
        val tag =  child.getTag(R.id.row_index_key)
        // Gives -1 for a child that was never tagged, for example before the first layout or one
        // cut off by maxLines.
        return if(tag !is Int) {
            -1
        } else {
            tag
        }
    }


    fun setSingleLine(single: Boolean) {
        singleLine = single
    }

    fun getSingleLine() = singleLine

    fun getItemSpacing() = itemSpacing

    fun setItemSpacing(itemSpacing: Int) {
        this.itemSpacing = itemSpacing
    }

    fun <T>setTagList(tagList: List<T>,block: (Int,T)->View) {
        // All existing children are replaced; block is called once per item with its index and
        // must return a view that has no parent, or addView throws.
        removeAllViews()
        val size = tagList.size
        for (index in 0 until size) {
            addView(block.invoke(index,tagList[index]))
        }
    }
}
