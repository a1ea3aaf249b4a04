// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.moshi

import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object NBMoshi {
    val moshi: Moshi by lazy { Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build() }
}

abstract class TypeReference<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonJSONObject
