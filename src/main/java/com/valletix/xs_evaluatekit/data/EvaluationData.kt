package com.valletix.xs_evaluatekit.data

/**
 * 一条可评测内容（音轨或长句分段）及其评测结果
 * @param textType 文本类型：0 拼音（原音原字），1 英文
 * @param evaluationCountdown 评测前倒计时，毫秒
 * @param evaluationDuration 录音评测时长，毫秒
 */
data class EvaluationData(
    val trackId: Int? = null,
    val evaluationId: String? = null,
    val showText: String? = null,
    val textType: Int? = null,
    val evaluationCountdown: Long = 3000L,
    val evaluationDuration: Long = 10_000L,
    var evaluationResult: EvalResult? = null,
    var originalEvalResult: EvalResult? = null
)
