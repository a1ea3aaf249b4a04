/*
 * Converts PrintNote to and from a JSON object with Moshi. Reading matches each key against
 * options, stores the value and records in a bit mask which keys were present. When all six keys
 * are present it calls the plain constructor; otherwise it calls Kotlin's default-argument
 * constructor, which it finds by reflection and caches. Writing emits all six keys in a fixed
 * order, using a nullable String adapter for the text fields and an adapter qualified by
 * JsonJSONObject for action.
 */
package com.renvatec.sdk.data

import com.renvatec.sdk.nb_tools.moshi.JsonJSONObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.json.JSONObject
import java.lang.reflect.Constructor

class PrintNoteJsonAdapter(moshi: Moshi) : JsonAdapter<PrintNote>() {
  override fun fromJson(reader: JsonReader): PrintNote? {
    reader.beginObject()
    // The mask starts as all ones, and each field that is read clears its own bit: bit 0 for title
    // up to bit 5 for action.
    var mask0 = 0xffffffff.toInt()
    var title: String? = null
    var name: String? = null
    var tips: String? = null
    var icon: String? = null
    var highlighticon: String? = null
    var action: JSONObject? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             title = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
             name = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
             tips = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
             icon = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
             highlighticon = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
             action = nullableJSONObjectAtJsonJSONObjectAdapter.fromJson(reader)
             mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
             // Unknown name, skip it.
             reader.skipName()
             reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The value 0xffffffc0 means that bits 0 to 5 are all cleared, so every key was present.
    // Example: JSON that holds only title and action gives 0xffffffde, and the remaining set bits
    // 1 to 4 tell the default-argument constructor to use defaults for name, tips, icon and
    // highlighticon.
    if (mask0 == 0xffffffc0.toInt()) {
      return PrintNote(
          title = title,
          name = name,
          tips = tips,
          icon = icon,
          highlighticon = highlighticon,
          action = action
      )
    } else {
      // The parameters are the six fields, then the int mask, then the marker type; this lookup
      // runs only while no constructor is cached yet.
      val localConstructor = this.constructorRef ?: PrintNote::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          JSONObject::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          title,
          name,
          tips,
          icon,
          highlighticon,
          action,
          mask0,
          null
      )
    }
  }

  @Volatile
  private var constructorRef: Constructor<PrintNote>? = null

  override fun toJson(writer: JsonWriter, value: PrintNote?) {
    // A null PrintNote is rejected here, so callers that need null output must wrap this adapter
    // with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The keys are always written in this order, whatever the values, and each value goes through
    // its nullable adapter.
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("tips")
    nullableStringAdapter.toJson(writer, value.tips)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value.icon)
    writer.name("highlighticon")
    nullableStringAdapter.toJson(writer, value.highlighticon)
    writer.name("action")
    nullableJSONObjectAtJsonJSONObjectAdapter.toJson(writer, value.action)
    writer.endObject()
  }

  override fun toString(): String = buildString {
      append("GeneratedJsonAdapter(").append("PrintNote").append(')') }
  /**
   * The order of these names gives the indices 0 to 5 that selectName returns, and it must match
   * the when branches and the mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "name", "tips", "icon",
      "highlighticon", "action")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  /**
   * This adapter is resolved from the Moshi instance by JSONObject type together with the
   * JsonJSONObject qualifier, which matches the annotation on PrintNote.action.
   */
  private val nullableJSONObjectAtJsonJSONObjectAdapter: JsonAdapter<JSONObject?> =
      moshi.adapter<JSONObject?>(JSONObject::class.java, setOf(JsonJSONObject()), "action")
}
