package com.renvatec.sdk.data

/**
 * 鉴权结果：成功时 code 为 0 且带书本初始化数据，失败时带错误码与原因
 */
data class AuthResult(
    val data: BookInitialize?,
    val code: Int,
    val throwable: Throwable?
)
