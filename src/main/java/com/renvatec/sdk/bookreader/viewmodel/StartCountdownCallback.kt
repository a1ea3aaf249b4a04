package com.renvatec.sdk.bookreader.viewmodel

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.nb_tools.FLowTimerUnit

private class StartCountdownCallback(private val callback: () -> Unit) : (FLowTimerUnit) -> Unit {
    override fun invoke(p1: FLowTimerUnit) {
        // Each timer tick is handed to native code together with this callback instance.
        JniLib1789960911.cV(this, p1, 624)
    }
}
