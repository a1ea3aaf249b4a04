/*
 * Function object that, given a timer, registers the wrapped callback to run when the timer
 * finishes.
 */
package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.nb_tools.FLowTimerUnit

internal class StartCountdownCallback(private val callback: () -> Unit) : (FLowTimerUnit) -> Unit {
    override fun invoke(timer: FLowTimerUnit) {
        // 倒计时结束时回调
        timer.setOnFinish { callback() }
    }
}
