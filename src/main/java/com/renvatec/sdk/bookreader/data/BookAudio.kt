/*
 * Holds one audio track of a book, decoded through a Moshi-generated adapter, and decides which
 * book pages it plays for. isContainPage tries these checks in order: explicit page ids for
 * experience pages, a third-party chapter match, a title match against the page name, the
 * contained page-id list, and a normalized page-number comparison that depends on
 * BookConfig.withWhiteSpacePage. Equality and hashing use only audio_id.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookAudio(
    var audio_id: Int = 0,
    var mp3name: String? = null,
    var mp3url_source: String? = null,
    var mp3url: String? = null,
    var title: String? = null,
    var duration: Double? = null,

    var page: Int? = null,
    var unit: String? = null,
    var page_no: Int? = null,
    var page_no_v2: String? = null,
    var page_id: Long? = 0,

    var chapter_id_3rd: String? = null,

    var children: MutableList<BookAudio>? = null,

    var bookPage: BookPage? = null,
    val containsPageIds: MutableList<Long> = mutableListOf(),
    val unitContainsPageIds: MutableList<Long>? = mutableListOf(),
    var isExpPage: Boolean = false,
    var isPublished: Boolean = false,

    var level: Int? = null,
    var hasChild: Boolean? = null,
    var isFinish: Boolean? = null,
) {

    /**
     * True when this track or any child is bound to a page whose isCover is not 1; a null children
     * list counts as false.
     */
    val isBookPage
        get() = isBookPageType() || children?.any { it.isBookPageType() } ?: false

    private fun isBookPageType(): Boolean {
        return bookPage != null && bookPage!!.isCover != 1
    }

    fun addPageId(page_id: Long) {
        containsPageIds?.add(page_id)
    }

    fun setContainsPageIds(list: List<Long>) {
        containsPageIds?.clear()
        containsPageIds?.addAll(list)
    }

    fun setUnitContainsPageIds(list: List<Long>) {
        unitContainsPageIds?.clear()
        unitContainsPageIds?.addAll(list)
    }

    /**
     * 判定规则：
     * 1、移除空格
     * 2、页码名字需要相同，如果都为空不相同
     * 3、挂件中的2个页码比较
     */
    fun isContainPage(page: BookPage): Boolean {

        // A page id that does not parse as a Long becomes null here and matches nothing.
        if(isExpPage && containsPageIds?.contains(page.pageId.toLongOrNull())?: false){
            return true
        }

        // A source page matches when the track's non-empty chapter_id_3rd equals the page chapter.
        if (page.isSource && (chapter_id_3rd?:"").isNotEmpty() && page.chapter == chapter_id_3rd
        ) {
            return true
        }
        // 判断音频title
        if ((page.name?:"").let {
                // Underscores in the page name become spaces before a case-insensitive compare, so
                // page "Unit_1" matches title "unit 1".
                if (page.name?.contains("_")== true) {
                    it.replace("_", " ")
                } else {
                    it
                }
            }.equals(title, true)) {
            return true
        }

        val pageNo = getStringPageNo()

        // This check also covers tracks that are not experience pages, and it maps an unparseable
        // page id to 0L.
        val result = containsPageIds?.let {
            it.contains(
                page.pageId.toLongOrNull() ?: 0L
            )
        } ?: false
        if (result) return true
        // && binds tighter than ||, so an underscore in the name alone allows the compare. With
        // withWhiteSpacePage off, page_no 12 and name "1_2" both reduce to "12" and match.
        return (pageNo.replace(" ", "").let { bookNo ->
            (!pageNo.isNullOrEmpty() && page.name?.contains(" ")== true || page.name?.contains("_")== true) && bookNo == (page.name ?: "").let {
                // In this branch bookNo has lost its spaces but the page name keeps them, so names
                // containing spaces do not match.
                if (BookConfig.withWhiteSpacePage) {
                    it.replace("_", " ")
                } else {
                    it.replace(" ", "").replace("_", "")
                }
            }
        })
    }

    /**
     * Equality uses audio_id alone, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        other as BookAudio

        return audio_id == other.audio_id
    }

    /**
     * Joins the page number and title, so page_no 5 and title "Song" give "5Song".
     */
    fun getAudioId(): String {
        return getStringPageNo() + (title ?: "")
    }

    /**
     * Falls back to page_no as text, or "" when both are absent.
     */
    fun getStringPageNo() = if (!page_no_v2.isNullOrEmpty() && BookConfig.withWhiteSpacePage) {
        page_no_v2?.replace("_", " ")
    } else {
        page_no?.toString()
    } ?: ""

    override fun hashCode(): Int {
        return audio_id
    }

    override fun toString(): String {
        return "BookAudio(level=$level, hasChild=$hasChild, audio_id=$audio_id, mp3name=$mp3name, title=$title, duration=$duration, page=$page, unit=$unit, page_no=$page_no, page_id=$page_id, chapter_id_3rd=$chapter_id_3rd, children=$children)"
    }
}
