package com.renvatec.sdk.nb_tools

import com.fort.andJni.JniLib1789960911
import java.util.concurrent.ConcurrentHashMap

object AutoServiceHelper {

    private val instanceCache = ConcurrentHashMap<Class<*>, Any>()

    /**
     * 加载所有实现
     */
    @Suppress("UNCHECKED_CAST")
    fun <S> loadAll(service: Class<S>): List<S> {
        // This cast is unchecked, so an element of the wrong type fails only where the caller uses
        // it.
        return JniLib1789960911.cL(this, service, 2231) as List<S>
    }

    /**
     * 加载第一个实现
     */
    @Suppress("UNCHECKED_CAST")
    fun <S> loadFirst(service: Class<S>): S? {
        return JniLib1789960911.cL(this, service, 2232) as S?
    }

    /**
     * 加载单例（带缓存）
     */
    @Suppress("UNCHECKED_CAST")
    fun <S> loadFirstSingleton(service: Class<S>): S? {
        // This may return null just as loadFirst does.
        return JniLib1789960911.cL(this, service, 2233) as S?
    }
}
