package com.renvatec.sdk.bookreader.provide

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.data.BookInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.repository.BookInitRepository

class BookDataProvider {

    init {
        // 初始化由本地代码完成
        JniLib1789960911.cV(this, 524)
    }

    /**
     * 选中将要跟读的对象
     */
    var reciteSelectedTrackList: List<TrackInfo> = listOf()
        set(value) {
            JniLib1789960911.cV(this, value, 523)
        }

    /**
     * 书籍信息
     */
    val bookInfo: BookInfo?
        get() = JniLib1789960911.cL(this, 520) as BookInfo?

    var magicBook: MagicBook? = null

    var initRepo: BookInitRepository? = null

    var isManualTurningPage: Boolean = false

    /**
     * 是否支持动画翻页
     */
    val isEnableAnimation : Boolean
        get() = JniLib1789960911.cZ(this, 522)

    /**
     * 屏幕旋转的时候, 保存一下当前的PageIndex坐标
     */
    var isOrientationChangePageIndex: Boolean = false

    /**
     * 整个有声书的页面索引
     */
    var currentPageIndex: Int = 0

    /**
     * 存储跟读前播放状态
     */
    var isFollowBeforePlay: Boolean = false

    /**
     * 是否要显示翻译
     */
    var isShowTranslate: Boolean = false

    /**
     * 所有的轨道
     */
    @Suppress("UNCHECKED_CAST")
    val allTrackList: List<TrackInfo>?
        get() {
            return JniLib1789960911.cL(this, 518) as List<TrackInfo>?
        }

    /**
     * 存储按顺序排好的跟读列表
     */
    fun getOrderedSelectedReciteList(): List<TrackInfo> {
        // 优先取第一个位于左页的轨道, 没有则取第一个轨道
        val firstTrack = reciteSelectedTrackList.firstOrNull { track ->
            track.bookPage?.isLeftPage == true
        } ?: reciteSelectedTrackList.firstOrNull()

        // 获取其所属的 BookPage 对象
        val firstTrackPage = firstTrack?.bookPage

        // Without a page (the selection is empty, or the chosen track has no bookPage), the
        // selection is returned in its given order.
        if (firstTrackPage != null) {
            val orderedList: List<TrackInfo> = getOrderedReciteList(firstTrackPage)

            // This keeps the sorted order but only the selected tracks, and drops selected tracks
            // missing from the sorted list. For example, sorted [A, C, B] with selected {B, A}
            // gives [A, B].
            return orderedList.filter { track ->
                reciteSelectedTrackList.contains(track)
            }.toMutableList()
        } else {
            return reciteSelectedTrackList
        }
    }
    /**
     * 按顺序排好的该页所有跟读轨道
     */
    fun getOrderedReciteList(page: BookPage?): List<TrackInfo> {
        val list: List<TrackInfo> = page?.allTrackInfoList ?: mutableListOf()
        // Tracks are taken in allTrackList order and limited to those on the page. A null
        // allTrackList yields an empty list.
        val pageTracks: MutableList<TrackInfo> =
            allTrackList?.filter { list.contains(it) }?.toMutableList() ?: mutableListOf()
        // A null page yields an empty list, not null.
        return page?.getAllSortedReciteTracks(pageTracks) ?: mutableListOf()
    }

    /**
     * 体验页面集合
     */
    @Suppress("UNCHECKED_CAST")
    val experiencePageIdList : List<BookPage>?
        get() = JniLib1789960911.cL(this, 521) as List<BookPage>?

    val bookId : String?
        get() = JniLib1789960911.cL(this, 519) as String?
}
