/*
 * Converts between JSON objects and Default. fromJson reads the three integer keys with one shared
 * Int adapter and clears one mask bit per key read. When all three arrived, it calls the
 * constructor directly. Otherwise it passes the mask to the defaults constructor, found by
 * reflection and cached in constructorRef, so missing keys take their declared 0; toJson always
 * writes all three keys.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DefaultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Default>() {

    /**
     * The position of each name is the index selectName returns for the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("default_page_id", "guide_track_id",
        "guide_video_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "default_page_id")

    /**
     * Set on the first reflective call; concurrent first calls may each look the constructor up,
     * and either result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<Default>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Default").append(')')
    }

    override fun fromJson(reader: JsonReader): Default {
        var default_page_id: Int? = 0
        var guide_track_id: Int? = 0
        var guide_video_id: Int? = 0
        // Bits 0 to 2 track default_page_id, guide_track_id and guide_video_id in that order; a
        // bit still set at the end means that key was absent.
        var mask: Int = 0b11111111111111111111111111111111.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    default_page_id = this.intAdapter.fromJson(reader)
                    // A JSON null throws, whereas a missing key leaves its bit set and later falls
                    // back to 0.
                    if (default_page_id == null) {
                        throw Util.unexpectedNull("default_page_id", "default_page_id",
                            reader)
                    }
                    mask = (mask and 0xfffffffe.toInt())
                }
                1 -> {
                    guide_track_id = this.intAdapter.fromJson(reader)
                    if (guide_track_id == null) {
                        throw Util.unexpectedNull("guide_track_id", "guide_track_id",
                            reader)
                    }
                    mask = (mask and 0xfffffffd.toInt())
                }
                2 -> {
                    guide_video_id = this.intAdapter.fromJson(reader)
                    if (guide_video_id == null) {
                        throw Util.unexpectedNull("guide_video_id", "guide_video_id",
                            reader)
                    }
                    mask = (mask and 0xfffffffb.toInt())
                }
            }
        }
        reader.endObject()
        // This equals 0xFFFFFFF8 only when all three low bits were cleared. For example,
        // {"guide_track_id": 5} clears only bit 1, leaving 0xFFFFFFFD, so the reflective path
        // builds Default(0, 5, 0).
        if (mask == 0b11111111111111111111111111111000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return Default(
                    default_page_id = default_page_id!!,
                    guide_track_id = guide_track_id!!,
                    guide_video_id = guide_video_id!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily cached)
            val localConstructor: Constructor<Default> = this.constructorRef ?:
            Default::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The lookup declares three Int parameters, a fourth Int for the mask and the marker
            // type; the trailing null fills that marker slot, and every parameter whose mask bit
            // is set is replaced by 0.
            return localConstructor.newInstance(default_page_id, guide_track_id, guide_video_id, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Default?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("default_page_id")
        this.intAdapter.toJson(writer, value_.default_page_id)
        writer.name("guide_track_id")
        this.intAdapter.toJson(writer, value_.guide_track_id)
        writer.name("guide_video_id")
        this.intAdapter.toJson(writer, value_.guide_video_id)
        writer.endObject()
    }
}
