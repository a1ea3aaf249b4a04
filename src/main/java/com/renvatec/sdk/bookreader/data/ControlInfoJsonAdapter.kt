/*
 * Converts between JSON objects and ControlInfo with Moshi. fromJson walks the object's keys
 * through the options table and reads each value with a per-type adapter. It records in a bit mask
 * which of the twelve constructor parameters it has seen. When all nine mapped keys arrived, it
 * calls the constructor directly. Otherwise it calls the defaults-taking constructor through
 * reflection, caches that constructor in constructorRef, and lets the mask fill unread parameters
 * with their declared defaults; toJson writes the same keys with the same adapters.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Maps the nine JSON keys onto ControlInfo; isLike, likeNum and digitalScore are never read
 * from or written to JSON.
 */
class ControlInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ControlInfo>() {

    /**
     * The position of each name is the index selectName returns, and each index picks one when
     * branch in fromJson, so reordering names needs matching changes to those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("control_left", "control_right", "control_top",
        "control_bottom", "control_id", "rel_object_id", "rel_object_type", "control_type", "control_detail")

    /**
     * One instance serves all four float keys, not just control_left.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
        emptySet(), "control_left")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "control_id")

    /**
     * Shared by rel_object_id, rel_object_type and control_type; unlike the float and int reads, a
     * JSON null here is kept as null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "rel_object_id")

    private val nullableMutableMapOfStringStringAdapter:
            JsonAdapter<MutableMap<String, String>?> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java,
        String::class.java, String::class.java), emptySet(), "control_detail")

    /**
     * Filled on the first use of the reflective path; concurrent first calls may each look the
     * constructor up, and either result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<ControlInfo>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ControlInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): ControlInfo {
        // These starting values are placeholders: each parameter is either read, clearing its mask
        // bit, or keeps its bit set, in which case the defaults constructor ignores the passed
        // value and uses the declared default.
        var control_left: Float? = 0f
        var control_right: Float? = 0f
        var control_top: Float? = 0f
        var control_bottom: Float? = 0f
        var control_id: Int? = 0
        var rel_object_type: String? = null
        var rel_object_id: String? = null
        var control_type: String? = null
        // isLike, likeNum and digitalScore exist only to fill their slots in the reflective call.
        var isLike: Boolean = false
        var likeNum: Int = 0
        var digitalScore: Int = 0
        var control_detail: Map<String, String>? = null
        // Bit i stays set while constructor parameter i is unread; bits 8 to 10 (isLike, likeNum,
        // digitalScore) are never cleared, so those always take their defaults.
        var mask: Int = 0b11111111111111111111111111111111.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    control_left = this.floatAdapter.fromJson(reader)
                    // A JSON null for a float or int key throws rather than falling back to the
                    // default, whereas a key that is absent does fall back.
                    if (control_left == null) {
                        throw Util.unexpectedNull("control_left", "control_left", reader)
                    }
                    mask = (mask and 0xfffffffe.toInt())
                }
                1 -> {
                    control_right = this.floatAdapter.fromJson(reader)
                    if (control_right == null) {
                        throw Util.unexpectedNull("control_right", "control_right",
                            reader)
                    }
                    mask = (mask and 0xfffffffd.toInt())
                }
                2 -> {
                    control_top = this.floatAdapter.fromJson(reader)
                    if (control_top == null) {
                        throw Util.unexpectedNull("control_top", "control_top",
                            reader)
                    }
                    mask = (mask and 0xfffffffb.toInt())
                }
                3 -> {
                    control_bottom = this.floatAdapter.fromJson(reader)
                    if (control_bottom == null) {
                        throw Util.unexpectedNull("control_bottom", "control_bottom",
                            reader)
                    }
                    mask = (mask and 0xfffffff7.toInt())
                }
                4 -> {
                    control_id = this.intAdapter.fromJson(reader)
                    if (control_id == null) {
                        throw Util.unexpectedNull("control_id", "control_id",
                            reader)
                    }
                    mask = (mask and 0xffffffef.toInt())
                }
                5 -> {
                    rel_object_id = this.nullableStringAdapter.fromJson(reader)
                    mask = (mask and 0xffffffdf.toInt())
                }
                6 -> {
                    rel_object_type = this.nullableStringAdapter.fromJson(reader)
                    mask = (mask and 0xffffffbf.toInt())
                }
                7 -> {
                    control_type = this.nullableStringAdapter.fromJson(reader)
                    mask = (mask and 0xffffff7f.toInt())
                }
                8 -> {
                    control_detail = this.nullableMutableMapOfStringStringAdapter.fromJson(reader)
                    // Clears bit 11 because control_detail is the twelfth constructor parameter,
                    // after the three unmapped ones.
                    mask = (mask and 0xfffff7ff.toInt())
                }
            }
        }
        reader.endObject()
        // The target has every bit set except bits 0 to 7 and bit 11, which means all nine keys
        // were read. For example, input holding only control_left and control_id clears bits 0 and
        // 4, leaving mask 0xFFFFFFEE, so the reflective branch is taken.
        if (mask == 0b11111111111111111111011100000000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return ControlInfo(
                control_left = control_left!!,
                control_right = control_right!!,
                control_top = control_top!!,
                control_bottom = control_bottom!!,
                control_id = control_id!!,
                rel_object_id = rel_object_id,
                rel_object_type = rel_object_type,
                control_type = control_type,
                control_detail=control_detail
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily cached)
            val localConstructor: Constructor<ControlInfo> = this.constructorRef ?:
            ControlInfo::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, MutableMap::class.java ,Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow constructor parameter order, then come the mask and a null for the
            // marker parameter; any parameter whose mask bit is still set gets its declared
            // default in place of the value passed.
            return localConstructor.newInstance(control_left, control_right, control_top,
                control_bottom, control_id, rel_object_id, rel_object_type, control_type, isLike, likeNum, digitalScore,
                control_detail, mask, null)
        }
    }

    /**
     * Writes the nine mapped keys in fixed order; isLike, likeNum and digitalScore are not written,
     * so they come back as defaults after a round trip.
     */
    override fun toJson(writer: JsonWriter, value_: ControlInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("control_left")
        this.floatAdapter.toJson(writer, value_.control_left)
        writer.name("control_right")
        this.floatAdapter.toJson(writer, value_.control_right)
        writer.name("control_top")
        this.floatAdapter.toJson(writer, value_.control_top)
        writer.name("control_bottom")
        this.floatAdapter.toJson(writer, value_.control_bottom)
        writer.name("control_id")
        this.intAdapter.toJson(writer, value_.control_id)
        writer.name("rel_object_id")
        this.nullableStringAdapter.toJson(writer, value_.rel_object_id)
        writer.name("rel_object_type")
        this.nullableStringAdapter.toJson(writer, value_.rel_object_type)
        writer.name("control_type")
        this.nullableStringAdapter.toJson(writer, value_.control_type)
        writer.name("control_detail")
        // The map is copied into a mutable map to fit the adapter's declared type, and a null map
        // is written through the adapter as null.
        this.nullableMutableMapOfStringStringAdapter.toJson(writer, value_.control_detail?.toMutableMap())
        writer.endObject()
    }
}
