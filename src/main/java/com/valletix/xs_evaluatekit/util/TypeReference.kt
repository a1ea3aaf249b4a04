/*
 * Captures T from an anonymous subclass's generic superclass; type is read once at construction.
 */
package com.valletix.xs_evaluatekit.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 获取泛型类型：object : TypeReference<T>() {}.type
 */
abstract class TypeReference<T> {
    val type: Type =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
