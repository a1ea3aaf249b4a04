/*
 * Shows a short toast from any thread, using the application context.
 */
package com.renvatec.sdk.nb_tools

import android.os.Looper
import android.widget.Toast

fun String.showToast() {
    val show = { Toast.makeText(Utils.getApp(), this, Toast.LENGTH_SHORT).show() }
    // Off the main thread, the toast is posted to the main handler, since it must be created on a
    // thread with a Looper.
    if (Looper.myLooper() == Looper.getMainLooper()) show() else MainExecutor.mainHandler.post(show)
}

/**
 * The Java name avoids a clash with the extension's compiled signature.
 */
@JvmName("showToastMessage")
fun showToast(msg: String) = msg.showToast()
