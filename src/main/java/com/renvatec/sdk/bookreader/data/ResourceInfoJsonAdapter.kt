/*
 * Reads and writes ResourceInfo as a JSON object with keys track, video, unit and show, each
 * handled by one shared Resource adapter from the Moshi instance. fromJson records in a bitmask
 * which keys appeared; when all four appeared it calls the normal constructor, otherwise it calls
 * the defaults-aware constructor found by reflection and cached in constructorRef. toJson writes
 * the four keys in a fixed order.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResourceInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResourceInfo>() {
  /**
   * selectName returns a name's index in this list, so 0 to 3 map to track, video, unit and show;
   * any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("track", "video", "unit", "show")

  /**
   * One adapter serves all four fields because they share the type Resource?.
   */
  private val nullableResourceAdapter: JsonAdapter<Resource?> =
      moshi.adapter(Resource::class.java, emptySet(), "track")

  @Volatile
  private var constructorRef: Constructor<ResourceInfo>? = null

  public override fun fromJson(reader: JsonReader): ResourceInfo {
    var track: Resource? = null
    var video: Resource? = null
    var unit: Resource? = null
    var show: Resource? = null
    // Each set bit marks a field that was not read and keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          track = nullableResourceAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          video = nullableResourceAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          unit = nullableResourceAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          show = nullableResourceAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with its low four bits cleared, meaning all four keys were read; e.g. if show was
    // absent, mask0 stays -8 and the reflective path runs.
    if (mask0 == -16) {
      return ResourceInfo(
          track = track,
          video = video,
          unit = unit,
          show = show
      )
    }
    // Some fields are missing: let the synthetic defaults constructor fill them in.
    val localConstructor: Constructor<ResourceInfo> = this.constructorRef
        ?: ResourceInfo::class.java.getDeclaredConstructor(Resource::class.java, Resource::class.java,
            Resource::class.java, Resource::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter; each bit still set in mask0 makes the
    // constructor use the declared default, null, for that field.
    return localConstructor.newInstance(track, video, unit, show, mask0, null)
  }

  /**
   * Whether null fields appear in the output depends on the writer's null-serialization setting; a
   * null ResourceInfo itself is rejected.
   */
  public override fun toJson(writer: JsonWriter, value: ResourceInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("track")
    nullableResourceAdapter.toJson(writer, value.track)
    writer.name("video")
    nullableResourceAdapter.toJson(writer, value.video)
    writer.name("unit")
    nullableResourceAdapter.toJson(writer, value.unit)
    writer.name("show")
    nullableResourceAdapter.toJson(writer, value.show)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ResourceInfo)"
}
