/*
 * Supplies one shared, lazily built Moshi. It reads and writes @JsonJSONObject fields as raw JSON
 * text through JSONObject, and falls back to reflection for other Kotlin classes.
 */
package com.renvatec.sdk.nb_tools.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONObject

object NBMoshi {
    val moshi: Moshi by lazy {
        Moshi.Builder()
            .add(JSONObjectAdapter)
            // Models without a generated adapter are read through kotlin-reflect.
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * @JsonJSONObject JSONObject?：按原文读写
     */
    internal object JSONObjectAdapter {
        @FromJson
        @JsonJSONObject
        fun fromJson(reader: JsonReader): JSONObject? {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
            // The whole next value is read as text, so a value that is not an object, such as an
            // array, makes the JSONObject constructor throw.
            return reader.nextSource().use { JSONObject(it.readUtf8()) }
        }

        @ToJson
        fun toJson(writer: JsonWriter, @JsonJSONObject value: JSONObject?) {
            // JSON null maps to null in both directions.
            if (value == null) writer.nullValue()
            else writer.valueSink().use { it.writeUtf8(value.toString()) }
        }
    }
}
