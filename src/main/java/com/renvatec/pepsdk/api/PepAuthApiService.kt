/*
 * Retrofit service for the auth POST and the book-list GET, each given a full URL and a LoadInfo
 * tag; the single instance is built lazily, so its base URL uses the host set when it is first
 * accessed.
 */
package com.renvatec.pepsdk.api

import com.renvatec.pepsdk.data.PepHost
import com.renvatec.sdk.nb_tools.network.Network
import com.renvatec.sdk.nb_tools.network.cache.LoadInfo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * 人教鉴权接口；loadInfo 交给 PreloadInterceptor 决定缓存方式
 */
interface PepAuthApiService {

    @POST
    suspend fun auth(@Url url: String, @Body body: RequestBody, @Tag loadInfo: LoadInfo): ResponseBody

    @GET
    suspend fun allBookList(@Url url: String, @Tag loadInfo: LoadInfo): ResponseBody

    companion object {
        val instance: PepAuthApiService by lazy {
            Network.retrofit("${PepHost.host}/").create(PepAuthApiService::class.java)
        }
    }
}
