package com.renvatec.sdk.data

/**
 * 交给宿主的当前书本与页面信息
 */
data class PdpSDKBookInfo(
    val bookId: String? = null,
    val bookName: String? = null,
    val categoryLesson: String? = null,
    val isBuy: Boolean = false,
    val leftPage: PdpPageInfo? = null,
    val rightPage: PdpPageInfo? = null
)

/**
 * 一页的信息：页码、页面 id、所属音频目录、单元与章节
 */
data class PdpPageInfo(
    val pageNo: String?,
    val pageId: Long?,
    val audioId: String?,
    val unitId: String?,
    val chapterId: String?
)
