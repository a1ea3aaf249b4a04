/*
 * Passes each request on unchanged: the apply block is empty, so the same Request object proceeds.
 */
package com.renvatec.sdk.nb_tools.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().apply {
            // 这里写上统一search的请求头
        }.let {
            chain.proceed(it)
        }
    }

}
