/*
 * Holds the state of one reading screen: the loaded book, the init repository, the page index, and
 * flags for manual turning, orientation changes, translation and recite playback. Most read-only
 * properties are derived from magicBook or initRepo on each access, so they are null or empty
 * until those are assigned. The recite helpers combine the selected tracks with the book's track
 * order: getOrderedSelectedReciteList picks a starting page and keeps only the selected tracks
 * from that page's sorted list.
 */
package com.renvatec.sdk.bookreader.provide

import android.content.Context
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.MagicBook
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.repository.BookInitRepository
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.file.NBFile
import com.renvatec.sdk.nb_tools.getActivity
import java.io.File

class BookDataProvider {

    companion object {
        /** 阅读页（BookReaderActivity）的数据源 */
        fun getInstance(context: Context): BookDataProvider =
            (context.getActivity() as BookReaderActivity).bookDataProvider
    }

    /**
     * 选中将要跟读的对象
     */
    var reciteSelectedTrackList: List<TrackInfo> = listOf()
        set(value) {
            // Duplicates are dropped on assignment, so [a, b, a] is stored as [a, b]; equality
            // follows TrackInfo's equals.
            field = value.distinct()
        }

    /**
     * 书籍信息
     */
    val bookInfo: BookInfo?
        get() = magicBook?.bookinfo

    var magicBook: MagicBook? = null

    var initRepo: BookInitRepository? = null

    private var isManualTurningPage: Boolean = false

    /** 是否为手动（拖动）翻页 */
    fun isManualTurningPage() = isManualTurningPage

    fun setManualTurningPage(manual: Boolean) {
        isManualTurningPage = manual
    }

    /**
     * 是否支持动画翻页
     */
    val isEnableAnimation : Boolean
        get() = PdpSDKManager.config.isEnableAnimation

    /**
     * 屏幕旋转的时候, 保存一下当前的PageIndex坐标
     */
    var isOrientationChangePageIndex: Boolean = false
        private set

    fun setOrientationChangePageIndex(change: Boolean) {
        isOrientationChangePageIndex = change
    }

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
    @get:JvmName("showTranslate")
    var isShowTranslate: Boolean = false

    /**
     * The property getter is given the JVM name showTranslate so that its signature does not clash
     * with this method of the same name.
     */
    fun isShowTranslate() = isShowTranslate

    /**
     * 所有的轨道
     */
    val allTrackList: List<TrackInfo>?
        get() {
            return magicBook?.allTrackInfoList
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

        if (firstTrackPage != null) {
            val orderedList: List<TrackInfo> = getOrderedReciteList(firstTrackPage)

            // Only selected tracks that appear in the start page's ordered list are kept, so any
            // selected tracks on another page are dropped.
            return orderedList.filter { track ->
                reciteSelectedTrackList.contains(track)
            }.toMutableList()
        } else {
            // When nothing is selected, or the chosen first track has no page, the selection is
            // returned in its stored order.
            return reciteSelectedTrackList
        }
    }
    /**
     * 按顺序排好的该页所有跟读轨道
     */
    fun getOrderedReciteList(page: BookPage?): List<TrackInfo> {
        val list: List<TrackInfo> = page?.allTrackInfoList ?: mutableListOf()
        // Keeps the page's tracks in the book-wide order of allTrackList; a page track missing
        // from that list is left out, and a null book or page gives an empty list.
        val pageTracks: MutableList<TrackInfo> =
            allTrackList?.filter { list.contains(it) }?.toMutableList() ?: mutableListOf()
        return page?.getAllSortedReciteTracks(pageTracks) ?: mutableListOf()
    }

    /**
     * 体验页面集合
     */
    val experiencePageIdList : List<BookPage>
        get() = magicBook?.experiencePageIds ?: emptyList()

    /**
     * Null until initRepo is assigned.
     */
    val bookId : String?
        get() = initRepo?.bookId

    /** 是否为 V3 目录 */
    val isCatalogV3: Boolean
        get() = !magicBook?.bookaudio_v3.isNullOrEmpty()

    /** 书本音视频资源的下载目录 */
    val bookRootDir: File
        get() = File(NBFile.getSDKBaseDir(PdpSDKManager.application), "book/$bookId")
}
