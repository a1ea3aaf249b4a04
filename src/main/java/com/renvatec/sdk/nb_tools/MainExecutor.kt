/*
 * Holds one lazily created Handler bound to the main thread's Looper.
 */
package com.renvatec.sdk.nb_tools

import android.os.Handler
import android.os.Looper

/**
 * 主线程执行
 */
internal object MainExecutor {
    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
}
