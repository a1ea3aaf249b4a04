/*
 * A result record for the host, built from an evaluation result only when that result succeeded.
 */
package com.renvatec.sdk.data

import com.renvatec.sdk.bookreader.data.Evaluation
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData

/**
 * 交给宿主的一条评测结果：哪一页、哪个音轨（分句），得分与原始结果
 */
data class SimpleEvaluationResult(
    val trackMode: TrackMode,
    val pageInfo: PdpPageInfo,
    val trackId: String?,
    val sentenceId: Int?,
    val score: Float?,
    val beginEvaluateTime: Long,
    val evalResult: EvalResult,
    val originalEvalResult: EvalResult?
)

/**
 * 只有评测成功（result_type "success"）的结果才转换，否则为 null
 */
fun EvalResult.toSimpleEvaluationResult(
    trackMode: TrackMode,
    pageInfo: PdpPageInfo,
    data: EvaluationData,
    sentence: Evaluation? = null,
    beginEvaluateTime: Long,
    originalEvalResult: EvalResult?
): SimpleEvaluationResult? {
    /**
     * The string must match exactly. Any other value, null included, gives null.
     */
    if (result_type != "success") return null
    /**
     * A null trackId, sentence or score stays null. The result is kept both as evalResult and
     * beside originalEvalResult.
     */
    return SimpleEvaluationResult(
        trackMode, pageInfo, data.trackId?.toString(), sentence?.id, score?.toFloat(),
        beginEvaluateTime, this, originalEvalResult
    )
}
