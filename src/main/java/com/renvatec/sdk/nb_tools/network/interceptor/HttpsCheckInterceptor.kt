/*
 * Fails any request whose URL scheme is http with an IOException before proceeding, so only other
 * schemes such as https go on.
 */
package com.renvatec.sdk.nb_tools.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HttpsCheckInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return if (chain.request().url().url().protocol == "http") {
            throw IOException("http protocol not supported.")
        } else {
            chain.proceed(chain.request())
        }
    }
}
