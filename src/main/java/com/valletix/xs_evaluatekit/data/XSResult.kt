package com.valletix.xs_evaluatekit.data

/**
 * 词、句（英文、字母、中文句子与段落）评测内核返回的结果
 */
data class XSResult(
    val result: ResultBeanWord? = null,
    val refText: String? = null,
    val params: ParamsBean? = null,
    val audioUrl: String? = null
)

/**
 * 结果中回传的参数
 */
data class ParamsBean(
    val request: RequestBean? = null
)
