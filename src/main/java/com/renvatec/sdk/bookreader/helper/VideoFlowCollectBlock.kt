@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renvatec.sdk.bookreader.helper

import com.fort.andJni.JniLib1789960911

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.CoroutineScope

class VideoFlowCollectBlock(val helper: BaseReadingHelper, continuation: Continuation<Any?>?) :
    SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    var label: Int = 0

    override fun create(p1: Any?, continuation: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return JniLib1789960911.cL(this, p1, continuation, 459) as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // Each call builds a new block through create and starts it with Result.success(Unit), so
        // label and other state are never shared between runs.
        return (create(p1, continuation) as VideoFlowCollectBlock).invokeSuspend(Result.success(Unit))
    }

    /**
     * May return the coroutine suspension marker instead of a final value.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return JniLib1789960911.cL(this, result, 460)
    }

}
