/*
 * Serves and stores responses in the disk cache according to the first LoadInfo argument of the
 * Retrofit call, read from the request's Invocation tag. CacheReader answers from cache only.
 * CacheWriter stores successful network responses. CacheWithRequestFailure stores successes but
 * falls back to cache on error codes or exceptions. Keys come from getKey and go through
 * Network.cacheHelper, so that helper must be ready before such calls run.
 */
package com.renvatec.sdk.nb_tools.network.interceptor

import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.network.Network
import com.renvatec.sdk.nb_tools.network.cache.CacheReader
import com.renvatec.sdk.nb_tools.network.cache.CacheWithRequestFailure
import com.renvatec.sdk.nb_tools.network.cache.CacheWriter
import com.renvatec.sdk.nb_tools.network.cache.LoadInfo
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Invocation

class PreloadInterceptor : Interceptor {
    companion object {
        private const val TAG = "PreloadInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests without a Retrofit Invocation tag, or with no LoadInfo argument, pass through
        // untouched.
        val args = getRetrofitArguments(request) ?: return chain.proceed(request)
        // If several arguments are LoadInfo, the first one wins.
        val info = args.firstOrNull { it is LoadInfo } as LoadInfo? ?: return chain.proceed(request)

        when (info) {
            is CacheReader -> {
                // The network is never called here; a miss yields a 504.
                return getCacheResponse(info, request, chain)
            }
            is CacheWriter -> {
                val response = chain.proceed(request)
                if (response.isSuccessful && isMethodGetAndPost(request)) {
                    NBLog.d(TAG, "${request.url()} 缓存写入")
                    saveNetworkResponse(info, request, response)
                }
                return response
            }
            is CacheWithRequestFailure -> {
                return try {
                    val response = chain.proceed(request)
                    if (response.isSuccessful) {
                        if (isMethodGetAndPost(request)) {
                            saveNetworkResponse(info, request, response)
                        }
                        response
                    } else {
                        val cache = getCacheData(info, request)
                        // The unused network response is closed before the cached one replaces it;
                        // with no cache the error response is returned as is.
                        if (!cache.isNullOrEmpty()) getCacheResponse(info, request, chain).also { response.close() }
                        else response
                    }
                } catch (e: Exception) {
                    // Any exception in the try block, including one from saving, lands here: the
                    // cached response is returned, or the exception is rethrown on a miss.
                    NBLog.d(TAG, "url = ${request.url()} 请求出错 message = ${e.message}")
                    getCacheResponse(info, request, chain, e)
                }
            }
            else -> {
                return chain.proceed(request)
            }
        }
    }

    /**
     * Builds a synthetic 200 response around cached text, keeping the current request.
     */
    private fun cacheResponse(chain: Interceptor.Chain, body: ResponseBody) =
        Response.Builder()
            .request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("cache data")
            .body(body)
            .sentRequestAtMillis(-1L)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()

    private fun getCacheResponse(
        loadInfo: LoadInfo,
        request: Request,
        chain: Interceptor.Chain,
        exception: Exception? = null
    ): Response {
        val cache = getCacheData(loadInfo, request)
        val body = if (cache.isNullOrEmpty()) null
        else ResponseBody.create(null, cache)
        // A POST without a body counts as a miss even if text exists. Example: CacheReader with no
        // entry gets a 504 with an empty body, while CacheWithRequestFailure rethrows its
        // exception.
        return if (body == null || !isMethodGetAndPost(request)) {
            NBLog.d(TAG, "${request.url()} 缓存未命中; method = ${request.method()}")
            if (exception != null) throw exception
            else {
                Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(ResponseBody.create(null, ByteArray(0)))
                    .sentRequestAtMillis(-1L)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build()
            }
        } else {
            NBLog.d(TAG, "${request.url()} 缓存命中; method = ${request.method()}")
            cacheResponse(chain, body)
        }
    }

    /**
     * 保存数据
     */
    private fun saveNetworkResponse(loadInfo: LoadInfo, request: Request, response: Response) {
        val key = getKey(loadInfo, request)
        // No key (a POST without a body) means nothing is saved.
        if (key.isNullOrEmpty()) return
        response.body() ?: return
        // peekBody copies the whole body without consuming it, so the caller can still read the
        // response.
        val bodyString = response.peekBody(Long.MAX_VALUE).string()
        Network.cacheHelper.saveCacheData(key, bodyString.toByteArray())
    }

    /**
     * 获取缓存数据
     */
    private fun getCacheData(loadInfo: LoadInfo, request: Request): String? {
        val key = getKey(loadInfo, request)
        return if (key.isNullOrEmpty()) null
        else Network.cacheHelper.getCacheData(key)
    }

    /**
     * 获取存储数据的key
     */
    private fun getKey(info: LoadInfo, request: Request): String? {
        val id = info.id
        // A POST key is the URL plus the body text, ignoring id; other methods use the URL plus
        // id. Example: a GET to U with id "x" gives "U|x", and with the default id it gives "U|".
        return if (isMethodPost(request)) {
            request.body()?.let {
                val buffer = Buffer()
                it.writeTo(buffer)
                buffer.readUtf8().let { body ->
                    "${request.url()}|$body"
                }
            }
        } else "${request.url()}|$id"
    }

    /**
     * 获取retrofit方法的参数
     */
    private fun getRetrofitArguments(request: Request): List<*>? {
        return request.tag(Invocation::class.java)?.arguments()
    }

    /**
     * 是否是post
     */
    private fun isMethodPost(request: Request) =
        request.method().equals("POST", true)

    /**
     * get和post有参数
     */
    private fun isMethodGetAndPost(request: Request): Boolean {
        // Returns true for every method, PUT and DELETE included, except a POST with no body.
        if (request.method().equals("POST", true) && request.body() == null) {
            return false
        }
        return true
    }

}
