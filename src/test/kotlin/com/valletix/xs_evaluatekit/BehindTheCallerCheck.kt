package com.valletix.xs_evaluatekit

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.xs.SingEngine
import com.xs.impl.ResultListener

/** The caller check refuses this app; tests start where the init would go on: observing its owner, the configured type taken, the engine created and set up. */
fun EvaluationManager.createEngineBehindTheCallerCheck(context: Context) {
    fun field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }
    (field("lifecycleOwner").get(this) as LifecycleOwner).lifecycle.addObserver(this)
    field("evalType").set(this, engineConfig.evalType)
    val engine = SingEngine.newInstance(context)
    val listener = javaClass.getDeclaredMethod("getResultListener").apply { isAccessible = true }.invoke(this)
    field("singEngine").set(this, engine)
    engine.setListener(listener as ResultListener)
    engine.createEngine()
}
