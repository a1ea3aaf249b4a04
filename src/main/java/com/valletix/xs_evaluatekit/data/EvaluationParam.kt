package com.valletix.xs_evaluatekit.data

import com.valletix.xs_evaluatekit.EvaluationCallback

/**
 * 一次评测的参数，未给出的项沿用引擎配置
 * @param text 评测文本
 * @param wavPath 录音保存路径，为空时保存到引擎配置的目录
 * @param localWavPath 本地音频路径，给出时评测该音频而不录音
 * @param timeOutMillis 超时时间，到时停止评测并获取结果
 */
data class EvaluationParam(
    val text: String,
    val evalType: EvaluationCoreType? = null,
    val evaluationCallback: EvaluationCallback? = null,
    val vad: Boolean? = null,
    val wavPath: String? = null,
    val serverType: EvaluationServerType? = null,
    val localWavPath: String? = null,
    val timeOutMillis: Long = 60_000L
)
