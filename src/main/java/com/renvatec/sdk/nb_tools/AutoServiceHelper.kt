/*
 * Looks up service implementations through ServiceLoader, using the service interface's own class
 * loader, and can cache the first implementation of each interface in a ConcurrentHashMap.
 */
package com.renvatec.sdk.nb_tools

import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object AutoServiceHelper {

    private val instanceCache = ConcurrentHashMap<Class<*>, Any>()

    /**
     * 加载所有实现
     */
    fun <S> loadAll(service: Class<S>): List<S> {
        return try {
            ServiceLoader.load(service, service.classLoader).toList()
        } catch (e: ServiceConfigurationError) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 加载第一个实现
     */
    fun <S> loadFirst(service: Class<S>): S? {
        return loadAll(service).firstOrNull()
    }

    /**
     * 加载单例（带缓存）
     */
    @Suppress("UNCHECKED_CAST")
    fun <S> loadFirstSingleton(service: Class<S>): S? {
        // On a cache miss the first implementation is loaded and stored; when there is no
        // implementation nothing is stored, so every later call repeats the lookup.
        return (instanceCache[service] ?: loadFirst(service)?.also { instanceCache[service] = it }) as S?
    }
}
