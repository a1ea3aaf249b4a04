package com.valletix.xs_evaluatekit.data

/**
 * 中文字词与原音原字评测内核返回的结果
 */
data class XSWordResult(
    val result: ResultBeanWord? = null,
    val refText: String? = null,
    val audioUrl: String? = null
)
