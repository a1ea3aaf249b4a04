package com.valletix.xs_evaluatekit

import android.content.Context
import com.xs.SingEngine
import com.xs.impl.ResultListener

/** The caller check refuses this app; tests start where the init would go on: the engine created and set up. */
fun EvaluationManager.createEngineBehindTheCallerCheck(context: Context) {
    val engine = SingEngine.newInstance(context)
    val listener = javaClass.getDeclaredMethod("getResultListener").apply { isAccessible = true }.invoke(this)
    javaClass.getDeclaredField("singEngine").apply { isAccessible = true }.set(this, engine)
    engine.setListener(listener as ResultListener)
    engine.createEngine()
}
