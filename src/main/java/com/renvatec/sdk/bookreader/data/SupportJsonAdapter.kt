/*
 * Reads and writes Support as a JSON object with string keys evaluation, tape and autoread, all
 * through one nullable string adapter. fromJson clears one mask bit per key read and picks the
 * plain constructor when all three appear, else the reflective defaults constructor cached in
 * constructorRef; unknown keys are skipped.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SupportJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Support>() {
  /**
   * Indexes 0, 1 and 2 from selectName must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("evaluation", "tape", "autoread")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "evaluation")

  @Volatile
  private var constructorRef: Constructor<Support>? = null

  public override fun fromJson(reader: JsonReader): Support {
    var evaluation: String? = null
    var tape: String? = null
    var autoread: String? = null
    // Each set bit marks a field that was not read and keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          evaluation = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          tape = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          autoread = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 means all three keys were read; with only autoread present mask0 is -5 and the reflective
    // constructor is used.
    if (mask0 == -8) {
      return Support(
          evaluation = evaluation,
          tape = tape,
          autoread = autoread
      )
    }
    // Some fields are missing: let the synthetic defaults constructor fill them in.
    val localConstructor: Constructor<Support> = this.constructorRef
        ?: Support::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Every default is null here, so this yields the same values as the locals; it is still taken
    // whenever any key was missing.
    return localConstructor.newInstance(evaluation, tape, autoread, mask0, null)
  }

  /**
   * Keys go out in the fixed order evaluation, tape, autoread; a null Support is rejected.
   */
  public override fun toJson(writer: JsonWriter, value: Support?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("evaluation")
    nullableStringAdapter.toJson(writer, value.evaluation)
    writer.name("tape")
    nullableStringAdapter.toJson(writer, value.tape)
    writer.name("autoread")
    nullableStringAdapter.toJson(writer, value.autoread)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Support)"
}
