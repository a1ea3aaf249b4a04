/*
 * Captures a generic type at runtime from the type argument of an anonymous subclass's declared
 * superclass.
 */
package com.renvatec.sdk.nb_tools.moshi

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 取泛型类型：`object : TypeReference<List<Foo>>() {}.type`
 */
abstract class TypeReference<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
