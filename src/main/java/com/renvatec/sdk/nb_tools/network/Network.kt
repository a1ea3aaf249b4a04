package com.renvatec.sdk.nb_tools.network

import com.renvatec.sdk.nb_tools.network.cache.CacheHelper
import com.renvatec.sdk.nb_tools.network.interceptor.HeaderInterceptor
import com.renvatec.sdk.nb_tools.network.interceptor.HttpsCheckInterceptor
import com.renvatec.sdk.nb_tools.network.interceptor.PreloadInterceptor
import com.renvatec.sdk.nb_tools.network.interceptor.RetryInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * SDK 的网络请求：统一的 OkHttpClient（请求头、仅 https、缓存、重试）与 Retrofit。
 */
object Network {
    /** 网络缓存，app 由 ToolsCore.init 设置 */
    val cacheHelper = CacheHelper()

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            // Plain http is refused before the cache is asked; retries happen inside the cache
            // decision, so only the last failure falls back to the cache.
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(HttpsCheckInterceptor())
            .addInterceptor(PreloadInterceptor())
            .addInterceptor(RetryInterceptor())
            .build()
    }

    /**
     * 以 [baseUrl] 创建 Retrofit（接口方法返回 ResponseBody/Call；带 @Tag LoadInfo 参数的方法走缓存）
     */
    fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .build()
}
