/*
 * Lets a value through only if windowMs has passed since the last value let through.
 */
package com.renvatec.sdk.nb_tools

import android.os.SystemClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 节流：[windowMs] 内只放行第一个值。
 */
fun <T> Flow<T>.throttleFirst(windowMs: Long = 500L): Flow<T> = flow {
    var last = 0L
    collect {
        val now = SystemClock.elapsedRealtime()
        // The first value always passes. With 500 ms, values at 0, 300 and 600 ms give 0 and 600.
        // The dropped 300 does not restart the window.
        if (last == 0L || now - last >= windowMs) {
            last = now
            emit(it)
        }
    }
}
