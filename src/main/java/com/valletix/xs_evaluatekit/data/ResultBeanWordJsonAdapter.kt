/*
 * Converts ResultBeanWord to and from a JSON object for Moshi, delegating each nested bean, list
 * and primitive to an adapter obtained from the supplied Moshi once at construction. Reading
 * matches each key against options by index, gathers values into locals, then builds the object in
 * two phases: fluency goes through a constructor and every other property is assigned afterwards,
 * so keys missing from the JSON keep the defaults the class itself gives. Writing emits all 23
 * names in a fixed order. The reflective constructor looked up for the missing-fluency case is
 * cached in constructorRef and shared across calls.
 */
package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultBeanWordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResultBeanWord>() {

    /**
     * The position of each name is the index selectName returns in fromJson, from 0 for fluency to
     * 22 for wavetime, so inserting or reordering names means renumbering the when branches to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fluency", "accuracy", "delaytime", "details", "forceout", "info", "integrity", "overall", "phn", "precision", "pretime", "pron", "rank", "res", "rhythm", "statics", "systime", "textmode", "tone", "usehookw", "useref", "version", "wavetime",
        )

    private val nullableFluencyBeanAdapter: JsonAdapter<FluencyBean?> = moshi.adapter(FluencyBean::class.java, emptySet(), "fluency")

    /**
     * Shared by every Int property; although typed non-null, its results are still null-checked in
     * fromJson so a JSON null is reported against the right property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "accuracy")

    private val nullableMutableListOfDetailsBeanAdapter: JsonAdapter<MutableList<DetailsBean>?> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, DetailsBean::class.java), emptySet(), "details")

    private val nullableInfoBeanAdapter: JsonAdapter<InfoBean?> = moshi.adapter(InfoBean::class.java, emptySet(), "info")

    /**
     * Serves both res and version; the "res" name passed here only labels the adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "res")

    private val nullableRhythmBeanAdapter: JsonAdapter<RhythmBean?> = moshi.adapter(RhythmBean::class.java, emptySet(), "rhythm")

    private val nullableMutableListOfStaticsBeanAdapter: JsonAdapter<MutableList<StaticsBean>?> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, StaticsBean::class.java), emptySet(), "statics")

    /**
     * Used only for wavetime, the one Long property.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "wavetime")

    @Volatile
    private var constructorRef: Constructor<ResultBeanWord>? = null

    override fun toString(): String {
        return StringBuilder(36)
            .append("GeneratedJsonAdapter(").append("ResultBeanWord").append(')')
            .toString()
    }

    /**
     * Throws if the next token is not an object, if an Int or Long key holds JSON null, or if a
     * nested adapter fails; any key not in options is skipped.
     */
    override fun fromJson(reader: JsonReader): ResultBeanWord {
        reader.beginObject()

        var fluency: FluencyBean? = null

        // Starts with every bit set; bit 0 is cleared once "fluency" is read, e.g. -1 and
        // 0xfffffffe gives 0xfffffffe (-2), which the build step below tests for.
        var mask0 = -1
        var accuracy: Int? = null
        var delaytime: Int? = null
        var details: MutableList<DetailsBean>? = null
        // Nullable properties carry a separate flag because null is a legal value: the flag
        // separates an explicit "details": null, which must overwrite the default, from an absent
        // key, which must keep it.
        var detailsSet = false
        var forceout: Int? = null
        var info: InfoBean? = null
        var infoSet = false
        var integrity: Int? = null
        var overall: Int? = null
        var phn: Int? = null
        var precision: Int? = null
        var pretime: Int? = null
        var pron: Int? = null
        var rank: Int? = null
        var res: String? = null
        var resSet = false
        var rhythm: RhythmBean? = null
        var rhythmSet = false
        var statics: MutableList<StaticsBean>? = null
        var staticsSet = false
        var systime: Int? = null
        var textmode: Int? = null
        var tone: Int? = null
        var usehookw: Int? = null
        var useref: Int? = null
        var version: String? = null
        var versionSet = false
        var wavetime: Long? = null

        // Keys may come in any order and a repeated key simply overwrites the earlier value, since
        // each branch assigns the local again.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fluency = nullableFluencyBeanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    accuracy = intAdapter.fromJson(reader)
                    // A JSON null here becomes an error naming both the property and the JSON key,
                    // with the reader's path; the same check guards each Int branch and wavetime.
                    accuracy ?: throw Util.unexpectedNull("accuracy", "accuracy", reader)
                }
                2 -> {
                    delaytime = intAdapter.fromJson(reader)
                    delaytime ?: throw Util.unexpectedNull("delaytime", "delaytime", reader)
                }
                3 -> {
                    details = nullableMutableListOfDetailsBeanAdapter.fromJson(reader)
                    detailsSet = true
                }
                4 -> {
                    forceout = intAdapter.fromJson(reader)
                    forceout ?: throw Util.unexpectedNull("forceout", "forceout", reader)
                }
                5 -> {
                    info = nullableInfoBeanAdapter.fromJson(reader)
                    infoSet = true
                }
                6 -> {
                    integrity = intAdapter.fromJson(reader)
                    integrity ?: throw Util.unexpectedNull("integrity", "integrity", reader)
                }
                7 -> {
                    overall = intAdapter.fromJson(reader)
                    overall ?: throw Util.unexpectedNull("overall", "overall", reader)
                }
                8 -> {
                    phn = intAdapter.fromJson(reader)
                    phn ?: throw Util.unexpectedNull("phn", "phn", reader)
                }
                9 -> {
                    precision = intAdapter.fromJson(reader)
                    precision ?: throw Util.unexpectedNull("precision", "precision", reader)
                }
                10 -> {
                    pretime = intAdapter.fromJson(reader)
                    pretime ?: throw Util.unexpectedNull("pretime", "pretime", reader)
                }
                11 -> {
                    pron = intAdapter.fromJson(reader)
                    pron ?: throw Util.unexpectedNull("pron", "pron", reader)
                }
                12 -> {
                    rank = intAdapter.fromJson(reader)
                    rank ?: throw Util.unexpectedNull("rank", "rank", reader)
                }
                13 -> {
                    res = nullableStringAdapter.fromJson(reader)
                    resSet = true
                }
                14 -> {
                    rhythm = nullableRhythmBeanAdapter.fromJson(reader)
                    rhythmSet = true
                }
                15 -> {
                    statics = nullableMutableListOfStaticsBeanAdapter.fromJson(reader)
                    staticsSet = true
                }
                16 -> {
                    systime = intAdapter.fromJson(reader)
                    systime ?: throw Util.unexpectedNull("systime", "systime", reader)
                }
                17 -> {
                    textmode = intAdapter.fromJson(reader)
                    textmode ?: throw Util.unexpectedNull("textmode", "textmode", reader)
                }
                18 -> {
                    tone = intAdapter.fromJson(reader)
                    tone ?: throw Util.unexpectedNull("tone", "tone", reader)
                }
                19 -> {
                    usehookw = intAdapter.fromJson(reader)
                    usehookw ?: throw Util.unexpectedNull("usehookw", "usehookw", reader)
                }
                20 -> {
                    useref = intAdapter.fromJson(reader)
                    useref ?: throw Util.unexpectedNull("useref", "useref", reader)
                }
                21 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    versionSet = true
                }
                22 -> {
                    wavetime = longAdapter.fromJson(reader)
                    wavetime ?: throw Util.unexpectedNull("wavetime", "wavetime", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader at the next key, so
                    // hasNext and selectName stay aligned.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; a malformed object fails here before any instance is built.
        reader.endObject()

        // A set bit in mask0 makes the synthetic constructor use the default for fluency.
        val result: ResultBeanWord = if (mask0 == 0xfffffffe.toInt()) {
            // Reached only when mask0 is exactly -2, i.e. "fluency" was present, so the plain
            // constructor can take it directly.
            ResultBeanWord(
                fluency = fluency
            )
        } else {
            // With fluency absent the mask is still -1, so the synthetic constructor taking
            // (FluencyBean, int mask, marker) applies fluency's declared default and ignores the
            // null passed for it; the lookup runs once and is then cached.
            val localConstructor: Constructor<ResultBeanWord> = this.constructorRef ?:
            ResultBeanWord::class.java.getDeclaredConstructor(FluencyBean::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(fluency,
                mask0,
            null)
        }
        // Properties outside the constructor are assigned after construction; the elvis keeps the
        // value the instance was created with when the key was absent, e.g. no "accuracy" key
        // leaves the local null and result.accuracy unchanged.
        result.accuracy = accuracy ?: result.accuracy
        result.delaytime = delaytime ?: result.delaytime
        // Assign only when the key was seen, so an absent key keeps the default while an explicit
        // null still overwrites it.
        if (detailsSet) {
            result.details = details
        }
        result.forceout = forceout ?: result.forceout
        if (infoSet) {
            result.info = info
        }
        result.integrity = integrity ?: result.integrity
        result.overall = overall ?: result.overall
        result.phn = phn ?: result.phn
        result.precision = precision ?: result.precision
        result.pretime = pretime ?: result.pretime
        result.pron = pron ?: result.pron
        result.rank = rank ?: result.rank
        if (resSet) {
            result.res = res
        }
        if (rhythmSet) {
            result.rhythm = rhythm
        }
        if (staticsSet) {
            result.statics = statics
        }
        result.systime = systime ?: result.systime
        result.textmode = textmode ?: result.textmode
        result.tone = tone ?: result.tone
        result.usehookw = usehookw ?: result.usehookw
        result.useref = useref ?: result.useref
        if (versionSet) {
            result.version = version
        }
        result.wavetime = wavetime ?: result.wavetime
        // The returned object reflects JSON values where keys were present and construction-time
        // values everywhere else.
        return result
    }

    /**
     * Passing null throws here rather than writing JSON null; wrap the adapter with nullSafe() to
     * allow null values.
     */
    override fun toJson(writer: JsonWriter, value_: ResultBeanWord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written on every call; whether nulls from the nullable properties appear
        // in the output depends on the writer's serializeNulls setting.
        writer.name("fluency")
        this.nullableFluencyBeanAdapter.toJson(writer, value_.fluency)
        writer.name("accuracy")
        this.intAdapter.toJson(writer, value_.accuracy)
        writer.name("delaytime")
        this.intAdapter.toJson(writer, value_.delaytime)
        writer.name("details")
        this.nullableMutableListOfDetailsBeanAdapter.toJson(writer, value_.details)
        writer.name("forceout")
        this.intAdapter.toJson(writer, value_.forceout)
        writer.name("info")
        this.nullableInfoBeanAdapter.toJson(writer, value_.info)
        writer.name("integrity")
        this.intAdapter.toJson(writer, value_.integrity)
        writer.name("overall")
        this.intAdapter.toJson(writer, value_.overall)
        writer.name("phn")
        this.intAdapter.toJson(writer, value_.phn)
        writer.name("precision")
        this.intAdapter.toJson(writer, value_.precision)
        writer.name("pretime")
        this.intAdapter.toJson(writer, value_.pretime)
        writer.name("pron")
        this.intAdapter.toJson(writer, value_.pron)
        writer.name("rank")
        this.intAdapter.toJson(writer, value_.rank)
        writer.name("res")
        this.nullableStringAdapter.toJson(writer, value_.res)
        writer.name("rhythm")
        this.nullableRhythmBeanAdapter.toJson(writer, value_.rhythm)
        writer.name("statics")
        this.nullableMutableListOfStaticsBeanAdapter.toJson(writer, value_.statics)
        writer.name("systime")
        this.intAdapter.toJson(writer, value_.systime)
        writer.name("textmode")
        this.intAdapter.toJson(writer, value_.textmode)
        writer.name("tone")
        this.intAdapter.toJson(writer, value_.tone)
        writer.name("usehookw")
        this.intAdapter.toJson(writer, value_.usehookw)
        writer.name("useref")
        this.intAdapter.toJson(writer, value_.useref)
        writer.name("version")
        this.nullableStringAdapter.toJson(writer, value_.version)
        writer.name("wavetime")
        this.longAdapter.toJson(writer, value_.wavetime)
        // Closes the object after wavetime, so the output key order always matches the order of
        // these calls.
        writer.endObject()
    }
}
