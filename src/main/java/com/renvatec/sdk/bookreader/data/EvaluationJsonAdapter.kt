/*
 * Converts Evaluation objects to and from JSON objects with Moshi, handing each field's value to a
 * per-type adapter obtained once from the supplied Moshi instance. fromJson reads keys in any
 * order and records in a bitmask which of the nine constructor parameters were present. It then
 * builds the object through either the plain constructor or Kotlin's default-argument constructor,
 * and finally assigns audio_start as a property. toJson writes all ten keys in a fixed order. The
 * only mutable state is the cached reflective constructor, which is shared across calls.
 */
package com.renvatec.sdk.bookreader.data

import com.valletix.xs_evaluatekit.data.EvalResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EvaluationJsonAdapter(moshi: Moshi) : JsonAdapter<Evaluation>() {

    /**
     * The order of names here fixes the indexes that selectName returns in fromJson, so reordering
     * them means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "evaluation", "text", "trans", "audio_end", "followScore", "reciteScore", "followEvaluation", "reciteEvaluation", "audio_start")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "evaluation")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "audio_end")

    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
        emptySet(), "followScore")

    private val nullableEvalResultAdapter: JsonAdapter<EvalResult?> =
        moshi.adapter(EvalResult::class.java, emptySet(), "followEvaluation")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
        "audio_start")

    /**
     * This is looked up on first use and reused afterwards; Volatile lets other threads see the
     * cached value, and a race only causes a repeated lookup that stores an equivalent
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Evaluation>? = null

    override fun fromJson(reader: JsonReader): Evaluation {
        // id and audio_end start at zero only as placeholders. If their key is absent, their mask
        // bit stays set, so the default-argument constructor ignores the zero and applies the
        // declared default.
        var id: Int? = 0
        var evaluation: String? = null
        var text: String? = null
        var trans: String? = null
        var audio_end: Long? = 0L
        var followScore: Float? = null
        var reciteScore: Float? = null
        var followEvaluation: EvalResult? = null
        var reciteEvaluation: EvalResult? = null
        var audio_start: Float? = null
        // 每个 bit 对应一个构造参数,被读取到的参数会清除对应 bit
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read again, and its later value wins. JSON null for
            // id, audio_end or audio_start throws instead of being stored.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    evaluation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    trans = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    audio_end = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("audio_end", "audio_end", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    followScore = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    reciteScore = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    followEvaluation = nullableEvalResultAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    reciteEvaluation = nullableEvalResultAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                // audio_start clears no mask bit because it is not a constructor parameter; it is
                // assigned after construction.
                9 -> audio_start = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("audio_start", "audio_start", reader)
                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result: Evaluation
        // 0xfffffe00 is -1 with its low nine bits cleared, meaning every constructor parameter key
        // was seen. For example, if only "trans" is missing, bit 3 stays set, mask0 is 0xfffffe08,
        // and the else branch runs.
        if (mask0 == 0xfffffe00.toInt()) {
            // 所有带默认值的参数都已读取
            result = Evaluation(
                id as Int,
                evaluation,
                text,
                trans,
                audio_end as Long,
                followScore,
                reciteScore,
                followEvaluation,
                reciteEvaluation
            )
        } else {
            // 通过带默认值掩码的合成构造函数创建
            val localConstructor: Constructor<Evaluation> = this.constructorRef
                ?: Evaluation::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Float::class.javaObjectType,
                    Float::class.javaObjectType,
                    EvalResult::class.java,
                    EvalResult::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing Int is the mask that tells the constructor which arguments to replace
            // with defaults. The null fills the marker parameter that distinguishes this synthetic
            // constructor from the plain one.
            result = localConstructor.newInstance(
                id,
                evaluation,
                text,
                trans,
                audio_end,
                followScore,
                reciteScore,
                followEvaluation,
                reciteEvaluation,
                mask0,
                null
            )
        }
        // When audio_start was absent, the property keeps whatever value construction gave it.
        result.audio_start = audio_start ?: result.audio_start
        return result
    }

    /**
     * This writes the same keys that fromJson reads, so the output can be read back. A null value
     * is rejected rather than written.
     */
    override fun toJson(writer: JsonWriter, value: Evaluation?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("evaluation")
        nullableStringAdapter.toJson(writer, value.evaluation)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("trans")
        nullableStringAdapter.toJson(writer, value.trans)
        writer.name("audio_end")
        longAdapter.toJson(writer, value.audio_end)
        writer.name("followScore")
        nullableFloatAdapter.toJson(writer, value.followScore)
        writer.name("reciteScore")
        nullableFloatAdapter.toJson(writer, value.reciteScore)
        writer.name("followEvaluation")
        nullableEvalResultAdapter.toJson(writer, value.followEvaluation)
        writer.name("reciteEvaluation")
        nullableEvalResultAdapter.toJson(writer, value.reciteEvaluation)
        writer.name("audio_start")
        floatAdapter.toJson(writer, value.audio_start)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(Evaluation)"
    }
