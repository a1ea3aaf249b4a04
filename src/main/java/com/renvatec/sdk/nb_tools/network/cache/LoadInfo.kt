/*
 * A Retrofit method argument of one of these types picks PreloadInterceptor's cache mode; id joins
 * the URL in the key for non-POST requests.
 */
package com.renvatec.sdk.nb_tools.network.cache

sealed class LoadInfo(val id: String = "", val timeout: Long)

/**
 * 只读缓存，不请求网络（未命中时 504）
 */
class CacheReader(id: String = "", timeout: Long = 0L) : LoadInfo(id, timeout)

/**
 * 请求网络，成功后写入缓存
 */
class CacheWriter(id: String = "", timeout: Long = 0L) : LoadInfo(id, timeout)

/**
 * 请求网络并写入缓存；请求失败时返回缓存
 */
class CacheWithRequestFailure(id: String = "", timeout: Long = 0L) : LoadInfo(id, timeout)
