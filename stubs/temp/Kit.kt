// TEMP placeholders of xs_evaluatekit types (their real versions come with "Merge kit"); removed at that merge.
@file:Suppress("unused")

package com.valletix.xs_evaluatekit.data

class EvalResult {
    var result_type: String? = null
    var score: Float? = null
}

data class EvaluationData(val trackId: Int? = null, var evaluationResult: EvalResult? = null, var originalEvalResult: EvalResult? = null)

sealed class EvaluationErrorCode
