package com.valletix.xs_evaluatekit.data

/**
 * 段落评测结果中一句的得分
 */
data class ParagraphDetailsBean(
    var text: String? = null,
    var score: Int = 0
)
