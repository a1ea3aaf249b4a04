/*
 * Clicks a RecyclerView's first adapter item after its next layout change: the listener attaches
 * itself when built, detaches on the first callback and posts a task through NBViewKt.safePost
 * that calls clickItem(0).
 */
package com.renvatec.sdk.nb_tools

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ClickItemFirstListener(
    private val recyclerView: RecyclerView
) : View.OnLayoutChangeListener {
    init {
        recyclerView.addOnLayoutChangeListener(this)
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // 只响应第一次布局变化
        recyclerView.removeOnLayoutChangeListener(this)
        NBViewKt.safePost(recyclerView, ClickItemFirstTask(recyclerView))
    }
}

/**
 * 布局变化后投递执行的点击任务
 */
private class ClickItemFirstTask(
    private val recyclerView: RecyclerView
) : () -> Unit {
    /**
     * Does nothing if position 0 has no view holder at the moment the task runs.
     */
    override fun invoke() = recyclerView.clickItem(0)
}
