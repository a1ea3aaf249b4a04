/*
 * View helpers for visibility, throttled clicks, posts that run only while the view is attached,
 * and shared click listeners, plus a lookup of the view's lifecycle scope.
 */
package com.renvatec.sdk.nb_tools

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * View 扩展：既可 `view.gone()` 也可 `NBViewKt.gone(view)` 调用。
 */
object NBViewKt {

    fun View.gone() {
        visibility = View.GONE
    }

    /**
     * Java name needed: the member extension View.gone() and gone(View) compile to the same
     * signature.
     */
    @JvmName("goneView")
    fun gone(view: View) = view.gone()

    fun View.visible() {
        visibility = View.VISIBLE
    }

    @JvmName("visibleView")
    fun visible(view: View) = view.visible()

    /**
     * Unlike gone, the view keeps its layout space.
     */
    fun View.invisible() {
        visibility = View.INVISIBLE
    }

    /**
     * 防止快速重复点击：距上次生效的点击不足 [intervalMs] 的点击被丢弃。
     */
    fun View.limitFastClick(intervalMs: Long = 500L, block: (View) -> Unit) {
        // Each call has its own timestamp, and calling again replaces the listener with a fresh
        // one. With 500 ms, clicks at 0, 200 and 600 ms run at 0 and 600.
        var lastClick = 0L
        setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= intervalMs) {
                lastClick = now
                block(it)
            }
        }
    }

    /**
     * 投递到 View 的消息队列；执行时 View 已脱离窗口则不再执行。
     */
    fun View.safePost(block: () -> Unit) {
        // Runs later on the main thread. A view detached by then drops the block.
        post { if (isAttachedToWindow) block() }
    }

    @JvmName("safePostView")
    fun safePost(view: View, block: () -> Unit) = view.safePost(block)

    /**
     * 本 View 与 [others] 共用一个点击事件。
     */
    fun View.withClick(vararg others: View, block: () -> Unit) {
        // One listener instance replaces any existing click listener on every view passed in.
        val listener = View.OnClickListener { block() }
        setOnClickListener(listener)
        others.forEach { it.setOnClickListener(listener) }
    }
}

/**
 * View 所在页面（Fragment 视图或 Activity）的生命周期协程作用域
 */
fun getLifeCycleScope(view: View): CoroutineScope? =
    (view.findViewTreeLifecycleOwner() ?: view.context.getActivity() as? LifecycleOwner)?.lifecycleScope
