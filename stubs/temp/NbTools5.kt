// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

object Network {
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }
    fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build()
}
