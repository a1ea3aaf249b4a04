/*
 * Reads a BookPage from a JSON object with Moshi; writing is not supported. fromJson walks the
 * object's keys and matches each against options by index. It reads the value with the adapter
 * kept for that field's type and clears that field's bit in a mask. When all sixteen constructor
 * fields were read, it calls the BookPage constructor directly. Otherwise it calls Kotlin's
 * default-arguments constructor, found by reflection and cached, so missing fields take BookPage's
 * defaults, and the two right-hand page fields are assigned after construction.
 */
package com.renvatec.sdk.bookreader.data

import com.renvatec.sdk.bookreader.constant.FillPageType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class BookPageJsonAdapter(moshi: Moshi) : JsonAdapter<BookPage>() {

    /**
     * Key order fixes the index selectName returns, and indices 0 to 15 match the mask bit each
     * branch clears, so reordering or inserting keys means moving the matching branch and its mask
     * constant together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "page_id", "page_name", "page_no", "page_no_v2", "page_url", "page_url_source", "video_info",
        "track_info", "control_info", "thumbnail_page", "version", "placeholderPageType",
        "isLeftPage", "isFinish", "isLandscapeMode", "currentSortedTrackList", "rightBookPage", "rightPage",
    )

    /**
     * Several adapters are shared by fields of the same type: nullableStringAdapter serves
     * page_name, page_no_v2, page_url and page_url_source, and booleanAdapter serves the three
     * flags.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "page_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "page_name")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "page_no")

    private val nullableMutableListOfVideoInfoAdapter: JsonAdapter<MutableList<VideoInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, VideoInfo::class.java
            ),
            emptySet(),
            "video_info"
        )

    private val nullableMutableListOfTrackInfoAdapter: JsonAdapter<MutableList<TrackInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, TrackInfo::class.java
            ),
            emptySet(),
            "track_info"
        )

    private val nullableMutableListOfControlInfoAdapter: JsonAdapter<MutableList<ControlInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, ControlInfo::class.java
            ),
            emptySet(),
            "control_info"
        )

    /**
     * Nested pages in thumbnail_page, and rightBookPage and rightPage via nullableBookPageAdapter,
     * are read with whatever adapter this Moshi instance returns for BookPage.
     */
    private val nullableListOfBookPageAdapter: JsonAdapter<List<BookPage>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java, BookPage::class.java
        ),
        emptySet(),
        "thumbnail_page"
    )

    private val mutableListOfStringAdapter: JsonAdapter<MutableList<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, String::class.java
            ),
            emptySet(),
            "version"
        )

    private val nullablePlaceholderPageTypeAdapter: JsonAdapter<PlaceholderPageType?> =
        moshi.adapter(
            PlaceholderPageType::class.java,
            emptySet(),
            "placeholderPageType"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isLeftPage")

    /**
     * Same element type as nullableMutableListOfTrackInfoAdapter, kept separately for
     * currentSortedTrackList, whose null result fromJson rejects.
     */
    private val mutableListOfTrackInfoAdapter: JsonAdapter<MutableList<TrackInfo>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, TrackInfo::class.java
            ),
            emptySet(),
            "currentSortedTrackList"
        )

    private val nullableBookPageAdapter: JsonAdapter<BookPage?> =
        moshi.adapter(BookPage::class.java, emptySet(), "rightBookPage")

    @Volatile
    private var constructorRef: Constructor<BookPage>? = null

    override fun fromJson(reader: JsonReader): BookPage {
        // An absent key leaves its mask bit set, so the constructor below applies BookPage's
        // default, and these starting values are not what the page receives.
        var pageId: Long? = 0L
        var pageName: String? = null
        var pageNo: Int? = null
        var pageNoV2: String? = null
        var pageUrl: String? = null
        var pageUrlSource: String? = null
        var videoInfo: MutableList<VideoInfo>? = null
        var trackInfo: MutableList<TrackInfo>? = null
        var controlInfo: MutableList<ControlInfo>? = null
        var thumbnailPage: List<BookPage>? = null
        var placeholderPageType: PlaceholderPageType? = null
        var isLeftPage: Boolean? = false
        var version: MutableList<String>? = null
        var currentSortedTrackList: MutableList<TrackInfo>? = null
        var isFinish: Boolean? = false
        var isLandscapeMode: Boolean? = false
        var rightBookPage: BookPage? = null
        // The Set flags tell an explicit JSON null apart from a missing key for the two fields
        // assigned after construction.
        var rightBookPageSet = false
        var rightPage: BookPage? = null
        var rightPageSet = false
        // All bits start set; reading option n clears bit n for each of the sixteen constructor
        // fields, and bits 16 and above are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra keys do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }

                0 -> {
                    // page_id must be a non-null number: a JSON null throws the exception built by
                    // Util.unexpectedNull, naming the key and reader path.
                    pageId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "page_id", "page_id", reader
                    )
                    // Clears bit 0; a repeated key clears it again, and the last value wins.
                    mask0 = mask0 and 0xfffffffe.toInt()
                    continue
                }

                1 -> {
                    pageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                    continue
                }

                2 -> {
                    pageNo = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                    continue
                }

                3 -> {
                    pageNoV2 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                    continue
                }

                4 -> {
                    pageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                    continue
                }

                5 -> {
                    pageUrlSource = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                    continue
                }

                6 -> {
                    videoInfo = nullableMutableListOfVideoInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                    continue
                }

                7 -> {
                    trackInfo = nullableMutableListOfTrackInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                    continue
                }

                8 -> {
                    controlInfo = nullableMutableListOfControlInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                    continue
                }

                9 -> {
                    thumbnailPage = nullableListOfBookPageAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                    continue
                }

                10 -> {
                    // version, the three flags and currentSortedTrackList reject JSON null the
                    // same way, while the other string and list fields keep null.
                    version =
                        mutableListOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "version", "version", reader
                        )
                    mask0 = mask0 and 0xfffffbff.toInt()
                    continue
                }

                11 -> {
                    placeholderPageType = nullablePlaceholderPageTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                    continue
                }

                12 -> {
                    isLeftPage =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isLeftPage", "isLeftPage", reader
                        )
                    mask0 = mask0 and 0xffffefff.toInt()
                    continue
                }

                13 -> {
                    isFinish = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isFinish", "isFinish", reader
                    )
                    mask0 = mask0 and 0xffffdfff.toInt()
                    continue
                }

                14 -> {
                    isLandscapeMode =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isLandscapeMode", "isLandscapeMode", reader
                        )
                    mask0 = mask0 and 0xffffbfff.toInt()
                    continue
                }

                15 -> {
                    currentSortedTrackList =
                        mutableListOfTrackInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "currentSortedTrackList", "currentSortedTrackList", reader
                        )
                    mask0 = mask0 and 0xffff7fff.toInt()
                    continue
                }

                16 -> {
                    // Not a constructor parameter, so it has no mask bit; only the flag records
                    // that the key appeared.
                    rightBookPage = nullableBookPageAdapter.fromJson(reader)
                    rightBookPageSet = true
                    continue
                }

                17 -> {
                    rightPage = nullableBookPageAdapter.fromJson(reader)
                    rightPageSet = true
                    continue
                }
            }
        }
        reader.endObject()
        // 0xffff0000 means bits 0 to 15 are all cleared, so every constructor key appeared and no
        // reflection is needed. Example: an object with only page_id and isFinish clears just bits
        // 0 and 13, which differs, so the reflective branch runs.
        val result = if (mask0 == 0xffff0000.toInt()) {
            // The !! and casts cannot fail here, because each of those fields was read through a
            // branch that throws on null.
            @Suppress("UNCHECKED_CAST") BookPage(
                pageId!!,
                pageName,
                pageNo,
                pageNoV2,
                pageUrl,
                pageUrlSource,
                videoInfo,
                trackInfo,
                controlInfo,
                thumbnailPage,
                version as MutableList<String>,
                placeholderPageType,
                isLeftPage!!,
                isFinish!!,
                isLandscapeMode!!,
                currentSortedTrackList as MutableList<TrackInfo>
            )
        } else {
            // The parameter types are the sixteen read fields, five further BookPage parameters,
            // the mask and the marker. mask0 fills the mask slot, so each still-set bit, including
            // every bit from 16 up, makes BookPage use its default for that parameter. As a
            // result, the null, null, null, 0, 0 given for the five further parameters are
            // replaced by defaults.
            @Suppress("UNCHECKED_CAST")
            (constructorRef ?: BookPage::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                PlaceholderPageType::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                MutableList::class.java,
                BookPageImageInfo::class.java,
                BookInfo::class.java,
                FillPageType::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                // Stored so later partial objects skip getDeclaredConstructor.
                constructorRef = it
            }).newInstance(
                pageId,
                pageName,
                pageNo,
                pageNoV2,
                pageUrl,
                pageUrlSource,
                videoInfo,
                trackInfo,
                controlInfo,
                thumbnailPage,
                version,
                placeholderPageType,
                isLeftPage,
                isFinish,
                isLandscapeMode,
                currentSortedTrackList,
                null,
                null,
                null,
                0,
                0,
                mask0,
                null
            )
        }
        // Assigned only when the key was present, so an explicit null overwrites the constructed
        // value while a missing key leaves it untouched.
        if (rightBookPageSet) {
            result.rightBookPage = rightBookPage
        }
        if (rightPageSet) {
            result.rightPage = rightPage
        }
        return result
    }

    /**
     * Serialization is not supported: every call throws, whatever the value.
     */
    override fun toJson(writer: JsonWriter, value_: BookPage?) {
        throw Throwable("disallow")
    }

    override fun toString(): String = "GeneratedJsonAdapter(BookPage)"
}
