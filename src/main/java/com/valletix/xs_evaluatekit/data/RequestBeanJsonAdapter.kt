/*
 * Converts RequestBean to and from a JSON object with six named fields, using one nullable-string
 * adapter and one int adapter taken from Moshi. Reading stores each field in a local and clears
 * one bit of a mask for each field seen. If all six were present it calls the regular constructor;
 * otherwise it calls the defaults constructor by reflection and caches it in a volatile field.
 * Writing always emits all six names in a fixed order.
 */
package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RequestBeanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RequestBean>() {
  /**
   * Option indexes 0 to 5 match the when branches in fromJson and the mask bits they clear, so
   * reordering the names means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("coreType", "tokenId", "refText",
      "rank", "attachAudioUrl", "request_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "coreType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

  /**
   * Looked up only on the first object that lacks a field, then reused; volatile so other threads
   * see the cached value, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RequestBean>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("RequestBean").append(')') }

  override fun fromJson(reader: JsonReader): RequestBean {
    var coreType: String? = null
    var tokenId: String? = null
    var refText: String? = null
    // The 0 values for rank and attachAudioUrl are placeholders; when a field is absent, its mask
    // bit tells the defaults constructor to use the class default instead.
    var rank: Int? = 0
    var attachAudioUrl: Int? = 0
    var request_id: String? = null
    // A set bit means "use the default" for that parameter. For example, reading only coreType and
    // rank clears bits 0 and 3, leaving 0xfffffff6.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards both the unknown key and its whole value, including any nested object or
          // array.
          reader.skipValue()
        }
        0 -> {
          coreType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          tokenId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          refText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null for rank throws JsonDataException instead of falling back to the default.
          rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          attachAudioUrl = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("attachAudioUrl", "attachAudioUrl", reader)

          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          request_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // Equals 0xffffffc0 only when all six low bits were cleared, meaning each known name appeared
    // at least once.
    if (mask0 == 0xffffffc0.toInt()) {
              // All parameters with defaults are set, invoke the constructor directly
      return RequestBean(
        coreType = coreType,
        tokenId = tokenId,
        refText = refText,
        rank = rank!!,
        attachAudioUrl = attachAudioUrl!!,
        request_id = request_id
      )
    } else {
              // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          RequestBean::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, Int::class.java, Int::class.java, String::class.java,
              Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

      // Arguments follow the declared constructor's signature: the six values, then the mask, then
      // null for the marker.
      return localConstructor.newInstance(
      coreType,
      tokenId,
      refText,
      rank,
      attachAudioUrl,
      request_id,
      mask0,
      /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RequestBean?) {
    if (value_ == null) {
      // This adapter only handles non-null values; callers that need to write null must wrap it
      // with nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coreType")
    nullableStringAdapter.toJson(writer, value_.coreType)
    writer.name("tokenId")
    nullableStringAdapter.toJson(writer, value_.tokenId)
    writer.name("refText")
    nullableStringAdapter.toJson(writer, value_.refText)
    writer.name("rank")
    intAdapter.toJson(writer, value_.rank)
    writer.name("attachAudioUrl")
    intAdapter.toJson(writer, value_.attachAudioUrl)
    writer.name("request_id")
    nullableStringAdapter.toJson(writer, value_.request_id)
    writer.endObject()
  }
}
