package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonClass

/**
 * 评测结果中回传的请求参数，由 RequestBeanJsonAdapter 读写
 */
@JsonClass(generateAdapter = true)
data class RequestBean(
    val coreType: String? = null,
    val tokenId: String? = null,
    val refText: String? = null,
    val rank: Int = 0,
    val attachAudioUrl: Int = 0,
    val request_id: String? = null
)
