package com.valletix.xs_evaluatekit.data

/**
 * 英文段落评测内核返回的结果
 */
data class ParagraphResult(
    val result: ResultBeanParagraph? = null,
    val refText: String? = null,
    val audioUrl: String? = null
)
