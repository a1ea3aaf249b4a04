package com.renvatec.sdk.bookreader.service

import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.TrackInfo

/**
 * 当前页的音频选区（跟读、背诵选区由此而来），由 java.util.ServiceLoader 加载
 */
interface ITrackService {
    /**
     * @param filterByMode true 时只返回支持当前模式的句子（跟读模式：可跟读；背诵模式：可背诵）
     * @param page the page (spread) asked for; null for the reader's current page
     */
    fun getCurrentPageTrackList(filterByMode: Boolean, page: BookPage? = null): MutableList<TrackInfo>
}
