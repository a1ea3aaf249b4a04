package com.renvatec.sdk.nb_tools.data

/**
 * SDK 对外回调的错误码
 */
data class SDKErrorCode(val code: Int)
