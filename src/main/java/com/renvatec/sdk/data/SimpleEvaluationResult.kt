package com.renvatec.sdk.data

import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData

/**
 * 交给宿主的一条评测结果（跟读或背诵）：所在页、音轨、得分与评测开始时间
 */
data class SimpleEvaluationResult(
    val trackMode: TrackMode,
    val pageInfo: PdpPageInfo,
    val trackId: Int?,
    val score: Float,
    /** 长句分段的序号，整句为 null */
    val sentenceIndex: Int?,
    val beginEvaluateTime: Long,
    /** 评测引擎的原始结果 */
    val originalEvalResult: Any?,
)

/**
 * 没有得分的结果不交给宿主，返回 null
 */
fun EvalResult.toSimpleEvaluationResult(
    trackMode: TrackMode,
    pageInfo: PdpPageInfo,
    data: EvaluationData,
    sentenceIndex: Int?,
    beginEvaluateTime: Long,
    originalEvalResult: Any?,
): SimpleEvaluationResult? {
    val score = score ?: return null
    return SimpleEvaluationResult(trackMode, pageInfo, data.trackId, score, sentenceIndex, beginEvaluateTime, originalEvalResult)
}
