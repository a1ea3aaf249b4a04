package com.renvatec.sdk.nb_tools.moshi

import com.squareup.moshi.JsonQualifier

/**
 * 标记以 org.json.JSONObject 读写的 JSON 对象字段
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
annotation class JsonJSONObject
