/*
 * Holds a book's parsed control data (audio lists in three versions, page lists, resource and book
 * info) and picks the page list that matches the current screen orientation.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

/**
 * @Description  课件书一些用来控制的信息
 **/
@JsonClass(generateAdapter = true)
data class MagicBook(
    val bookaudio: List<BookAudio>? = null,
    val bookaudio_v2: List<BookAudio>? = null,
    val bookaudio_v3: List<BookAudio>? = null,
    var bookaudio_v2_flat: List<BookAudio>? = null,
    var bookaudio_v3_flat: List<BookAudio>? = null,
    val bookpage: List<BookPage>? = null,
    var horizontalBookPage: List<BookPage> = ArrayList(), //横屏上的页面
    var verticalBookPage: List<BookPage> = ArrayList(), //竖屏上的页面
    val resource: ResourceInfo? = null,
    val bookinfo: BookInfo? = null,
    val experiencePageIds: List<BookPage> = ArrayList(), //体验页
    val allTrackInfoList: List<TrackInfo> = ArrayList(),
) {

    /**
     * 文档模式：右手页按页码匹配（BookPage.handlerRightBookPage）
     */
    var docMode: Boolean = false

    //根据当前横竖屏选取对应的books
    fun getBookPageList(isLandscapeMode: Boolean): List<BookPage> {
        // Only the entries of bookpage get the flag, not the two orientation lists, and nothing is
        // flagged when bookpage is null.
        bookpage?.forEach {
            it.isLandscapeMode = isLandscapeMode
        }
        return if (isLandscapeMode) horizontalBookPage else verticalBookPage
    }

    /**
     * Built fresh on every read from the v1, v2 and v3 lists in that order, with null lists
     * counted as empty. The flat lists are left out, and changes to the returned list don't reach
     * the book.
     */
    val bookAudio: MutableList<BookAudio>
        get() {
            val resultList = mutableListOf<BookAudio>()
            resultList.addAll(bookaudio ?: listOf())
            resultList.addAll(bookaudio_v2 ?: listOf())
            resultList.addAll(bookaudio_v3 ?: listOf())
            return resultList
        }
}
