/*
 * Reports how an open-book attempt ended: a description or an SDKErrorCode.
 */
package com.renvatec.sdk.callback

import com.renvatec.sdk.nb_tools.data.SDKErrorCode

/**
 * PdpSDKManager.openBook 的结果
 */
interface OpenBookCallback {
    fun onSuccess(description: String)

    fun onFail(error: SDKErrorCode)
}
