/*
 * A sealed placeholder-page marker with a single object, plus a hand-written Moshi adapter that
 * reads and writes it as its name string.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * 页面占位类型：双页显示时补齐的白页
 */
@JsonClass(generateAdapter = true)
sealed class PlaceholderPageType {
    object PLACEHOLDER_PAGE : PlaceholderPageType()
}

/**
 * JSON 中以名字（"PLACEHOLDER_PAGE"）表示；其它值读作 null
 */
class PlaceholderPageTypeJsonAdapter : JsonAdapter<PlaceholderPageType>() {

    override fun fromJson(reader: JsonReader): PlaceholderPageType? {
        // A JSON null is consumed so the reader moves past it; any string other than the name
        // gives null rather than an error.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        return if (reader.nextString() == "PLACEHOLDER_PAGE") PlaceholderPageType.PLACEHOLDER_PAGE else null
    }

    override fun toJson(writer: JsonWriter, value: PlaceholderPageType?) {
        // Every non-null value is written as the one name, since the sealed class has a single
        // case.
        if (value == null) writer.nullValue() else writer.value("PLACEHOLDER_PAGE")
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlaceholderPageType)"
}
