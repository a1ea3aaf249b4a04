package com.renvatec.sdk.nb_tools

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.clickItem(index: Int) {
    findViewHolderForAdapterPosition(index)?.itemView?.performClick()
}

fun RecyclerView.clickItemFirst() {
    // The listener registers itself and clicks the first item after the next layout.
    ClickItemFirstListener(this)
}

/**
 * 滑动到指定位置
 */
fun RecyclerView.scrollToTarget(targetPosition: Int, smoothScroller: LinearSmoothScroller) {
    smoothScroller.targetPosition = targetPosition
    layoutManager?.startSmoothScroll(smoothScroller)
}

fun RecyclerView.smoothToTop(targetPosition: Int) = scrollToTarget(targetPosition, SmoothToTopScroller(context))
