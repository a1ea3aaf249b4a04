/*
 * Runs a block once, after the view tree's next global layout, by registering itself when built
 * and unregistering before calling the block.
 */
package com.renvatec.sdk.nb_tools

import android.view.View
import android.view.ViewTreeObserver

/**
 * Layout执行完成回调
 */
internal class GlobalLayoutListener(
    private val view: View,
    private val block: () -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {
    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        block()
    }
}
