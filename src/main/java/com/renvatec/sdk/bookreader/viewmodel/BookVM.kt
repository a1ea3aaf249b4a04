/*
 * Holds the reader screen's shared state as flows and turns UI, playback, evaluation and settings
 * actions into emissions on them. Public methods mostly emit into private or internal mutable
 * flows from launched blocks, while synchronous getters read StateFlow values or the replay cache
 * of one-slot SharedFlows. initBookData fills the BookInitRepository from the launch intent.
 * BookDataRepository and BookDataProvider get that repository assigned again on each access. Track
 * modes change only through setCurrentTrackMode, which keeps the prior mode, and each enter or
 * exit method then refreshes page turning. Page changes reach registered listeners and the SDK
 * callback, while opening and closing also reach the big data service.
 */
package com.renvatec.sdk.bookreader.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.activity.printerType
import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.constant.ReciteState
import com.renvatec.sdk.bookreader.data.BookAudio
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.ReaderSettingEvent
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.listener.BookPageChangeListener
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.repository.BookDataRepository
import com.renvatec.sdk.bookreader.repository.BookInitRepository
import com.renvatec.sdk.callback.PdpSDKCallback
import com.renvatec.sdk.data.BookInitialize
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.PDPSDKEvent
import com.renvatec.sdk.data.PdpPageInfo
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKButton
import com.renvatec.sdk.data.SimpleEvaluationResult
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.data.toSimpleEvaluationResult
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.init.service.IPepBigDataService
import com.renvatec.sdk.nb_tools.NBTimer
import com.renvatec.sdk.nb_tools.base.BaseVM
import com.renvatec.sdk.nb_tools.getActivity
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.log.data.PrinterType
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.renvatec.sdk.nb_tools.persistence.db.NBMagicBookDB
import com.renvatec.sdk.nb_tools.throttleFirst
import com.valletix.xs_evaluatekit.data.EvaluationData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 获取书籍数据源
 */
fun Context.getBookDataProvider(): BookDataProvider? = (getActivity() as? BookReaderActivity)?.bookDataProvider

/**
 * 获取书籍vm
 */
fun Context.getBookViewModel(): BookVM? = (getActivity() as? BookReaderActivity)?.viewModel

/**
 * Views reach the single instance through Context.getBookViewModel, which looks it up on the
 * hosting BookReaderActivity; outside that activity the lookup yields null.
 */
class BookVM : BaseVM() {

    /**
     * Created on the first getInitRepo call; getBookRepo and getBookDataProvider assign this same
     * instance to their objects on every access.
     */
    private val initRepoDelegate = lazy { BookInitRepository() }

    /**
     * Single provider for this VM; getBookDataProvider rebinds its initRepo on each call, so every
     * caller gets it bound to this VM's init repository.
     */
    private val bookDataProviderDelegate = lazy { BookDataProvider() }

    private val bookRepoDelegate = lazy { BookDataRepository() }

    /**
     * Copy-on-write, so onBookPageChange iterates a snapshot and a listener may add or remove
     * listeners during its callback without disturbing the loop.
     */
    private val pageChangeListenerList = CopyOnWriteArrayList<BookPageChangeListener>()

    /**
     * Reads the SDK manager's service once on first use and caches that result, null included;
     * every analytics call below is skipped while it is null.
     */
    private val pepBigDataServiceDelegate = lazy<IPepBigDataService?> { PdpSDKManager.pepBigDataService }

    /**
     * Cleared by innerSetCurrentPlayTrack whenever a non-null track is set; also reachable as
     * hideTrack and through setHideTrackFlag.
     */
    var isHideTrack : Boolean = false

    /** 书籍信息 */
    internal val _bookFlow : MutableSharedFlow<RequestMagicBookResult> = MutableSharedFlow(1)
    /**
     * Replay of one keeps the latest book result for collectors that subscribe after getBookData
     * has emitted it.
     */
    val bookFlow : SharedFlow<RequestMagicBookResult> = _bookFlow.asSharedFlow()

    /** 屏幕是否横屏 */
    internal val _isLandscapeFlow = MutableStateFlow(false)
    /**
     * Read synchronously by isLandscape, which picks the page list variant and whether horizontal
     * or vertical page indices are used.
     */
    val isLandscapeFlow : StateFlow<Boolean> =  _isLandscapeFlow.asStateFlow()

    /** 书籍页面列表 */
    internal val _bookPageListFlow : MutableSharedFlow<List<BookPage>> = MutableSharedFlow(1)
    /**
     * Its replay cache doubles as the previously shown list, which updateBookPageList reads to
     * keep the reader on its current page.
     */
    val bookPageListFlow : SharedFlow<List<BookPage>> = _bookPageListFlow.asSharedFlow()

    /** bookItem View的paddingLeft */
    internal val _bookItemPaddingLeft = MutableSharedFlow<Int>(1)
    /**
     * The three padding flows each keep one replayed value, read back synchronously by the
     * matching ...Value getters, which return 0 until a setter has emitted.
     */
    val bookItemPaddingLeft : SharedFlow<Int> = _bookItemPaddingLeft.asSharedFlow()

    /** bookItem View的paddingTop */
    internal val _bookItemPaddingTop = MutableSharedFlow<Int>(1)
    val bookItemPaddingTop : SharedFlow<Int> = _bookItemPaddingTop.asSharedFlow()

    /** bookItem View的paddingBottom */
    internal val _bookItemPaddingBottom = MutableSharedFlow<Int>(1)
    val bookItemPaddingBottom : SharedFlow<Int> = _bookItemPaddingBottom.asSharedFlow()

    /** 阅读设置事件 */
    internal val _readerSettingEventFlow = MutableSharedFlow<ReaderSettingEvent>()
    /**
     * No replay and no buffer: an event sent while no collector is active is dropped, and emit
     * waits for active collectors to take it. This holds for every flow here created without a
     * replay count.
     */
    val readerSettingEventFlow : SharedFlow<ReaderSettingEvent> = _readerSettingEventFlow.asSharedFlow()

    /** 当前播放音轨 */
    private val _currentPlayTrackFlow = MutableSharedFlow<TrackInfo?>(1)
    /**
     * getCurrentPlayTrack reads its replay cache, which is empty, and so reads as null, before the
     * first emit.
     */
    val currentPlayTrackFlow : SharedFlow<TrackInfo?> = _currentPlayTrackFlow.asSharedFlow()

    /** 当前播放视频 */
    private val _currentPlayVideoFlow = MutableSharedFlow<VideoInfo?>(1)
    /**
     * innerSetCurrentPlayVideo skips a null emit while this cache is empty or already holds null.
     */
    val currentPlayVideoFlow : SharedFlow<VideoInfo?> = _currentPlayVideoFlow.asSharedFlow()

    /** 跟读按钮点击事件 */
    internal val _followTrackClickFlow = MutableSharedFlow<TrackInfo?>()
    /**
     * enterFollowEvaluation emits into the raw flow; collectors receive it only after
     * throttleFirst.
     */
    val followTrackClickFlow : Flow<TrackInfo?> = _followTrackClickFlow.asSharedFlow().throttleFirst()

    /** 评测按钮点击事件 */
    internal val _scoreTrackClickFlow = MutableSharedFlow<TrackInfo?>()
    val scoreTrackClickFlow : Flow<TrackInfo?> = _scoreTrackClickFlow.asSharedFlow().throttleFirst()

    /** 跟读评测结束通知 */
    internal val _updateEvaluationTrackFlow = MutableSharedFlow<TrackInfo?>()
    /**
     * showScoreTagFlow exposes this same stream under another name.
     */
    val updateEvaluationTrackFlow : SharedFlow<TrackInfo?> = _updateEvaluationTrackFlow.asSharedFlow()

    /** 跟读空白位置点击事件 */
    internal val _trackContainerEmptyClickFlow = MutableSharedFlow<Boolean?>()
    val trackContainerEmptyClickFlow : SharedFlow<Boolean?> = _trackContainerEmptyClickFlow.asSharedFlow()

    /** 跟读评测播放状态 */
    internal val _trackPlayStateFlow = MutableSharedFlow<Pair<Int?, TrackInfo>>()
    val trackPlayStateFlow : SharedFlow<Pair<Int?, TrackInfo>> = _trackPlayStateFlow.asSharedFlow()

    /** 跟读录音识别开关 */
    internal val _followReciteEnableFlow = MutableSharedFlow<Boolean>(replay = 1)
    /**
     * Replay of one lets a component that subscribes late learn whether follow recite is currently
     * on.
     */
    val followReciteEnableFlow : SharedFlow<Boolean> = _followReciteEnableFlow.asSharedFlow()

    /** 当前轨道模式 */
    internal val _currentTrackModeFlow = MutableStateFlow(TrackMode.NORMAL)
    /**
     * As a StateFlow it notifies nobody when set to the mode it already holds; in this class it is
     * written through setCurrentTrackMode, which first records the old value in lastTrackMode.
     */
    val currentTrackModeFlow : StateFlow<TrackMode> = _currentTrackModeFlow.asStateFlow()

    /** 目录Component是否显示 */
    internal val _catalogVisibleFlow = MutableStateFlow(false)
    val catalogVisibleFlow : StateFlow<Boolean> = _catalogVisibleFlow.asStateFlow()

    /** (重复读)书籍中的开始与结束音轨 */
    internal val _repeatReadScopeTrackFlow = MutableStateFlow<Pair<TrackInfo, TrackInfo>?>(null)
    /**
     * Non-null only while both ends of a repeat range are chosen; setRepeatStartOrEndTrack derives
     * it from _trackFlagFlow, and entering or leaving repeat mode resets it to null.
     */
    val repeatReadScopeTrackFlow : StateFlow<Pair<TrackInfo, TrackInfo>?> = _repeatReadScopeTrackFlow.asStateFlow()

    /** 翻页请求 */
    internal val _requirePageTurningFlow : MutableSharedFlow<Pair<Int, Boolean>> = MutableSharedFlow()
    /**
     * Pair of target page index and whether to animate; jumpSpecificPageIndex fills the flag from
     * the provider when the caller passes null.
     */
    val requirePageTurningFlow : SharedFlow<Pair<Int, Boolean>> = _requirePageTurningFlow.asSharedFlow()

    /** Component生命周期 */
    internal val _componentLifecycleFlow = MutableSharedFlow<Pair<IComponent, Boolean>>()
    /**
     * true when a component is added and false when removed; evaluatingStateFlow exposes the same
     * stream.
     */
    val componentLifecycleFlow : SharedFlow<Pair<IComponent, Boolean>> = _componentLifecycleFlow.asSharedFlow()

    /** 是否允许翻页 */
    internal val _allowPageTurningFlow = MutableSharedFlow<Boolean>()
    val allowPageTurningFlow : SharedFlow<Boolean> = _allowPageTurningFlow.asSharedFlow()

    /** 背书选中的结果 */
    internal val _reciteCheckedTrackInfoFlow = MutableSharedFlow<Pair<Boolean?, TrackInfo>>()
    /**
     * Carries the checked state and track after reciteSelectedTrackInfo has already updated the
     * provider's selection list.
     */
    val reciteCheckedTrackInfoFlow : SharedFlow<Pair<Boolean?, TrackInfo>> = _reciteCheckedTrackInfoFlow.asSharedFlow()

    /** 背书状态 */
    internal val _reciteStateFlow = MutableSharedFlow<ReciteState>()
    val reciteStateFlow : SharedFlow<ReciteState> = _reciteStateFlow.asSharedFlow()

    /** 重新开始朗读评测 */
    internal val _restartEvaluationFlow = MutableSharedFlow<Boolean>()
    val restartEvaluationFlow : SharedFlow<Boolean> = _restartEvaluationFlow.asSharedFlow()

    /** 触屏事件 */
    internal val _bookTouchEventFlow = MutableSharedFlow<Int>()
    val bookTouchEventFlow : SharedFlow<Int> = _bookTouchEventFlow.asSharedFlow()

    /** 视频播放状态 */
    internal val _videoElementViewStateFlow = MutableSharedFlow<Int>()
    val videoElementViewStateFlow : SharedFlow<Int> = _videoElementViewStateFlow.asSharedFlow()

    val trackType = "track"


    val videoType = "video"

    /** 音视频播放的进度 */
    internal val _elementViewProgressFlow = MutableSharedFlow<Pair<String?, Long?>>()
    val elementViewProgressFlow : SharedFlow<Pair<String?, Long?>> = _elementViewProgressFlow.asSharedFlow()

    /** 评测开始时间 */
    var beginEvaluateTime = 0L

    /** 倒计时Job */
    private var countdownJob : Job? = null

    /**
     * Timed-pause length in minutes taken from the last schedule setting event; 0 means off, and
     * the countdown resets it to 0 when it fires.
     */
    var scheduleTime : Int = 0

    /**
     * Mode held before the latest setCurrentTrackMode call; null until the first switch, and equal
     * to the current mode if the same mode was set twice.
     */
    var lastTrackMode : TrackMode? = null

    /** 重复读：正在选择的开始与结束音轨（标记） */
    internal val _trackFlagFlow = MutableStateFlow<Pair<TrackInfo?, TrackInfo?>>(null to null)
    /**
     * first is the start track and second the end; (null, null) means nothing chosen yet.
     */
    val trackFlagFlow : StateFlow<Pair<TrackInfo?, TrackInfo?>> = _trackFlagFlow.asStateFlow()

    /** 图片是否可缩放 */
    internal val _imageZoomStateFlow = MutableStateFlow(true)
    val imageZoomStateFlow : StateFlow<Boolean> = _imageZoomStateFlow.asStateFlow()

    /** 当前显示的页面索引 */
    internal val _activePage = MutableStateFlow(0)
    /**
     * Mirrors BookDataProvider.currentPageIndex; both are updated together in onBookPageChange.
     */
    val activePage : StateFlow<Int> = _activePage.asStateFlow()

    // 以下为调用方使用的另一种名称或写法
    val trackModeStateFlow : StateFlow<TrackMode> get() = currentTrackModeFlow
    val trackModeFlow : StateFlow<TrackMode> get() = currentTrackModeFlow
    val evaluatingStateFlow : SharedFlow<Pair<IComponent, Boolean>> get() = componentLifecycleFlow
    val showScoreTagFlow : SharedFlow<TrackInfo?> get() = updateEvaluationTrackFlow
    /**
     * Converted once on first access; asLiveData collects bookFlow only while the LiveData has
     * active observers, and the replayed result reaches each new observer.
     */
    val requestMagicBookResultLiveData : LiveData<RequestMagicBookResult> by lazy { bookFlow.asLiveData() }

    val initRepo : BookInitRepository
        /**
         * The default JVM getter name would duplicate the signature of the getInitRepo() function,
         * so it is renamed; the JvmName accessors below avoid the same clashes with their get/set
         * functions.
         */
        @JvmName("initRepo") get() = getInitRepo()
    val bookDataProvider : BookDataProvider
        @JvmName("bookDataProvider") get() = getBookDataProvider()
    val currentTrackMode : TrackMode
        @JvmName("currentTrackMode") get() = getCurrentTrackMode()
    var currentPlayTrack : TrackInfo?
        @JvmName("currentPlayTrack") get() = getCurrentPlayTrack()
        @JvmName("currentPlayTrack") set(value) = setCurrentPlayTrack(value)
    var currentPlayVideo : VideoInfo?
        @JvmName("currentPlayVideo") get() = getCurrentPlayVideo()
        @JvmName("currentPlayVideo") set(value) = setCurrentPlayVideo(value)
    /**
     * Alias of isHideTrack; its default JVM setter name would collide with the
     * setHideTrack(boolean) setter that isHideTrack already generates.
     */
    var hideTrack : Boolean
        @JvmName("hideTrack") get() = isHideTrack
        @JvmName("hideTrack") set(value) { isHideTrack = value }

    /**
     * Renamed on the JVM because the isHideTrack property already owns setHideTrack(boolean).
     */
    @JvmName("setHideTrackFlag")
    fun setHideTrack(hide: Boolean) {
        isHideTrack = hide
    }

    /**
     * Assigns the shared init repository on every call before returning the lazily created
     * repository.
     */
    internal fun getBookRepo() : BookDataRepository {
        return bookRepoDelegate.value.also { it.bookInitRepo = getInitRepo() }
    }

    private fun getPepBigDataService() : IPepBigDataService? {
        return pepBigDataServiceDelegate.value
    }

    /** 获取开始与结束之间的page的index */
    internal suspend fun getBookmarkIndex(lastPage : BookPage? , showList : List<BookPage>) : Int {
        // A non-null lastPage skips every lookup below and is used as the resolved page.
        var bookmarkPage : BookPage? = lastPage
        // The index is read from the resolved page at the end.
        val resolvedPage  = if (bookmarkPage == null){
            // Stored bookmark for this book from the local database; null when the DAO returns no
            // book info.
            val bookMarkPageId = NBMagicBookDB.getBookInfoDao(PdpSDKManager.application).getBookInfo(getInitRepo().bookId ?: "")?.bookmarkPageId

            // Matches either the page itself or its right-hand partner page, so a bookmark on the
            // second page of a combined entry still finds that entry.
            val bookmarkFoundPage = showList.find {
                (bookMarkPageId != null && it.page_id == bookMarkPageId) || it.rightBookPage?.page_id == bookMarkPageId
            }

            val defaultPageId = getBookDataProvider().bookInfo?.default?.default_page_id?.toLong()

            NBLog.d(TAG,"getBookmarkIndex：bookMarkPageId:$bookMarkPageId;startPageId:${getInitRepo().startPageId};endPageId:${getInitRepo().endPageId};openPageNo:${getInitRepo().page_no};openPageId:${getInitRepo().page_id}")
            // -1 when the default page is not in showList; the range step below then skips the
            // default and takes the first page.
            val defaultIndex = showList.indexOfFirst { bookPage ->
                (defaultPageId!=null && bookPage.page_id == defaultPageId) || bookPage.rightBookPage?.page_id == defaultPageId
            }
            var showList_startPage = getInitRepo().startPageId
            var showList_endPage = getInitRepo().endPageId
            
            // 处理开始/结束范围逻辑: 没有起始页时, 依次使用书签页、默认页、首页
            if (showList_startPage <= 0 && showList_endPage > 0){
                showList_startPage = if (bookMarkPageId != null && bookMarkPageId != 0L) {
                    bookMarkPageId
                } else if (defaultIndex >= 0 && defaultIndex < showList.size) {
                    showList[defaultIndex].page_id
                } else {
                    showList[0].page_id
                }
            }
            // An open-ended range runs to the last page in the list.
            if (showList_endPage <= 0){
                showList_endPage = showList[showList.size - 1].page_id
            }
            if (showList_startPage > 0){
                bookmarkPage = showList.find { bookPage -> bookPage.page_id == showList_startPage ||  bookPage.rightBookPage?.page_id == showList_startPage }
                val bookPage_end = showList.find { bookPage -> bookPage.page_id == showList_endPage ||  bookPage.rightBookPage?.page_id == showList_endPage }
                // Example: a start at vertical index 2 and an end at 10 give startPageNum 3 and
                // end 10. A bookmark at index 5 replaces the start page, but one at 2 or 10 does
                // not. A missing bookmark maps to -1 and never qualifies.
                val startPageNum = (bookmarkPage?.verticalPageIndex ?: -1) + 1
                val bookPage_endNum = bookPage_end?.verticalPageIndex ?: -1
                val bookmarkPageNum = bookmarkFoundPage?.verticalPageIndex ?: -1
                // 书签页在开始与结束范围内时优先使用书签页
                if (startPageNum <= bookmarkPageNum && bookmarkPageNum < bookPage_endNum) {
                    bookmarkPage = bookmarkFoundPage
                }
            } else if (getInitRepo().page_no != null && getInitRepo().page_no!!.isNotEmpty()) {
                if (getInitRepo().page_no != "0") {
                    bookmarkPage = showList.find { bookPage -> bookPage.pageNo == getInitRepo().page_no || bookPage.rightBookPage?.pageNo == getInitRepo().page_no }
                }else{
                    bookmarkPage = showList.firstOrNull()
                }
            } else if (getInitRepo().page_id != null && getInitRepo().page_id!!.isNotEmpty()) {
                // The page id from the open parameters is compared as text against both the page
                // and its right-hand partner.
                bookmarkPage = showList.find { bookPage -> bookPage.page_id.toString() == getInitRepo().page_id || bookPage.rightBookPage?.page_id?.toString() == getInitRepo().page_id }
            }
            // When the chosen branch leaves bookmarkPage null, the lookup falls back to the stored
            // bookmark and then the default page; the result may still be null.
            bookmarkPage ?: showList.find { bookPage -> (bookMarkPageId!=null && bookPage.page_id == bookMarkPageId) || bookPage.rightBookPage?.page_id == bookMarkPageId } ?: showList.find { bookPage -> (defaultPageId!=null && bookPage.page_id == defaultPageId) || bookPage.rightBookPage?.page_id == defaultPageId }
        }else{
            bookmarkPage
        }

        if (isLandscape()){
            // Landscape uses the horizontal index; an unresolved page yields 0.
            return resolvedPage?.horizontalPageIndex?:0
        }else{
            val currentPlayTrack = getCurrentPlayTrack()
            // The index comes from the playing track's own bookPage rather than from resolvedPage;
            // a null bookPage returns 0 instead of falling through.
            if (currentPlayTrack!=null){
                val elementList = resolvedPage?.allTrackInfoList?: arrayListOf()
                val currentPlayIndex = elementList.indexOf(currentPlayTrack)
                if (currentPlayIndex != -1) {
                    return elementList[currentPlayIndex].bookPage?.verticalPageIndex ?: 0
                }
            }
            val currentPlayVideo = getCurrentPlayVideo()
            // Only reached when no playing track matched; the playing video is resolved by the
            // same rule.
            if (currentPlayVideo!=null){
                val elementList = resolvedPage?.allVideoInfoList?: arrayListOf()
                val currentPlayIndex = elementList.indexOf(currentPlayVideo)
                if (currentPlayIndex != -1) {
                    return elementList[currentPlayIndex].bookPage?.verticalPageIndex ?: 0
                }
            }
        }
        return resolvedPage?.verticalPageIndex?:0
    }

    /** 设置当前播放音频 */
    internal suspend fun innerSetCurrentPlayTrack(trackInfo: TrackInfo?) {
        // A sentence set to play shows its track view again.
        if (trackInfo != null) isHideTrack = false
        // A null is emitted too, which clears getCurrentPlayTrack; only non-null tracks are
        // reported below.
        _currentPlayTrackFlow.emit(trackInfo)
        if (trackInfo!=null){
            // Builds a usage event holding the track's name, duration and text, and passes it with
            // the current book info to the big data service.
            val trackParamData = JSONObject()
            trackParamData.put("action_type", "dd_digitalTextbooks_functionUsage")
            trackParamData.put("group_type", "人教点读_数字教材_功能使用")
            val passiveType = JSONObject().put("function", "播放")
            passiveType.put("track_name", trackInfo.track_name)
            passiveType.put("track_duration", trackInfo.track_duration)
            passiveType.put("track_evaluation", trackInfo.track_text)
            trackParamData.put("passive_type", passiveType)
            getPepBigDataService()?.onUmsAgentParamEventSyn(trackParamData,getPDPSDKBookInfo())
        }
    }

    /** 设置当前播放视频 */
    internal suspend fun innerSetCurrentPlayVideo(videoInfo: VideoInfo?) {
        // A null is not emitted again when nothing is playing, so repeated stops send at most one
        // null and none before the first video.
        if (videoInfo == null && getCurrentPlayVideo() == null){
            return
        }
        _currentPlayVideoFlow.emit(videoInfo)
    }

    /** 书籍翻页完成 */
    fun onBookPageChange(index: Int) {
        // The index is stored first so that getCurrentBookPage, the log line and getPDPSDKBookInfo
        // below all describe the new page.
        getBookDataProvider().currentPageIndex = index
        _activePage.value = index
        // A page change caused by rotation keeps the playing track; any other change clears it.
        if (!getBookDataProvider().isOrientationChangePageIndex) {
            setCurrentPlayTrack(null)
        }
        val currentBookPage = getCurrentBookPage()
        val type : PrinterType? = getInitRepo().engineType.printerType()
        NBLog.d(type, TAG, "链路节点=翻页完成, pageIndex=$index, leftPageId=${currentBookPage?.page_id}, rightPageId=${currentBookPage?.rightBookPage?.page_id}, leftPageNo=${currentBookPage?.pageNo}, rightPageNo=${currentBookPage?.rightBookPage?.pageNo}, isManualTurningPage=${getBookDataProvider().isManualTurningPage()}, trackMode=${getCurrentTrackMode()}, bookId=${getInitRepo().bookId}")
        // Listeners receive the index and the resolved page, which is null when the index lies
        // outside the current list.
        for (listener in pageChangeListenerList) {
            listener.onBookPageChange(index, currentBookPage)
        }
        getSDKCallback()?.onBookPageChanged(getPDPSDKBookInfo())
        // The rotation flag is cleared 500 ms later, so page changes reported inside that window
        // still keep the track.
        launch {
            delay(500)
            getBookDataProvider().setOrientationChangePageIndex(false)
        }
    }

    /** 在音频列表中倒序查找包含该页的音频 */
    private fun getIdWithBookPage(page: BookPage?, idList: List<BookAudio>): BookAudio? {
        // A null page means the current page. Searching the reversed list returns the last entry,
        // in list order, whose containsPageIds includes that page's id.
        val bookPage = page ?: getCurrentBookPage()
        return idList.reversed().firstOrNull { audio -> audio.containsPageIds?.contains(bookPage?.page_id) == true }
    }

    /** 获取当前页的评测结果列表 */
    suspend fun getPageEvalResultList(evaluationList: List<EvaluationData>? = null): List<SimpleEvaluationResult> {
        // A non-empty evaluationList is used as given; a null or empty one reads the current
        // page's stored results for the current mode, which also writes the scores onto its
        // tracks.
        val trackMode = getCurrentTrackMode()
        val dataList = if (!evaluationList.isNullOrEmpty()) {
            evaluationList
        } else {
            getPageTrackEvaluationFromDB(getCurrentBookPage(), trackMode)
        }
        val resultList = ArrayList<SimpleEvaluationResult>()
        dataList?.forEach { data ->
            val trackInfo = getCurrentBookPage()?.allTrackInfoList?.find { it.track_id == data.trackId }
            val pageInfo = PdpPageInfo(
                trackInfo?.bookPage?.pageNo,
                trackInfo?.bookPage?.page_id,
                getAudioIdWithBookPage(trackInfo?.bookPage),
                getUnitIdWithBookPage(trackInfo?.bookPage),
                getChapterIdWithBookPage(trackInfo?.bookPage)
            )
            // Items without a result, or whose conversion yields null, are left out.
            val evalResult = data.evaluationResult ?: return@forEach
            val result = evalResult.toSimpleEvaluationResult(trackMode, pageInfo, data, null, beginEvaluateTime, data.originalEvalResult) ?: return@forEach
            resultList.add(result)
        }
        return resultList
    }

    /** 设置当前轨道模式 */
    private fun setCurrentTrackMode(trackMode: TrackMode){
        // The previous mode is recorded even when the new mode equals it.
        lastTrackMode = _currentTrackModeFlow.value
        _currentTrackModeFlow.value = trackMode
    }

    /** 开始倒计时 */
    private fun startCountdown(type : String, callback: () -> Unit){
        // Cancels any running countdown first, so this class holds one countdown job at a time.
        stopCountdown()
        NBLog.d(TAG, "定时暂停开始, type=$type, scheduleTime=$scheduleTime")
        // Example: a scheduleTime of 15 gives 15 × 60_000 = 900_000 ms; the callback runs through
        // StartCountdownCallback.
        countdownJob = NBTimer.startTimer(viewModelScope, scheduleTime * 60_000L, 0L, 1000L, 1000L, StartCountdownCallback(callback))
    }

    private fun stopCountdown(){
        countdownJob?.cancel()
        countdownJob = null
    }

    /** 更新翻页状态 */
    internal fun updatePageTurningState(){
        // Each enter and exit mode method calls this after switching, so page turning follows the
        // new mode.
        launch { emitPageTurningAllowed() }
    }

    /** 添加Component */
    fun addComponent(component : IComponent?){
        // Null components are ignored; others are announced as added (true) on the lifecycle flow.
        component ?: return
        launch { _componentLifecycleFlow.emit(component to true) }
    }

    /** 添加书籍翻页监听 */
    fun addPageChangeListener(bookPageChangeListener: BookPageChangeListener?){
        // Null is ignored, and a listener already registered is not added twice.
        if (bookPageChangeListener != null) pageChangeListenerList.addIfAbsent(bookPageChangeListener)
    }

    /** 书页点击事件 */
    fun bookTouchEvent(touchEvent : Int) {
        launch { _bookTouchEventFlow.emit(touchEvent) }
    }

    /** 禁用follow  */
    fun disableFollowReciteTrack() {
        launch { _followReciteEnableFlow.emit(false) }
    }

    /** 音视频播放进度 */
    fun elementPlayProgress(type: String , position : Long){
        launch { _elementViewProgressFlow.emit(type to position) }
    }

    /** 启用follow  */
    fun enableFollowReciteTrack() {
        launch { _followReciteEnableFlow.emit(true) }
    }

    /** 进入连续(全文)播放模式 */
    fun enterContinueReadingMode() {
        // Each enter method first stops point-read audio and video, then switches mode, then
        // refreshes page turning.
        stopPageClickFlow()
        setCurrentTrackMode(TrackMode.CONTINUE_READING)
        updatePageTurningState()
    }

    /** 进入跟读评测模式 */
    fun enterFollowEvaluation(trackInfo: TrackInfo, isRetry : Boolean = false) {
        // The start time is stamped before the emits, and getPageEvalResultList uses it for
        // results built afterwards; a retry first announces a restart.
        beginEvaluateTime = System.currentTimeMillis()
        launch {
            if (isRetry) _restartEvaluationFlow.emit(true)
            _followTrackClickFlow.emit(trackInfo)
        }
    }

    /** 进入跟读播放模式 */
    fun enterFollowReadingMode() {
        stopPageClickFlow()
        setCurrentTrackMode(TrackMode.FOLLOW_READING)
        updatePageTurningState()
    }

    /** 进入背书模式 */
    fun enterReciteMode() {
        stopPageClickFlow()
        // A new recite session starts with no selected tracks.
        getBookDataProvider().reciteSelectedTrackList = listOf()
        setCurrentTrackMode(TrackMode.RECITE)
        updatePageTurningState()
    }

    /** 进入重复读模式 */
    fun enterRepeatReadingMode() {
        stopPageClickFlow()
        // Both repeat range flows are reset, so a new range must be chosen.
        _trackFlagFlow.value = null to null
        _repeatReadScopeTrackFlow.value = null
        setCurrentTrackMode(TrackMode.REPEAT_READING)
        updatePageTurningState()
    }

    /** 退出连续(全文)播放模式 */
    fun exitContinueReadingMode() {
        // Returns without effect unless this mode is active, so the countdown callback can call it
        // in any mode; the other exit methods guard the same way.
        if (getCurrentTrackMode() != TrackMode.CONTINUE_READING) return
        setCurrentTrackMode(TrackMode.NORMAL)
        stopPageClickFlow()
        updatePageTurningState()
    }

    /** 退出跟读模式 */
    fun exitFollowReadingMode() {
        if (getCurrentTrackMode() != TrackMode.FOLLOW_READING) return
        setCurrentTrackMode(TrackMode.NORMAL)
        stopPageClickFlow()
        updatePageTurningState()
    }

    /** 退出背书模式 */
    fun exitReciteMode() {
        if (getCurrentTrackMode() != TrackMode.RECITE) return
        // The recite selection is cleared before the mode returns to normal.
        getBookDataProvider().reciteSelectedTrackList = listOf()
        setCurrentTrackMode(TrackMode.NORMAL)
        stopPageClickFlow()
        updatePageTurningState()
    }

    /** 退出重复读模式 */
    fun exitRepeatReadingMode(isProcessing : Boolean) {
        if (getCurrentTrackMode() != TrackMode.REPEAT_READING) return
        // 复读进行中时只结束本次复读，仍留在复读模式中重新选择
        _trackFlagFlow.value = null to null
        _repeatReadScopeTrackFlow.value = null
        // Only a finished session returns to normal mode and stops playback; the range is cleared
        // either way.
        if (!isProcessing) {
            setCurrentTrackMode(TrackMode.NORMAL)
            stopPageClickFlow()
        }
        updatePageTurningState()
    }

    /** 音频ID */
    fun getAudioIdWithBookPage(bookPage : BookPage? = null) : String?{
        // Audio id taken from the v2 flat audio list for the given page, or for the current page
        // when null.
        return getIdWithBookPage(bookPage, getBookDataProvider().magicBook?.bookaudio_v2_flat.orEmpty())?.audio_id?.toString()
    }

    /** 获取书籍数据 */
    fun getBookData() {
        launch {
            // Each result that carries a book is stored in the provider before it is re-emitted,
            // so bookFlow collectors can already read it from there.
            getBookRepo().getBookData(getInitRepo()).collect { result ->
                result.magicBook?.let { getBookDataProvider().magicBook = it }
                _bookFlow.emit(result)
            }
        }
    }

    /** BookDataProvider */
    fun getBookDataProvider() : BookDataProvider{
        // Rebinds the init repository on every access, as getBookRepo does.
        return bookDataProviderDelegate.value.also { it.initRepo = getInitRepo() }
    }

    /** bookItem View的paddingBottom */
    val bookItemPaddingBottomValue: Int get() {
        return _bookItemPaddingBottom.replayCache.lastOrNull() ?: 0
    }

    /** bookItem View的paddingLeft */
    val bookItemPaddingLeftValue: Int get() {
        return _bookItemPaddingLeft.replayCache.lastOrNull() ?: 0
    }

    /** bookItem View的paddingTop */
    val bookItemPaddingTopValue: Int get() {
        return _bookItemPaddingTop.replayCache.lastOrNull() ?: 0
    }

    /** 书籍页面列表 */
    @Suppress("UNCHECKED_CAST")
    fun getBookPageList(): List<BookPage>{
        // The list variant follows the current orientation; the list is empty while no book is
        // held.
        return getBookDataProvider().magicBook?.getBookPageList(isLandscape()) ?: emptyList()
    }

    /** 章节ID */
    fun getChapterIdWithBookPage(bookPage: BookPage? = null) : String?{
        // The chapter id comes from the v3 flat audio list, read from chapter_id_3rd.
        return getIdWithBookPage(bookPage, getBookDataProvider().magicBook?.bookaudio_v3_flat.orEmpty())?.chapter_id_3rd
    }

    /** 当前BookPage */
    fun getCurrentBookPage() : BookPage?{
        // Null when currentPageIndex lies outside the list for the current orientation.
        return getBookPageList().getOrNull(getBookDataProvider().currentPageIndex)
    }

    /** 当前播放音频 */
    fun getCurrentPlayTrack(): TrackInfo?{
        // Last replayed value; null both before any track was set and after one was cleared.
        return _currentPlayTrackFlow.replayCache.lastOrNull()
    }

    /** 当前播放视频 */
    fun getCurrentPlayVideo(): VideoInfo?{
        return _currentPlayVideoFlow.replayCache.lastOrNull()
    }

    /** 当前轨道模式 */
    fun getCurrentTrackMode(): TrackMode{
        return _currentTrackModeFlow.value
    }

    /** 启动传入的初始化数据 */
    fun getInitRepo() : BookInitRepository{
        return initRepoDelegate.value
    }

    /** 获取当前的PDPSDKBookInfo */
    fun getPDPSDKBookInfo() : PdpSDKBookInfo{
        val page = getCurrentBookPage()
        // A right page is reported only in landscape, and a page_id of 0 counts as no right page.
        val rightPage = if (isLandscape()) page?.rightBookPage?.takeIf { it.page_id != 0L } else null
        return PdpSDKBookInfo(
            bookId = getInitRepo().bookId,
            bookName = getBookDataProvider().bookInfo?.bookName,
            categoryLesson = getInitRepo().category,
            isBuy = isBuy(),
            leftPage = page?.let { getPdpPageInfo(it) },
            rightPage = rightPage?.let { getPdpPageInfo(it) },
        )
    }

    /** 获取单个页面的评测结果 */
    suspend fun getPageTrackEvaluationFromDB(bookPage: BookPage?, trackMode: TrackMode): List<EvaluationData>? {
        // Recite mode reads recite results; every other mode reads follow results.
        return if (trackMode == TrackMode.RECITE) {
            getPageTrackReciteEvaluationFromDB(bookPage)
        } else {
            getPageTrackFollowEvaluationFromDB(bookPage)
        }
    }

    /** 获取bookPage页内所有的TrackFollowEval */
    suspend fun getPageTrackFollowEvaluationFromDB(bookPage: BookPage?): List<EvaluationData>? {
        // A null page gives an empty track list to look up.
        return getTrackFollowEvaluationFromDB(bookPage?.allTrackInfoList.orEmpty())
    }

    /** 获取bookPage页内所有的TrackReciteEval */
    suspend fun getPageTrackReciteEvaluationFromDB(bookPage: BookPage?): List<EvaluationData>? {
        return getTrackReciteEvaluationFromDB(bookPage?.allTrackInfoList.orEmpty())
    }

    /** 获取当前重复读的结束音轨 */
    fun getRepeatEndTrack(): TrackInfo? {
        return _trackFlagFlow.value.second
    }

    /** 获取当前重复读的开始音轨 */
    fun getRepeatStartTrack(): TrackInfo? {
        return _trackFlagFlow.value.first
    }

    /** 获取SDK回调 */
    fun getSDKCallback() : PdpSDKCallback?{
        return PdpSDKManager.config.sdkCallback
    }

    /** 获取指定的TrackInfo跟读评测结果 */
    suspend fun getTrackFollowEvaluationFromDB(trackInfoList: List<TrackInfo>): List<EvaluationData>? {
        // 读出的结果同时记到音轨上
        return getBookRepo().getEvaluations(TYPE_FOLLOW, trackInfoList.map { it.track_id }).onEach { data ->
            trackInfoList.find { it.track_id == data.trackId }?.apply {
                // The result and score are copied onto the matching track; tracks without a stored
                // result keep their current values.
                followEvaluation = data.evaluationResult
                followScore = data.evaluationResult?.score
            }
        }
    }

    /** 获取指定的TrackInfo背书评测结果 */
    suspend fun getTrackReciteEvaluationFromDB(trackInfoList: List<TrackInfo>): List<EvaluationData>? {
        // Works like the follow variant, but reads the recite type and writes the recite fields.
        return getBookRepo().getEvaluations(TYPE_RECITE, trackInfoList.map { it.track_id }).onEach { data ->
            trackInfoList.find { it.track_id == data.trackId }?.apply {
                reciteEvaluation = data.evaluationResult
                reciteScore = data.evaluationResult?.score
            }
        }
    }

    /** 单元ID */
    fun getUnitIdWithBookPage(bookPage : BookPage? = null)  : String?{
        // The unit id uses only entries whose level is 1.
        return getIdWithBookPage(bookPage, getBookDataProvider().magicBook?.bookaudio_v2_flat.orEmpty().filter { it.level == 1 })?.audio_id?.toString()
    }

    /** 初始化数据 */
    fun initBookData(intent: Intent) {
        // Example: extras holding only KEY_BOOK_INITIALIZE with open_page_id 0 leave page_id null,
        // because ids of 0 or less are dropped, while open_page_no still fills page_no.
        val repo = getInitRepo()
        // When the extra is missing the bean is null, and every engine-derived field below falls
        // back to its default.
        repo.bookInitializeBean = intent.getStringExtra(BookInitRepository.KEY_BOOK_INITIALIZE)?.let {
            NBMoshi.moshi.adapter(BookInitialize::class.java).fromJson(it)
        }
        // 书本地址、引擎类型、开始/结束范围与学科取自鉴权结果，页码参数以打开参数为先
        val engineInfo = repo.bookInitializeBean?.engine_info
        repo.bookId = intent.getStringExtra(BookInitRepository.KEY_BOOK_ID) ?: engineInfo?.bookId
        repo.jsonUrl = engineInfo?.jsonurl
        repo.engineType = engineInfo?.engineType ?: ""
        repo.page_id = intent.getStringExtra(BookInitRepository.KEY_PAGE_ID) ?: engineInfo?.open_page_id?.takeIf { it > 0 }?.toString()
        repo.page_no = intent.getStringExtra(BookInitRepository.KEY_PAGE_NO) ?: engineInfo?.open_page_no?.toString()
        // -1 marks an absent range bound; getBookmarkIndex treats any value of 0 or less as unset.
        repo.startPageId = engineInfo?.start_page_id?.toLong() ?: -1
        repo.endPageId = engineInfo?.end_page_id?.toLong() ?: -1
        repo.category = engineInfo?.category_lesson
        // The provider points at the same repository before analytics receive the engine type and
        // the user id.
        getBookDataProvider().initRepo = repo
        getPepBigDataService()?.updateEngineType(repo.engineType)
        // A user id is pushed only when the config returns one for this book.
        PdpSDKManager.config.getUserId(repo.bookId)?.let { getPepBigDataService()?.updateUserId(it) }
    }

    /** 是否已购 */
    fun isBuy() : Boolean{
        // A missing bean or flag counts as not bought.
        return getInitRepo().bookInitializeBean?.engine_info?.isBuy == true
    }

    /** 是否横板 */
    fun isLandscape() : Boolean {
        return _isLandscapeFlow.value
    }

    /** 评测版本是否不是V3或V4 */
    fun isNotV3orV4() : Boolean =
        getInitRepo().engineType != ENGINE_V3 && !EngineType.isV4(getInitRepo().engineType)

    /** 跳转位置 */
    fun jumpSpecificPageIndex(index: Int, smoothScroll : Boolean? = null) {
        // A null smoothScroll defers to the provider's animation setting.
        launch { _requirePageTurningFlow.emit(index to (smoothScroll ?: getBookDataProvider().isEnableAnimation)) }
    }

    /** 书籍退出 */
    fun onBookClosed() {
        // Stops the timed pause, then reports the close with the current page to the SDK callback
        // and the big data service, then drops all page listeners.
        stopCountdown()
        val info = getPDPSDKBookInfo()
        getSDKCallback()?.bookClosed(info)
        getPepBigDataService()?.onBookClosed(info)
        pageChangeListenerList.clear()
    }

    /** 书籍加载完成 */
    fun onBookLoadFinish() {
        // Logs the page count for the current orientation, then republishes the page list.
        NBLog.d(getInitRepo().engineType.printerType(), TAG, "链路节点=书本加载完成, bookId=${getInitRepo().bookId}, pageCount=${getBookPageList().size}")
        updateBookPageList()
    }

    /** 书籍打开 */
    fun onBookOpened() {
        val info = getPDPSDKBookInfo()
        // The same book info goes to the SDK callback and to the big data service.
        getSDKCallback()?.bookOpened(info)
        getPepBigDataService()?.onBookOpened(info)
    }

    /** 电子教材内按钮点击事件 */
    fun onButtonPress(button: PdpSDKButton, data : PdpSDKBookInfo = getPDPSDKBookInfo()) {
        // The default data is built at call time, so it describes the page shown when the button
        // was pressed.
        getSDKCallback()?.onButtonPress(button, data)
    }

    /** 事件监听 */
    fun onEvent(event: PDPSDKEvent, data : PdpSDKBookInfo = getPDPSDKBookInfo()) {
        getSDKCallback()?.onEvent(event, data)
    }

    /** 背书选中音轨 */
    fun reciteSelectedTrackInfo(isChecked: Boolean, trackInfo: TrackInfo) {
        val provider = getBookDataProvider()
        // A new list is assigned each time; checking appends the track even if it is already
        // present, and unchecking removes one occurrence.
        provider.reciteSelectedTrackList = if (isChecked) {
            provider.reciteSelectedTrackList + trackInfo
        } else {
            provider.reciteSelectedTrackList - trackInfo
        }
        launch { _reciteCheckedTrackInfoFlow.emit(isChecked to trackInfo) }
    }

    /** 背书状态 */
    fun reciteState(reciteState: ReciteState) {
        launch { _reciteStateFlow.emit(reciteState) }
    }

    /** 移除Component */
    fun removeComponent(component : IComponent?){
        component ?: return
        launch { _componentLifecycleFlow.emit(component to false) }
    }

    /** 移除书籍翻页监听 */
    fun removePageChangeListener(bookPageChangeListener: BookPageChangeListener?){
        // Removing a null or unregistered listener changes nothing.
        pageChangeListenerList.remove(bookPageChangeListener)
    }

    /** 重新开始朗读评测 */
    fun restartEvaluation(isRestart: Boolean) {
        launch { _restartEvaluationFlow.emit(isRestart) }
    }

    /** 保存书签 */
    fun saveBookmark() {
        // 在 onStop 中调用，直接写入，不依赖随后可能被取消的协程
        val bookId = getInitRepo().bookId ?: return
        // Nothing is written when the book id or the current page is unknown.
        val pageId = getCurrentBookPage()?.page_id ?: return
        NBMagicBookDB.getBookInfoDao(PdpSDKManager.application).updateBookmark(bookId, pageId)
    }

    /** 跟读评测结果保存至数据库 */
    fun saveTrackFollowEvaluationToDB(bookPage: BookPage?, trackInfo: TrackInfo, evaluationData: EvaluationData) {
        // The track fields are updated at once, before the database write; the change notice is
        // sent only after saving.
        trackInfo.followEvaluation = evaluationData.evaluationResult
        trackInfo.followScore = evaluationData.evaluationResult?.score
        launch {
            getBookRepo().saveEvaluation(TYPE_FOLLOW, trackInfo.track_id, evaluationData)
            updateEvaluationTrack(trackInfo)
        }
    }

    /** 背书评测结果保存至数据库 */
    fun saveTrackReciteEvaluationToDB(bookPage: BookPage?, trackInfo: TrackInfo, evaluationData: EvaluationData) {
        // Same order as the follow variant: recite fields first, then the save, then the notice.
        trackInfo.reciteEvaluation = evaluationData.evaluationResult
        trackInfo.reciteScore = evaluationData.evaluationResult?.score
        launch {
            getBookRepo().saveEvaluation(TYPE_RECITE, trackInfo.track_id, evaluationData)
            updateEvaluationTrack(trackInfo)
        }
    }

    /** 阅读设置事件 */
    fun sendReaderSettingEvent(readerSettingEvent: ReaderSettingEvent) {
        if (readerSettingEvent.isScheduleType()) {
            // 定时暂停：defaultValue 为分钟数，0 为关闭
            scheduleTime = (readerSettingEvent.defaultValue as? Number)?.toInt() ?: 0
            // Example: a defaultValue of 30 sets scheduleTime to 30 and starts a 30-minute
            // countdown. When it fires, continuous and repeat reading end if active, and playback
            // stops.
            if (scheduleTime > 0) {
                startCountdown(readerSettingEvent.type) {
                    scheduleTime = 0
                    exitContinueReadingMode()
                    exitRepeatReadingMode(false)
                    stopPageClickFlow()
                }
            } else {
                // A value of 0, a non-number or a missing value cancels any running countdown.
                stopCountdown()
            }
        }
        // Every setting event, schedule or not, is forwarded to collectors.
        launch { _readerSettingEventFlow.emit(readerSettingEvent) }
    }

    /** 设置bookItem View的paddingBottom */
    fun setBookItemPaddingBottom(bottom : Int){
        launch { _bookItemPaddingBottom.emit(bottom) }
    }

    /** 设置bookItem View的paddingLeft */
    fun setBookItemPaddingLeft(left : Int){
        launch { _bookItemPaddingLeft.emit(left) }
    }


    /** 设置bookItem View的paddingTop */
    fun setBookItemPaddingTop(top : Int){
        launch { _bookItemPaddingTop.emit(top) }
    }

    /** 设置当前播放音频 */
    fun setCurrentPlayTrack(trackInfo: TrackInfo?) {
        // innerSetCurrentPlayTrack does the emit and the analytics report inside launch; passing
        // null clears the track.
        launch { innerSetCurrentPlayTrack(trackInfo) }
    }

    /** 设置当前播放视频 */
    fun setCurrentPlayVideo(videoInfo: VideoInfo?) {
        launch { innerSetCurrentPlayVideo(videoInfo) }
    }

    /** 设置起始或结束音轨 */
    fun setRepeatStartOrEndTrack(trackInfo: TrackInfo?) {
        // 第一次点击为开始音轨，第二次为结束音轨（按书中顺序排列），再次点击重新选择
        val (start, end) = _trackFlagFlow.value
        // Example: with nothing chosen, tapping A gives (A, null). Tapping B, which comes before A
        // in allTrackList, gives (B, A). A third tap on C starts over with (C, null). A null
        // argument clears both.
        val flags = when {
            trackInfo == null -> null to null
            start == null || end != null -> trackInfo to null
            else -> {
                val allTrackList = getBookDataProvider().allTrackList.orEmpty()
                // indexOf yields -1 for a track missing from the list, which places it before the
                // start.
                if (allTrackList.indexOf(trackInfo) < allTrackList.indexOf(start)) trackInfo to start else start to trackInfo
            }
        }
        _trackFlagFlow.value = flags
        val (first, second) = flags
        // The scope is published only for a complete pair and reset to null otherwise.
        _repeatReadScopeTrackFlow.value = if (first != null && second != null) first to second else null
    }

    /** 设置目录是否显示 */
    fun setShowCatalogComponent(show: Boolean) {
        _catalogVisibleFlow.value = show
    }

    /** 显示或隐藏目录 */
    fun showOrHideCatalogComponent() {
        _catalogVisibleFlow.value = !_catalogVisibleFlow.value
    }

    /** 显示评测结果 */
    fun showTrackEvaluationResult(trackInfo: TrackInfo) {
        launch { emitTrackClick(trackInfo) }
    }

    /** 往下翻一页 */
    fun swiperToNextPage() {
        // The target is the provider's current index plus one, read when the launched block runs.
        launch { emitPageTurn(getBookDataProvider().currentPageIndex + 1) }
    }

    /** 往上翻一页 */
    fun swiperToPreviousPage() {
        launch { emitPreviousPageTurn(getBookDataProvider().currentPageIndex - 1) }
    }

    /** 跟读和识别空白区域事件 */
    fun trackContainerEmptyClick() {
        launch { emitContainerEmptyClick() }
    }

    /** 音频播放状态 */
    fun trackPlayStateChanged(playbackState: Int, elementInfo: TrackInfo?) {
        // Calls without a track are dropped.
        elementInfo ?: return
        launch { emitTrackPlayState(playbackState, elementInfo) }
    }

    /** 更新页面列表 */
    fun updateBookPageList() {
        launch {
            val list = getBookPageList()
            // An empty list, as before a book is loaded, is not published.
            if (list.isEmpty()) return@launch
            // 首次加载时没有当前页，按书签等规则查找；之后（如横竖屏切换）停留在之前列表的当前页
            val currentIndex = getBookDataProvider().currentPageIndex
            val lastPage = _bookPageListFlow.replayCache.lastOrNull()?.getOrNull(currentIndex)
            emitBookPageList(list, lastPage, currentIndex)
        }
    }

    /** 更新跟读模式下的评测结果信息 */
    fun updateEvaluationTrack(trackInfo: TrackInfo?) {
        trackInfo ?: return
        launch { emitEvaluationTrack(trackInfo) }
    }

    /** 横竖版更新 */
    fun updateOrientation(isLandscape: Boolean) {
        launch { emitOrientation(isLandscape) }
    }

    /** 视频播放状态 */
    fun videoElementState(playbackState: Int) {
        // Passes this VM to the file-level helper, which emits into the internal video state flow.
        launch { emitVideoElementState(this@BookVM, playbackState) }
    }

    /** 停止点读的音频与视频 */
    fun stopPageClickFlow() {
        // Called on mode changes and by the countdown, to clear both the playing track and the
        // playing video.
        setCurrentPlayTrack(null)
        setCurrentPlayVideo(null)
    }

    /**
     * Page info for callbacks: number, id, and the audio, unit and chapter ids found for that
     * page.
     */
    private fun getPdpPageInfo(page: BookPage) = PdpPageInfo(
        page.pageNo,
        page.page_id,
        getAudioIdWithBookPage(page),
        getUnitIdWithBookPage(page),
        getChapterIdWithBookPage(page)
    )

    companion object {
        private const val TAG = "BookVM"
        // Type keys under which follow and recite results are saved and read through the
        // repository.
        private const val TYPE_FOLLOW = "follow"
        private const val TYPE_RECITE = "recite"
        /** V3 版书本的引擎类型（EngineType 只有 V4） */
        private const val ENGINE_V3 = "engine_sdk_v3"
    }
}
