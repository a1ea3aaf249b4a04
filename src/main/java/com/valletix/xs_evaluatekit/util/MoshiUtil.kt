package com.valletix.xs_evaluatekit.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiUtil {
    // Classes with an adapter in the kit (ResultBeanWord, RequestBean) use it; the others are read
    // through kotlin-reflect.
    val moshi: Moshi by lazy {
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }
}
