/*
 * Re-sends GET requests whose responses are not successful, up to maxRetry extra times, closing
 * each failed response first. The default of 2 allows at most three calls.
 */
package com.renvatec.sdk.nb_tools.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {
    private var maxRetry: Int = 0

    @JvmOverloads
    constructor(maxRetry: Int = 2) {
        this.maxRetry = maxRetry
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // 每次请求单独计数
        var retryNum = 0
        var response = chain.proceed(request)
        // Only an exact uppercase "GET" retries, and never on a websocket response; an exception
        // from proceed is not caught.
        while (!response.isSuccessful
            && "GET" == request.method()
            && retryNum < maxRetry
            && !response.forWebSocket()
        ) {
            retryNum++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}

/**
 * A missing Upgrade header gives false.
 */
internal fun Response.forWebSocket() =
    header("Upgrade")?.equals("websocket", true)?:false
