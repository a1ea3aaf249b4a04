package com.renvatec.sdk.nb_tools

import android.view.View
import android.view.ViewTreeObserver

import com.fort.andJni.JniLib1789960911

/**
 * Layout执行完成回调
 */
private class GlobalLayoutListener(
    private val view: View,
    private val block: () -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {
    init {
        JniLib1789960911.cV(this, view, block, 0x927)
    }

    override fun onGlobalLayout() = JniLib1789960911.cV(this, 0x926)
}
