/*
 * Moshi adapter that turns a JSON object into a MagicBook and back. An options table maps the ten
 * known keys to indexes, and delegate adapters for each element type are built once from the Moshi
 * instance. fromJson reads keys in any order and records which ones it saw in a bit mask. It then
 * builds the object through the plain constructor, or, when keys were absent, through the
 * reflective defaults constructor so that Kotlin defaults fill the gaps. toJson writes the same
 * ten keys in a fixed order; the two flat audio lists and docMode are neither read nor written.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MagicBookJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MagicBook>() {

  /**
   * The order here fixes the index that selectName returns, so the when branches below must follow
   * it. A new key needs a new branch and its own mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bookaudio",
      "bookaudio_v2", "bookaudio_v3", "bookpage", "horizontalBookPage", "verticalBookPage",
      "resource", "bookinfo", "experiencePageIds", "allTrackInfoList")

  /**
   * This one adapter serves all three audio keys; the last argument only names the property in
   * lookup errors.
   */
  private val nullableMutableListOfBookAudioAdapter:
      JsonAdapter<MutableList<BookAudio>?> = moshi.adapter(Types.newParameterizedType(List::class.java, BookAudio::class.java), emptySet(), "bookaudio")

  private val nullableMutableListOfBookPageAdapter:
      JsonAdapter<MutableList<BookPage>?> = moshi.adapter(Types.newParameterizedType(List::class.java, BookPage::class.java), emptySet(), "bookpage")

  /**
   * Same element type as the nullable page adapter, but used for keys whose property is non-null,
   * so a JSON null on these keys is rejected below.
   */
  private val mutableListOfBookPageAdapter: JsonAdapter<MutableList<BookPage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BookPage::class.java), emptySet(), "horizontalBookPage")

  private val nullableResourceInfoAdapter: JsonAdapter<ResourceInfo?> =
      moshi.adapter(ResourceInfo::class.java, emptySet(), "resource")

  private val nullableBookInfoAdapter: JsonAdapter<BookInfo?> =
      moshi.adapter(BookInfo::class.java, emptySet(), "bookinfo")

  private val mutableListOfTrackInfoAdapter: JsonAdapter<MutableList<TrackInfo>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TrackInfo::class.java), emptySet(), "allTrackInfoList")

  /**
   * Looked up on first need and reused after that; volatile so a reference stored by one thread is
   * seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<MagicBook>? = null

  override fun fromJson(reader: JsonReader): MagicBook {
    var bookaudio: MutableList<BookAudio>? = null
    var bookaudio_v2: MutableList<BookAudio>? = null
    var bookaudio_v3: MutableList<BookAudio>? = null
    var bookpage: MutableList<BookPage>? = null
    var horizontalBookPage: MutableList<BookPage>? = null
    var verticalBookPage: MutableList<BookPage>? = null
    var resource: ResourceInfo? = null
    var bookinfo: BookInfo? = null
    var experiencePageIds: MutableList<BookPage>? = null
    var allTrackInfoList: MutableList<TrackInfo>? = null
    // Starts with every bit set. Each key read clears the bit at its constructor parameter's
    // position, and the defaults constructor applies the default value for every bit still set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          bookaudio = nullableMutableListOfBookAudioAdapter.fromJson(reader)

          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          bookaudio_v2 = nullableMutableListOfBookAudioAdapter.fromJson(reader)

          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          bookaudio_v3 = nullableMutableListOfBookAudioAdapter.fromJson(reader)

          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          bookpage = nullableMutableListOfBookPageAdapter.fromJson(reader)

          // bookpage is the sixth constructor parameter, after the two flat lists, so its bit is
          // 0x20 rather than 0x08.
          mask0 = mask0 and 0x00000020.inv()
        }
        4 -> {
          // A JSON null here throws instead of falling back to the empty-list default; only a
          // missing key gets the default.
          horizontalBookPage = mutableListOfBookPageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("horizontalBookPage", "horizontalBookPage", reader)

          mask0 = mask0 and 0x00000040.inv()
        }
        5 -> {
          verticalBookPage = mutableListOfBookPageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verticalBookPage", "verticalBookPage", reader)

          mask0 = mask0 and 0x00000080.inv()
        }
        6 -> {
          resource = nullableResourceInfoAdapter.fromJson(reader)

          mask0 = mask0 and 0x00000100.inv()
        }
        7 -> {
          bookinfo = nullableBookInfoAdapter.fromJson(reader)

          mask0 = mask0 and 0x00000200.inv()
        }
        8 -> {
          experiencePageIds = mutableListOfBookPageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("experiencePageIds", "experiencePageIds", reader)

          mask0 = mask0 and 0x00000400.inv()
        }
        9 -> {
          allTrackInfoList = mutableListOfTrackInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allTrackInfoList", "allTrackInfoList", reader)

          mask0 = mask0 and 0x00000800.inv()
        }
      }
    }
    reader.endObject()
    // Bits 3 and 4 belong to the flat lists, which are never read, so they stay set. 0xfffff018 is
    // -1 with the other ten bits cleared, meaning every key was present. Example: a document
    // lacking only experiencePageIds leaves 0x400 set, so the mask is 0xfffff418 and the
    // reflective path is taken.
    if (mask0 == 0xfffff018.toInt()) {
      // All parameters with defaults are non-null, We can call the default constructor.
      return MagicBook(
          bookaudio = bookaudio,
          bookaudio_v2 = bookaudio_v2,
          bookaudio_v3 = bookaudio_v3,
          bookpage = bookpage,
          horizontalBookPage = horizontalBookPage!!,
          verticalBookPage = verticalBookPage!!,
          resource = resource,
          bookinfo = bookinfo,
          experiencePageIds = experiencePageIds!!,
          allTrackInfoList = allTrackInfoList!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<MagicBook>? = this.constructorRef
      if (localConstructor == null) {
        // Twelve list and object types in constructor order, followed by the Int mask and the
        // marker parameter that Kotlin's defaults constructor takes.
        localConstructor = MagicBook::class.java.getDeclaredConstructor(
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            ResourceInfo::class.java,
            BookInfo::class.java,
            List::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The flat lists get null with their mask bits still set, so their default (also null)
      // applies. Absent keys likewise receive their declared defaults, for example empty
      // ArrayLists for the page lists.
      return localConstructor.newInstance(
          bookaudio,
          bookaudio_v2,
          bookaudio_v3,
          null,
          null,
          bookpage,
          horizontalBookPage,
          verticalBookPage,
          resource,
          bookinfo,
          experiencePageIds,
          allTrackInfoList,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value: MagicBook?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its property is null. The delegate then writes a JSON null,
    // which the writer drops unless it is set to serialize nulls.
    writer.beginObject()
    writer.name("bookaudio")
    // toMutableList copies each list only to match the delegate's MutableList type.
    nullableMutableListOfBookAudioAdapter.toJson(writer, value.bookaudio?.toMutableList())
    writer.name("bookaudio_v2")
    nullableMutableListOfBookAudioAdapter.toJson(writer, value.bookaudio_v2?.toMutableList())
    writer.name("bookaudio_v3")
    nullableMutableListOfBookAudioAdapter.toJson(writer, value.bookaudio_v3?.toMutableList())
    writer.name("bookpage")
    nullableMutableListOfBookPageAdapter.toJson(writer, value.bookpage?.toMutableList())
    writer.name("horizontalBookPage")
    mutableListOfBookPageAdapter.toJson(writer, value.horizontalBookPage.toMutableList())
    writer.name("verticalBookPage")
    mutableListOfBookPageAdapter.toJson(writer, value.verticalBookPage.toMutableList())
    writer.name("resource")
    nullableResourceInfoAdapter.toJson(writer, value.resource)
    writer.name("bookinfo")
    nullableBookInfoAdapter.toJson(writer, value.bookinfo)
    writer.name("experiencePageIds")
    mutableListOfBookPageAdapter.toJson(writer, value.experiencePageIds.toMutableList())
    writer.name("allTrackInfoList")
    mutableListOfTrackInfoAdapter.toJson(writer, value.allTrackInfoList.toMutableList())
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(MagicBook)"
}
