package com.valletix.xs_evaluatekit.data

/**
 * 评测内核结果中一个词（字）的得分
 */
data class DetailsBean(
    var char: String? = null,
    var chn_char: String? = null,
    var score: Int = 0
)
