/*
 * Emits a single error result for when the required book request arguments are absent.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<RequestMagicBookResult>.emitMissingBookArg() {
    emit(RequestMagicBookResult(Throwable("请求书本参数为空")))
}
