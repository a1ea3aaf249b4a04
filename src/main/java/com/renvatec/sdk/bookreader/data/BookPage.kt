/*
 * Models one book page as parsed from JSON by a Moshi-generated adapter, together with reader-side
 * state such as landscape mode, left/right pairing and cached image sizes. After parsing,
 * handlerTrackVideoControl points each track, control and video entry back at its page and pairs
 * videos with the tracks they contain. In landscape document mode, handlerRightBookPage then picks
 * the page shown beside this one. The track getters build new filtered lists from track_info, and
 * equality and hashing look only at page_id and page_name.
 */
package com.renvatec.sdk.bookreader.data

import android.text.TextUtils
import com.renvatec.sdk.bookreader.constant.FillPageType
import com.renvatec.sdk.data.EngineType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookPage(
    val page_id: Long = 0,
    val page_name: String? = null,
    val page_no: Int? = null,
    val page_no_v2: String? = null,
    val page_url: String? = null,
    var page_url_source: String? = null,
    val video_info: MutableList<VideoInfo>? = null,
    val track_info: List<TrackInfo>? = null,
    val control_info: List<ControlInfo>? = null,

    val thumbnail_page: List<BookPage>? = null,
    val version: MutableList<String>? = mutableListOf(),
    val placeholderPageType: PlaceholderPageType? = null,//页面占位类型
    var isLeftPage: Boolean = true,//是否为左手页
    var isFinish: Boolean = false,
    var isLandscapeMode: Boolean = false,
    val currentSortedTrackList: MutableList<TrackInfo>? = mutableListOf(),//当前页排序后的跟读录音列表
    var imageInfo: BookPageImageInfo? = null,
    var bookInfo: BookInfo? = null,
    var fillPageType: FillPageType? = null,
    /**
     * 用于翻页引擎内部记录当前显示的页码
     */
    var verticalPageIndex:Int = 0,
    var horizontalPageIndex:Int = 0,
) {

    /**
     * 右手页
     */
    internal var rightPage: BookPage? = null
        get() = field ?: BookPage()

    /**
     * The getter returns a fresh empty BookPage when nothing is set, so reading this, or second,
     * never yields null.
     */
    var rightBookPage: BookPage? = null
        get() = field ?: BookPage()

    /** 所属书本 id */
    var book_id: String? = null

    /** 所属章节（目录第三级） */
    var chapter: String? = null

    /** 视频是否正在播放 */
    private var playing = false

    val pageId: String
        get() = page_id.toString()

    val name: String?
        get() = page_name

    val page: Int?
        get() = page_no

    /** 封面为 1 */
    val isCover: Int
        get() = if (page_no_v2 == "封面") 1 else 0

    /** 带章节信息的页面 */
    val isSource: Boolean
        get() = !chapter.isNullOrEmpty()

    /**
     * 横屏时一个列表项显示两页（first 与 second），封面单独显示
     */
    val isDoublePage: Boolean
        get() = isLandscapeMode && isCover != 1

    val first: BookPage
        get() = this

    val second: BookPage?
        get() = rightBookPage

    /**
     * The isLeftPage property already produces a JVM getter named isLeftPage(), so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("isLeftPageValue")
    fun isLeftPage(): Boolean = isLeftPage

    fun isPlaying(): Boolean = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * The copy keeps identity, content and bookInfo, imageInfo and isLeftPage. It shares the same
     * track, video and control list instances as this page. Landscape flags, pairing, chapter,
     * book_id, placeholder and fill types, page indexes, thumbnails and playing state reset to
     * defaults.
     */
    fun copyPage(): BookPage {
        return BookPage(
            page_id = page_id,
            page_name = page_name,
            page_no = page_no,
            page_no_v2 = page_no_v2,
            track_info = track_info,
            video_info = video_info,
            control_info = control_info,
            page_url = page_url,
            page_url_source = page_url_source
        ).also {
            it.bookInfo = bookInfo
            it.imageInfo = imageInfo
            it.isLeftPage=isLeftPage
        }
    }

    /**
     * Equality looks only at page_id and page_name, and so does the hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (other is BookPage) {
            return this.page_id == other.page_id && this.page_name == other.page_name
        }
        return false
    }

    /**
     * This stays consistent with equals: two pages with equal page_id and page_name always hash
     * alike, and a null name contributes 0.
     */
    override fun hashCode(): Int = 31 * page_id.hashCode() + (page_name?.hashCode() ?: 0)

    fun handlerTrackVideoControl(engineType: String) {
        // For this engine type the shared video list is emptied before linking, so the video loop
        // below finds nothing to pair.
        if (EngineType.isRJ(engineType)) {
            video_info?.clear()
        }
        track_info?.forEach { trackInfo ->
            trackInfo.bookPage = this
        }
        control_info?.forEach { controlInfo ->
            controlInfo.bookPage = this
        }
        video_info?.forEach { videoInfo ->
            videoInfo.bookPage = this
            //关联音频
            track_info?.forEach {
                // Each video gathers every track it contains, and each such track points back at
                // that video.
                if (videoInfo.containsTrackInfo(it)) {
                    videoInfo.relatedTracks.add(it)
                    it.relatedVideoInfo = videoInfo
                }
            }

        }
    }

    /**
     * allTrackInfoList holds only this page's track_info, so this returns the same entries as
     * getCurrentPageReciteTrackList.
     */
    fun getAllReciteTrackInfoList(): MutableList<TrackInfo> {
        val mutableList = mutableListOf<TrackInfo>()
        allTrackInfoList.forEach {
            if(it.isSupportRecite){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    /**
     * This filters the caller's list rather than this page's tracks and keeps the caller's order.
     */
    fun getAllSortedReciteTracks(dataList: List<TrackInfo>):List<TrackInfo>{
        val mutableList = mutableListOf<TrackInfo>()
        dataList.forEach {
            if(it.isSupportRecite){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    fun getAllSortedFollowTracks(dataList: List<TrackInfo>):List<TrackInfo>{
        val mutableList = mutableListOf<TrackInfo>()
        dataList.forEach {
            if(it.isSupportFollowRead){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    fun getCurrentPageReciteTrackList(): MutableList<TrackInfo> {
        val mutableList = mutableListOf<TrackInfo>()
        track_info?.forEach {
            if(it.isSupportRecite){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    fun getAllFollowReadTrackInfoList(): MutableList<TrackInfo> {
        val mutableList = mutableListOf<TrackInfo>()
        allTrackInfoList.forEach {
            if(it.isSupportFollowRead){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    fun getCurrentPageFollowTrackList(): MutableList<TrackInfo> {
        val mutableList = mutableListOf<TrackInfo>()
        track_info?.forEach {
            if(it.isSupportFollowRead){
                mutableList.add(it)
            }
        }
        return mutableList
    }
    /**
     * 是否包含单词表
     */
    fun hasWordList():Boolean{
        // Returns on the first control whose detail matches. A control with a null detail never
        // matches, because the literal is non-null.
        control_info?.forEach {
            if(TextUtils.equals("英语课本单词表", it.getDetail("对象ID"))){
                return true
            }
        }
        return false
    }

    fun getAllControlInfoList(): MutableList<ControlInfo> {
        val list = mutableListOf<ControlInfo>()
        control_info?.let {
            list.addAll(it)
        }
        return list
    }

    val allTrackInfoList: MutableList<TrackInfo>
        get() {
        val list = mutableListOf<TrackInfo>()
        track_info?.let {
            list.addAll(it)
        }
        return list
    }

    /**
     * Own videos come first, then those of each thumbnail page, one level deep only.
     */
    val allVideoInfoList: MutableList<VideoInfo>
        get() {
        val list = mutableListOf<VideoInfo>()
        video_info?.let {
            list.addAll(it)
        }
        thumbnail_page?.forEach {
            it.video_info?.let { pageVideoList ->
                list.addAll(pageVideoList)
            }
        }
        return list
    }

    val pageIndex: Int
        get() = page_no ?: -1

    /**
     * Examples: page_no_v2 "12页" gives "第12页"; "封面" stays "封面"; null or empty page_no_v2 with
     * page_no 5 gives "5". When page_no is -1 or null, the result is page_name, or "" when that is
     * also null or empty.
     */
    val pageNo: String
        get() = if (page_no_v2?.isNotEmpty() == true) {
        //英语课本为第1页、第2页
        if (page_no_v2?.endsWith("页") == true) {
            "第$page_no_v2"
        } else {
            //日语课本为封面、扉页等
            page_no_v2!!
        }

    } else if (page_no != -1 &&  page_no != null  ) {
        (page_no).toString()
    } else {
        if(page_name?.isNotEmpty() == true){
            page_name!!
        }else{
            ""
        }

    }

    fun getRightPageForHorizontal(): BookPage {//屏蔽 左主页起始页显示两个
        // The cover is paired with an empty page, so it appears alone in landscape.
        if(page_no_v2.equals("封面")){
            return BookPage()
        }
        return  rightPage ?: BookPage()
    }

    fun handlerRightBookPage(book: MagicBook, index: Int, bookPageList: List<BookPage>) {
        if (book.docMode) {
            // An unset rightPage reads as an empty BookPage whose pageNo is "", so toIntOrNull
            // gives null and nothing changes. Only purely numeric page numbers can match; "第3页"
            // cannot.
            rightPage?.pageNo?.toIntOrNull()?.let { rightPageNum ->
                var rightPage =
                    bookPageList.firstOrNull { it.pageNo.toIntOrNull() == rightPageNum }
                if (rightPage == null) {
                    // Fallback: if no page's number equals rightPageNum (for example 7), the next
                    // list entry is used. Past the end of the list this gives null and leaves
                    // rightBookPage as it was.
                    rightPage = bookPageList.getOrNull(index + 1)
                }
                rightPage?.let { page ->
                    rightBookPage = page
                }
            }
        }
    }

    override fun toString(): String {
        return "BookList(" +
                "bookInfo=${bookInfo?.name}, " +
                "page_id=$page_id, " +
                "currentSortedTrackList=$currentSortedTrackList, " +
                "imageInfo=$imageInfo, " +
                "page_name=$page_name, " +
                "page_no=$page_no, " +
                "page_no_v2=$page_no_v2, " +
                "page_url=$page_url, " +
                "page_url_source=$page_url_source, " +
                "version=$version" +
                "isLandscapeMode=$isLandscapeMode," +
                ")"
    }

    /**
     * 判断该页是否是白页/白板
     */
    fun isEmptyPage(): Boolean {
        return placeholderPageType is PlaceholderPageType.PLACEHOLDER_PAGE
    }

    /**
     * 判断是否为占位页
     */
    fun isPlaceholderPage(): Boolean {
        return placeholderPageType is PlaceholderPageType.PLACEHOLDER_PAGE
    }

    /**
     * 图片资源及音视频资源是否加载完成
     */
    fun resourceLoadComplete(): Boolean {
        // This depends on Resource's equality and holds only when the load result equals a success
        // carrying -1.
        return Resource.success(-1) == (bookInfo?.bookLoadResult)
    }

    /**
     * 判断是否包含当前页
     */
    fun isContainPage(page: BookPage): Boolean {
        // Either field matching is enough, so two pages with null page_name always match.
        return page.page_name == page_name || page.page_id == page_id
    }
    fun isContainPage(pageId: Long?): Boolean {
        return pageId == page_id
    }

    fun resetImageInfo() {
        imageInfo = null
    }

    fun setCurrentSortedTrackList(list: List<TrackInfo>) {
        // Clearing happens first, so passing this same list instance leaves it empty.
        currentSortedTrackList?.clear()
        currentSortedTrackList?.addAll(list)
    }

    /**
     * 横屏单页重置图片宽高信息，解决脏数据
     */
    fun syncBookInfo(book: MagicBook) {
        // Only the cached image sizes are dropped; the book argument is not read.
        imageInfo = null
    }
}
