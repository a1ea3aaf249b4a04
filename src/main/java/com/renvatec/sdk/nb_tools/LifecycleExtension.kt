/*
 * Resolves a usable lifecycle, owner or Context from an owner that may be null, preferring a
 * Fragment's view lifecycle over the Fragment's own.
 */
package com.renvatec.sdk.nb_tools

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * 获取合理的生命周期
 */
fun LifecycleOwner?.getReasonableLifecycle(): Lifecycle? {
    if (this == null || this.lifecycle.currentState == Lifecycle.State.DESTROYED) return null
    val correctOwner = this.getCorrectOwner() ?: return null
    return correctOwner.lifecycle
}

/**
 * 更精准的获取合理的Owner
 */
fun LifecycleOwner.getCorrectOwner(): LifecycleOwner? {
    // viewLifecycleOwner throws when the Fragment has no view, and runCatching turns that into
    // null.
    return runCatching {
        when (this) {
            is Fragment -> {
                this.viewLifecycleOwner
            }
            else -> {
                this
            }
        }
    }.getOrNull()

}

/**
 * 判断Fragment的View是否已销毁
 */
fun Fragment.isDestroyed(): Boolean {
    return try {
        viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("LifecycleExtension", "Fragment.isDestroyed() error", e)
        // A missing view counts as destroyed.
        true
    }
}

/**
 * 获取Context
 */
fun LifecycleOwner?.getContext(): Context {
    // requireContext throws if the Fragment is detached, and owners that are neither Fragment nor
    // Context fall back to Utils.getApp().
    return when (this) {
        is Fragment -> {
            this.requireContext()
        }
        is Context -> this
        else -> Utils.getApp()
    }
}
