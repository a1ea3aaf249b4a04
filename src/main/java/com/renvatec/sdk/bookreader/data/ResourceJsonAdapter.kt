/*
 * Reads and writes Resource as a JSON object with keys url, filesize and description, using a
 * nullable string adapter for both strings and a primitive long adapter for filesize. fromJson
 * clears one bit of mask0 per key it reads, uses the plain constructor when all three are present
 * and otherwise the reflective defaults constructor cached in constructorRef. Unknown keys are
 * skipped, so extra fields never fail parsing.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResourceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Resource>() {
  /**
   * Indexes 0, 1 and 2 returned by selectName must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "filesize", "description")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

  /**
   * The primitive long type gives an adapter whose result is checked for null below instead of
   * being stored directly.
   */
  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "filesize")

  @Volatile
  private var constructorRef: Constructor<Resource>? = null

  public override fun fromJson(reader: JsonReader): Resource {
    var url: String? = null
    var filesize: Long = 0L
    var description: String? = null
    // Each set bit marks a field that was not read and keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // A JSON null for filesize is an error rather than a fallback to 0, because the property
          // is a non-null Long; only an absent key keeps the default 0.
          val _v = longAdapter.fromJson(reader)
          if (_v != null) {
            filesize = _v
          } else {
            throw Util.unexpectedNull("filesize", "filesize", reader)
          }
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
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
    // -8 means bits 0 to 2 are cleared, so url, filesize and description were all read; e.g. a
    // payload with only url leaves mask0 at -2.
    if (mask0 == -8) {
      return Resource(
          url = url,
          filesize = filesize,
          description = description
      )
    }
    // Some fields are missing: let the synthetic defaults constructor fill them in.
    val localConstructor: Constructor<Resource> = this.constructorRef
        ?: Resource::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Bits still set in mask0 tell the constructor to use that field's default, e.g. filesize 0
    // when bit 1 is set; the null fills the marker parameter.
    return localConstructor.newInstance(url, filesize, description, mask0, null)
  }

  /**
   * filesize is always written as a number since it cannot be null.
   */
  public override fun toJson(writer: JsonWriter, value: Resource?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("filesize")
    longAdapter.toJson(writer, value.filesize)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Resource)"
}
