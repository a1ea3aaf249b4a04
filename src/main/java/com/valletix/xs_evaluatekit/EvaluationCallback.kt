/*
 * Receives an evaluation's outcome: the parsed result, volume levels while recording, or an error.
 */
package com.valletix.xs_evaluatekit

import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationErrorCode

/**
 * 评测回调，结果与错误均在主线程回调
 */
interface EvaluationCallback {
    fun onResult(result: EvalResult)

    fun onVolume(volume: Int)

    fun onError(error: EvaluationErrorCode)
}
