package com.renvatec.sdk.bookreader.viewmodel

import android.content.Intent
import com.fort.andJni.JniLib1789960911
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
import com.renvatec.sdk.data.PDPSDKEvent
import com.renvatec.sdk.data.PdpPageInfo
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKButton
import com.renvatec.sdk.data.SimpleEvaluationResult
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.data.toSimpleEvaluationResult
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.init.service.IPepBigDataService
import com.renvatec.sdk.nb_tools.base.BaseVM
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.log.data.PrinterType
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
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Holds reader state as flows. Flows built with a replay of 1 hand the latest value to a late
 * collector. Flows with no replay and no buffer carry one-off events: a value emitted while nobody
 * collects is lost, and emit suspends until current collectors take it.
 */
class BookVM : BaseVM() {

    /**
     * The repository is created on first access, not when the view model is built.
     */
    private val initRepoDelegate = lazy { BookInitRepository() }

    private val bookDataProviderDelegate = lazy { BookDataProvider() }

    private val bookRepoDelegate = lazy { BookDataRepository() }

    /**
     * Copy-on-write so onBookPageChange can iterate while listeners are added or removed.
     */
    private val pageChangeListenerList = CopyOnWriteArrayList<BookPageChangeListener>()

    /**
     * The service is read once, on first access; a later change in PdpSDKManager is not seen.
     */
    private val pepBigDataServiceDelegate = lazy<IPepBigDataService?> { PdpSDKManager.pepBigDataService }

    var isHideTrack : Boolean = false

    /** 书籍信息 */
    internal val _bookFlow : MutableSharedFlow<RequestMagicBookResult> = MutableSharedFlow(1)
    /**
     * Replay 1 lets a collector attached after loading still receive the book result.
     */
    val bookFlow : SharedFlow<RequestMagicBookResult> = _bookFlow.asSharedFlow()

    /** 屏幕是否横屏 */
    internal val _isLandscapeFlow = MutableStateFlow(false)
    val isLandscapeFlow : StateFlow<Boolean> =  _isLandscapeFlow.asStateFlow()

    /** 书籍页面列表 */
    internal val _bookPageListFlow : MutableSharedFlow<List<BookPage>> = MutableSharedFlow(1)
    val bookPageListFlow : SharedFlow<List<BookPage>> = _bookPageListFlow.asSharedFlow()

    /** bookItem View的paddingLeft */
    internal val _bookItemPaddingLeft = MutableSharedFlow<Int>(1)
    val bookItemPaddingLeft : SharedFlow<Int> = _bookItemPaddingLeft.asSharedFlow()

    /** bookItem View的paddingTop */
    internal val _bookItemPaddingTop = MutableSharedFlow<Int>(1)
    val bookItemPaddingTop : SharedFlow<Int> = _bookItemPaddingTop.asSharedFlow()

    /** bookItem View的paddingBottom */
    internal val _bookItemPaddingBottom = MutableSharedFlow<Int>(1)
    val bookItemPaddingBottom : SharedFlow<Int> = _bookItemPaddingBottom.asSharedFlow()

    /** 阅读设置事件 */
    internal val _readerSettingEventFlow = MutableSharedFlow<ReaderSettingEvent>()
    val readerSettingEventFlow : SharedFlow<ReaderSettingEvent> = _readerSettingEventFlow.asSharedFlow()

    /** 当前播放音轨 */
    private val _currentPlayTrackFlow = MutableSharedFlow<TrackInfo?>(1)
    val currentPlayTrackFlow : SharedFlow<TrackInfo?> = _currentPlayTrackFlow.asSharedFlow()

    /** 当前播放视频 */
    private val _currentPlayVideoFlow = MutableSharedFlow<VideoInfo?>(1)
    val currentPlayVideoFlow : SharedFlow<VideoInfo?> = _currentPlayVideoFlow.asSharedFlow()

    /** 跟读按钮点击事件 */
    internal val _followTrackClickFlow = MutableSharedFlow<TrackInfo?>()
    val followTrackClickFlow : Flow<TrackInfo?> = _followTrackClickFlow.asSharedFlow().throttleFirst()

    /** 评测按钮点击事件 */
    internal val _scoreTrackClickFlow = MutableSharedFlow<TrackInfo?>()
    val scoreTrackClickFlow : Flow<TrackInfo?> = _scoreTrackClickFlow.asSharedFlow().throttleFirst()

    /** 跟读评测结束通知 */
    internal val _updateEvaluationTrackFlow = MutableSharedFlow<TrackInfo?>()
    val updateEvaluationTrackFlow : SharedFlow<TrackInfo?> = _updateEvaluationTrackFlow.asSharedFlow()

    /** 跟读空白位置点击事件 */
    internal val _trackContainerEmptyClickFlow = MutableSharedFlow<Boolean?>()
    val trackContainerEmptyClickFlow : SharedFlow<Boolean?> = _trackContainerEmptyClickFlow.asSharedFlow()

    /** 跟读评测播放状态 */
    internal val _trackPlayStateFlow = MutableSharedFlow<Pair<Int?, TrackInfo>>()
    val trackPlayStateFlow : SharedFlow<Pair<Int?, TrackInfo>> = _trackPlayStateFlow.asSharedFlow()

    /** 跟读录音识别开关 */
    internal val _followReciteEnableFlow = MutableSharedFlow<Boolean>(replay = 1)
    val followReciteEnableFlow : SharedFlow<Boolean> = _followReciteEnableFlow.asSharedFlow()

    /** 当前轨道模式 */
    internal val _currentTrackModeFlow = MutableStateFlow(TrackMode.NORMAL)
    val currentTrackModeFlow : StateFlow<TrackMode> = _currentTrackModeFlow.asStateFlow()

    /** 目录Component是否显示 */
    internal val _catalogVisibleFlow = MutableStateFlow(false)
    val catalogVisibleFlow : StateFlow<Boolean> = _catalogVisibleFlow.asStateFlow()

    /** (重复读)书籍中的开始与结束音轨 */
    internal val _repeatReadScopeTrackFlow = MutableStateFlow<Pair<TrackInfo, TrackInfo>?>(null)
    val repeatReadScopeTrackFlow : StateFlow<Pair<TrackInfo, TrackInfo>?> = _repeatReadScopeTrackFlow.asStateFlow()

    /** 翻页请求 */
    internal val _requirePageTurningFlow : MutableSharedFlow<Pair<Int?, Boolean?>> = MutableSharedFlow()
    val requirePageTurningFlow : SharedFlow<Pair<Int?, Boolean?>> = _requirePageTurningFlow.asSharedFlow()

    /** Component生命周期 */
    internal val _componentLifecycleFlow = MutableSharedFlow<Pair<IComponent?, Boolean?>>()
    val componentLifecycleFlow : SharedFlow<Pair<IComponent?, Boolean?>> = _componentLifecycleFlow.asSharedFlow()

    /** 是否允许翻页 */
    internal val _allowPageTurningFlow = MutableSharedFlow<Boolean>()
    val allowPageTurningFlow : SharedFlow<Boolean> = _allowPageTurningFlow.asSharedFlow()

    /** 背书选中的结果 */
    internal val _reciteCheckedTrackInfoFlow = MutableSharedFlow<Pair<Boolean?, TrackInfo>>()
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

    var scheduleTime : Int = 0

    var lastTrackMode : TrackMode? = null

    internal fun getBookRepo() : BookDataRepository {
        return JniLib1789960911.cL(this, 709) as BookDataRepository
    }

    private fun getPepBigDataService() : IPepBigDataService? {
        return JniLib1789960911.cL(this, 710) as IPepBigDataService?
    }

    /** 获取开始与结束之间的page的index */
    internal suspend fun getBookmarkIndex(tempBokPage : BookPage? , showList : List<BookPage>) : Int {
        // A non-null tempBokPage skips every lookup below and is used as the resolved page.
        var bookmarkPage : BookPage? = tempBokPage
        // currIndex holds a BookPage, not an index; the index is read from it at the end.
        val currIndex  = if (bookmarkPage == null){
            // Null when the database has no record for the book or no stored bookmark.
            val bookMarkPageId = NBMagicBookDB.getBookInfoDao(PdpSDKManager.application).getBookInfo(getInitRepo().bookId ?: "")?.bookmarkPageId

            // Matches either the page itself or its rightBookPage, so a double-page entry is found
            // by either half's id.
            val bookmarkFoundPage = showList.find {
                (bookMarkPageId != null && it.page_id == bookMarkPageId) || it.rightBookPage?.page_id == bookMarkPageId
            }

            val defaultPageId = getBookDataProvider().getBookInfo()?.default?.default_page_id

            NBLog.d(TAG,"getBookmarkIndex：bookMarkPageId:$bookMarkPageId;startPageId:${getInitRepo().startPageId};endPageId:${getInitRepo().endPageId};openPageNo:${getInitRepo().page_no};openPageId:${getInitRepo().page_id}")
            // -1 when the default page is not in showList.
            val defaultIndex = showList.indexOfFirst { bookPage ->
                (defaultPageId!=null && bookPage.page_id == defaultPageId) || bookPage.rightBookPage?.page_id == defaultPageId
            }
            var showList_startPage = getInitRepo().startPageId
            var showList_endPage = getInitRepo().endPageId
            
            // 处理开始/结束范围逻辑: 没有起始页时, 依次使用书签页、默认页、首页
            if (showList_startPage <= 0 && showList_endPage > 0){
                // A bookmark id of 0 counts as no bookmark.
                showList_startPage = if (bookMarkPageId != null && bookMarkPageId != 0L) {
                    bookMarkPageId
                } else if (defaultIndex >= 0 && defaultIndex < showList.size) {
                    showList[defaultIndex].page_id
                } else {
                    // showList must be non-empty here, or this index throws.
                    showList[0].page_id
                }
            }
            // Without an end page, the range ends at the last entry's own page_id, not its
            // rightBookPage.
            if (showList_endPage <= 0){
                showList_endPage = showList[showList.size - 1].page_id
            }
            // A positive start id means range mode; page_no and page_id from the init data are
            // then never consulted.
            if (showList_startPage > 0){
                bookmarkPage = showList.find { bookPage -> bookPage.page_id == showList_startPage ||  bookPage.rightBookPage?.page_id == showList_startPage }
                val bookPage_end = showList.find { bookPage -> bookPage.page_id == showList_endPage ||  bookPage.rightBookPage?.page_id == showList_endPage }
                val startPageNum = (bookmarkPage?.verticalPageIndex ?: -1) + 1
                val bookPage_endNum = bookPage_end?.verticalPageIndex ?: -1
                val bookmarkPageNum = bookmarkFoundPage?.verticalPageIndex ?: -1
                // 书签页在开始与结束范围内时优先使用书签页
                if (startPageNum <= bookmarkPageNum && bookmarkPageNum < bookPage_endNum) {
                    bookmarkPage = bookmarkFoundPage
                }
            } else if (getInitRepo().page_no != null && getInitRepo().page_no!!.isNotEmpty()) {
                // A page_no of "0" opens the first entry rather than searching for that page
                // number.
                if (getInitRepo().page_no != "0") {
                    bookmarkPage = showList.find { bookPage -> bookPage.pageNo == getInitRepo().page_no || bookPage.rightBookPage?.pageNo == getInitRepo().page_no }
                }else{
                    bookmarkPage = showList.firstOrNull()
                }
            } else if (getInitRepo().page_id != null && getInitRepo().page_id!!.isNotEmpty()) {
                // Page ids are compared as strings, because the init data carries page_id as text.
                bookmarkPage = showList.find { bookPage -> bookPage.page_id.toString() == getInitRepo().page_id || bookPage.rightBookPage?.page_id?.toString() == getInitRepo().page_id }
            }
            // Fallback order: the page chosen above, then the stored bookmark, then the book's
            // default page. It can still be null, which ends at index 0.
            bookmarkPage ?: showList.find { bookPage -> (bookMarkPageId!=null && bookPage.page_id == bookMarkPageId) || bookPage.rightBookPage?.page_id == bookMarkPageId } ?: showList.find { bookPage -> (defaultPageId!=null && bookPage.page_id == defaultPageId) || bookPage.rightBookPage?.page_id == defaultPageId }
        }else{
            bookmarkPage
        }

        // Landscape returns the spread index directly; the playing-element override below applies
        // in portrait only.
        if (isLandscape()){
            return currIndex?.horizontalPageIndex?:0
        }else{
            // In portrait, a playing track found among the resolved page's tracks takes
            // precedence. Its own page's vertical index is returned, and the video is checked only
            // when no track matched.
            val currentPlayTrack = getCurrentPlayTrack()
            if (currentPlayTrack!=null){
                val elementList = currIndex?.allTrackInfoList?: arrayListOf()
                // indexOf relies on TrackInfo equality, so the playing instance must equal one in
                // the page's list.
                val currentPlayIndex = elementList.indexOf(currentPlayTrack)
                if (currentPlayIndex != -1) {
                    return elementList[currentPlayIndex].bookPage?.verticalPageIndex ?: 0
                }
            }
            val currentPlayVideo = getCurrentPlayVideo()
            if (currentPlayVideo!=null){
                val elementList = currIndex?.allVideoInfoList?: arrayListOf()
                val currentPlayIndex = elementList.indexOf(currentPlayVideo)
                if (currentPlayIndex != -1) {
                    return elementList[currentPlayIndex].bookPage?.verticalPageIndex ?: 0
                }
            }
        }
        // Nothing resolved gives 0, the first page.
        return currIndex?.verticalPageIndex?:0
    }

    /** 设置当前播放音频 */
    internal suspend fun innerSetCurrentPlayTrack(trackInfo: TrackInfo?) {
        // Emitted before the usage event is built. A null value clears the current track and sends
        // no usage event.
        _currentPlayTrackFlow.emit(trackInfo)
        if (trackInfo!=null){
            val trackParamData = JSONObject()
            trackParamData.put("action_type", "dd_digitalTextbooks_functionUsage")
            trackParamData.put("group_type", "人教点读_数字教材_功能使用")
            val passiveType = JSONObject().put("function", "播放")
            passiveType.put("track_name", trackInfo.track_name)
            passiveType.put("track_duration", trackInfo.track_duration)
            passiveType.put("track_evaluation", trackInfo.track_text)
            trackParamData.put("passive_type", passiveType)
            // When the service is null, the usage event is dropped silently.
            getPepBigDataService()?.onUmsAgentParamEventSyn(trackParamData,getPDPSDKBookInfo())
        }
    }

    /** 设置当前播放视频 */
    internal suspend fun innerSetCurrentPlayVideo(videoInfo: VideoInfo?) {
        // Clearing when no video is current is skipped, so replay collectors do not get a
        // redundant null.
        if (videoInfo == null && getCurrentPlayVideo() == null){
            return
        }
        _currentPlayVideoFlow.emit(videoInfo)
    }

    /** 书籍翻页完成 */
    fun onBookPageChange(index: Int) {
        // The index is stored first so getCurrentBookPage and the listeners below see the new
        // page.
        getBookDataProvider().setCurrentPageIndex(index)
        // A page change caused by an orientation switch keeps the playing track; any other page
        // change stops it.
        if (!getBookDataProvider().isOrientationChangePageIndex()) {
            setCurrentPlayTrack(null)
        }
        val currentBookPage = getCurrentBookPage()
        val type : PrinterType? = getInitRepo().engineType?.let { printerType(it) }
        NBLog.d(type, TAG, "链路节点=翻页完成, pageIndex=$index, leftPageId=${currentBookPage?.page_id}, rightPageId=${currentBookPage?.rightBookPage?.page_id}, leftPageNo=${currentBookPage?.pageNo}, rightPageNo=${currentBookPage?.rightBookPage?.pageNo}, isManualTurningPage=${getBookDataProvider().isManualTurningPage()}, trackMode=${getCurrentTrackMode()}, bookId=${getInitRepo().bookId}")
        // CopyOnWriteArrayList iterates a snapshot, so listeners may add or remove themselves
        // during this loop without a ConcurrentModificationException.
        for (listener in pageChangeListenerList) {
            listener.onBookPageChange(index, currentBookPage)
        }
        getSDKCallback()?.onBookPageChanged(getPDPSDKBookInfo())
        // The orientation flag is cleared 500 ms later, so page changes inside that window also
        // keep the track. Each call launches its own reset.
        launch {
            delay(500)
            getBookDataProvider().setOrientationChangePageIndex(false)
        }
    }

    /** 在音频列表中倒序查找包含该页的音频 */
    private fun getIdWithBookPage(page: BookPage?, idList: List<BookAudio>): BookAudio? {
        val bookPage = page ?: getCurrentBookPage()
        return idList.reversed().firstOrNull { audio -> audio.containsPageIds.contains(bookPage?.page_id) }
    }

    /** 获取当前页的评测结果列表 */
    suspend fun getPageEvalResultList(evaluationList: List<EvaluationData>? = null): List<SimpleEvaluationResult> {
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
            // return@forEach skips this item and moves on to the next, like continue.
            val evalResult = data.evaluationResult ?: return@forEach
            val result = evalResult.toSimpleEvaluationResult(trackMode, pageInfo, data, null, beginEvaluateTime, data.originalEvalResult) ?: return@forEach
            resultList.add(result)
        }
        return resultList
    }

    /** 设置当前轨道模式 */
    private fun setCurrentTrackMode(trackMode: TrackMode){
        JniLib1789960911.cV(this, trackMode, 711)
    }

    /** 开始倒计时 */
    private fun startCountdown(type : String, callback: () -> Unit){
        JniLib1789960911.cV(this, type, callback, 712)
    }

    private fun stopCountdown(){
        JniLib1789960911.cV(this, 713)
    }

    /** 更新翻页状态 */
    internal fun updatePageTurningState(){
        JniLib1789960911.cV(this, 714)
    }

    /** 添加Component */
    fun addComponent(component : IComponent?){
        JniLib1789960911.cV(this, component, 635)
    }

    /** 添加书籍翻页监听 */
    fun addPageChangeListener(bookPageChangeListener: BookPageChangeListener?){
        JniLib1789960911.cV(this, bookPageChangeListener, 636)
    }

    /** 书页点击事件 */
    fun bookTouchEvent(touchEvent : Int) {
        JniLib1789960911.cV(this, touchEvent, 637)
    }

    /** 禁用follow  */
    fun disableFollowReciteTrack() {
        JniLib1789960911.cV(this, 638)
    }

    /** 音视频播放进度 */
    fun elementPlayProgress(type: String , position : Long){
        JniLib1789960911.cV(this, type, position, 639)
    }

    /** 启用follow  */
    fun enableFollowReciteTrack() {
        JniLib1789960911.cV(this, 640)
    }

    /** 进入连续(全文)播放模式 */
    fun enterContinueReadingMode() {
        JniLib1789960911.cV(this, 641)
    }

    /** 进入跟读评测模式 */
    fun enterFollowEvaluation(trackInfo: TrackInfo, isRetry : Boolean = false) {
        JniLib1789960911.cV(this, trackInfo, isRetry, 642)
    }

    /** 进入跟读播放模式 */
    fun enterFollowReadingMode() {
        JniLib1789960911.cV(this, 643)
    }

    /** 进入背书模式 */
    fun enterReciteMode() {
        JniLib1789960911.cV(this, 644)
    }

    /** 进入重复读模式 */
    fun enterRepeatReadingMode() {
        JniLib1789960911.cV(this, 645)
    }

    /** 退出连续(全文)播放模式 */
    fun exitContinueReadingMode() {
        JniLib1789960911.cV(this, 646)
    }

    /** 退出跟读模式 */
    fun exitFollowReadingMode() {
        JniLib1789960911.cV(this, 647)
    }

    /** 退出背书模式 */
    fun exitReciteMode() {
        JniLib1789960911.cV(this, 648)
    }

    /** 退出重复读模式 */
    fun exitRepeatReadingMode(isProcessing : Boolean) {
        JniLib1789960911.cV(this, isProcessing, 649)
    }

    /** 音频ID */
    fun getAudioIdWithBookPage(bookPage : BookPage? = null) : String?{
        return JniLib1789960911.cL(this, bookPage, 650) as String?
    }

    /** 获取书籍数据 */
    fun getBookData() {
        JniLib1789960911.cV(this, 651)
    }

    /** BookDataProvider */
    fun getBookDataProvider() : BookDataProvider{
        return JniLib1789960911.cL(this, 652) as BookDataProvider
    }

    /** bookItem View的paddingBottom */
    fun getBookItemPaddingBottom_2(): Int{
        return JniLib1789960911.cI(this, 653)
    }

    /** bookItem View的paddingLeft */
    fun getBookItemPaddingLeft_2(): Int{
        return JniLib1789960911.cI(this, 654)
    }

    /** bookItem View的paddingTop */
    fun getBookItemPaddingTop_2(): Int{
        return JniLib1789960911.cI(this, 655)
    }

    /** 书籍页面列表 */
    @Suppress("UNCHECKED_CAST")
    fun getBookPageList(): List<BookPage>{
        return JniLib1789960911.cL(this, 656) as List<BookPage>
    }

    /** 章节ID */
    fun getChapterIdWithBookPage(bookPage: BookPage? = null) : String?{
        return JniLib1789960911.cL(this, bookPage, 657) as String?
    }

    /** 当前BookPage */
    fun getCurrentBookPage() : BookPage?{
        return JniLib1789960911.cL(this, 658) as BookPage?
    }

    /** 当前播放音频 */
    fun getCurrentPlayTrack(): TrackInfo?{
        return JniLib1789960911.cL(this, 659) as TrackInfo?
    }

    /** 当前播放视频 */
    fun getCurrentPlayVideo(): VideoInfo?{
        return JniLib1789960911.cL(this, 660) as VideoInfo?
    }

    /** 当前轨道模式 */
    fun getCurrentTrackMode(): TrackMode{
        return JniLib1789960911.cL(this, 661) as TrackMode
    }

    /** 启动传入的初始化数据 */
    fun getInitRepo() : BookInitRepository{
        return JniLib1789960911.cL(this, 662) as BookInitRepository
    }

    /** 获取当前的PDPSDKBookInfo */
    fun getPDPSDKBookInfo() : PdpSDKBookInfo{
        return JniLib1789960911.cL(this, 663) as PdpSDKBookInfo
    }

    /** 获取单个页面的评测结果 */
    suspend fun getPageTrackEvaluationFromDB(bookPage: BookPage?, trackMode: TrackMode): List<EvaluationData>? {
        // The native call gets the continuation and either returns the result at once or returns
        // COROUTINE_SUSPENDED and resumes it later. Being uninterceptred, that resume runs on the
        // calling thread rather than the caller's dispatcher, and it must happen exactly once.
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            JniLib1789960911.cL(this, bookPage, trackMode, continuation, 664)
        }
    }

    /** 获取bookPage页内所有的TrackFollowEval */
    suspend fun getPageTrackFollowEvaluationFromDB(bookPage: BookPage?): List<EvaluationData>? {
        // Same suspend contract as getPageTrackEvaluationFromDB.
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            JniLib1789960911.cL(this, bookPage, continuation, 665)
        }
    }

    /** 获取bookPage页内所有的TrackReciteEval */
    suspend fun getPageTrackReciteEvaluationFromDB(bookPage: BookPage?): List<EvaluationData>? {
        // Same suspend contract as getPageTrackEvaluationFromDB.
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            JniLib1789960911.cL(this, bookPage, continuation, 666)
        }
    }

    /** 获取当前重复读的结束音轨 */
    fun getRepeatEndTrack(): TrackInfo? {
        return JniLib1789960911.cL(this, 667) as TrackInfo?
    }

    /** 获取当前重复读的开始音轨 */
    fun getRepeatStartTrack(): TrackInfo? {
        return JniLib1789960911.cL(this, 668) as TrackInfo?
    }

    /** 获取SDK回调 */
    fun getSDKCallback() : PdpSDKCallback?{
        return JniLib1789960911.cL(this, 669) as PdpSDKCallback?
    }

    /** 获取指定的TrackInfo跟读评测结果 */
    suspend fun getTrackFollowEvaluationFromDB(trackInfoList: List<TrackInfo>): List<EvaluationData>? {
        // Same suspend contract as getPageTrackEvaluationFromDB.
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            JniLib1789960911.cL(this, trackInfoList, continuation, 670)
        }
    }

    /** 获取指定的TrackInfo背书评测结果 */
    suspend fun getTrackReciteEvaluationFromDB(trackInfoList: List<TrackInfo>): List<EvaluationData>? {
        // Same suspend contract as getPageTrackEvaluationFromDB.
        return suspendCoroutineUninterceptedOrReturn { continuation ->
            JniLib1789960911.cL(this, trackInfoList, continuation, 671)
        }
    }

    /** 单元ID */
    fun getUnitIdWithBookPage(bookPage : BookPage? = null)  : String?{
        return JniLib1789960911.cL(this, bookPage, 672) as String?
    }

    /** 初始化数据 */
    fun initBookData(intent: Intent) {
        JniLib1789960911.cV(this, intent, 673)
    }

    /** 是否已购 */
    fun isBuy() : Boolean{
        return JniLib1789960911.cZ(this, 674)
    }

    /** 是否横板 */
    fun isLandscape() : Boolean {
        return JniLib1789960911.cZ(this, 675)
    }

    /** 评测版本是否不是V3或V4 */
    val isNotV3orV4 : Boolean
        get() = JniLib1789960911.cZ(this, 676)

    /** 跳转位置 */
    fun jumpSpecificPageIndex(index: Int, _smoothScroll : Boolean? = null) {
        JniLib1789960911.cV(this, index, _smoothScroll, 677)
    }

    /** 书籍退出 */
    fun onBookClosed() {
        JniLib1789960911.cV(this, 678)
    }

    /** 书籍加载完成 */
    fun onBookLoadFinish() {
        JniLib1789960911.cV(this, 679)
    }

    /** 书籍打开 */
    fun onBookOpened() {
        JniLib1789960911.cV(this, 680)
    }

    /** 电子教材内按钮点击事件 */
    fun onButtonPress(button: PdpSDKButton, data : PdpSDKBookInfo = getPDPSDKBookInfo()) {
        JniLib1789960911.cV(this, button, data, 681)
    }

    /** 事件监听 */
    fun onEvent(event: PDPSDKEvent, data : PdpSDKBookInfo = getPDPSDKBookInfo()) {
        JniLib1789960911.cV(this, event, data, 682)
    }

    /** 背书选中音轨 */
    fun reciteSelectedTrackInfo(isChecked: Boolean, trackInfo: TrackInfo) {
        JniLib1789960911.cV(this, isChecked, trackInfo, 683)
    }

    /** 背书状态 */
    fun reciteState(reciteState: ReciteState) {
        JniLib1789960911.cV(this, reciteState, 684)
    }

    /** 移除Component */
    fun removeComponent(component : IComponent?){
        JniLib1789960911.cV(this, component, 685)
    }

    /** 移除书籍翻页监听 */
    fun removePageChangeListener(bookPageChangeListener: BookPageChangeListener?){
        JniLib1789960911.cV(this, bookPageChangeListener, 686)
    }

    /** 重新开始朗读评测 */
    fun restartEvaluation(isRestart: Boolean) {
        JniLib1789960911.cV(this, isRestart, 687)
    }

    /** 保存书签 */
    fun saveBookmark() {
        JniLib1789960911.cV(this, 688)
    }

    /** 跟读评测结果保存至数据库 */
    fun saveTrackFollowEvaluationToDB(bookPage: BookPage?, trackInfo: TrackInfo, evaluationData: EvaluationData) {
        JniLib1789960911.cV(this, bookPage, trackInfo, evaluationData, 689)
    }

    /** 背书评测结果保存至数据库 */
    fun saveTrackReciteEvaluationToDB(bookPage: BookPage?, trackInfo: TrackInfo, evaluationData: EvaluationData) {
        JniLib1789960911.cV(this, bookPage, trackInfo, evaluationData, 690)
    }

    /** 阅读设置事件 */
    fun sendReaderSettingEvent(readerSettingEvent: ReaderSettingEvent) {
        JniLib1789960911.cV(this, readerSettingEvent, 691)
    }

    /** 设置bookItem View的paddingBottom */
    fun setBookItemPaddingBottom(bottom : Int){
        JniLib1789960911.cV(this, bottom, 692)
    }

    /** 设置bookItem View的paddingLeft */
    fun setBookItemPaddingLeft(left : Int){
        JniLib1789960911.cV(this, left, 693)
    }


    /** 设置bookItem View的paddingTop */
    fun setBookItemPaddingTop(top : Int){
        JniLib1789960911.cV(this, top, 694)
    }

    /** 设置当前播放音频 */
    fun setCurrentPlayTrack(trackInfo: TrackInfo?) {
        JniLib1789960911.cV(this, trackInfo, 695)
    }

    /** 设置当前播放视频 */
    fun setCurrentPlayVideo(videoInfo: VideoInfo?) {
        JniLib1789960911.cV(this, videoInfo, 696)
    }

    /** 设置起始或结束音轨 */
    fun setRepeatStartOrEndTrack(trackInfo: TrackInfo?) {
        JniLib1789960911.cV(this, trackInfo, 697)
    }

    /** 设置目录是否显示 */
    fun setShowCatalogComponent(show: Boolean) {
        JniLib1789960911.cV(this, show, 698)
    }

    /** 显示或隐藏目录 */
    fun showOrHideCatalogComponent() {
        JniLib1789960911.cV(this, 699)
    }

    /** 显示评测结果 */
    fun showTrackEvaluationResult(trackInfo: TrackInfo) {
        JniLib1789960911.cV(this, trackInfo, 700)
    }

    /** 往下翻一页 */
    fun swiperToNextPage() {
        JniLib1789960911.cV(this, 701)
    }

    /** 往上翻一页 */
    fun swiperToPreviousPage() {
        JniLib1789960911.cV(this, 702)
    }

    /** 跟读和识别空白区域事件 */
    fun trackContainerEmptyClick() {
        JniLib1789960911.cV(this, 703)
    }

    /** 音频播放状态 */
    fun trackPlayStateChanged(playbackState: Int, elementInfo: TrackInfo?) {
        JniLib1789960911.cV(this, playbackState, elementInfo, 704)
    }

    /** 更新页面列表 */
    fun updateBookPageList() {
        JniLib1789960911.cV(this, 705)
    }

    /** 更新跟读模式下的评测结果信息 */
    fun updateEvaluationTrack(trackInfo: TrackInfo?) {
        JniLib1789960911.cV(this, trackInfo, 706)
    }

    /** 横竖版更新 */
    fun updateOrientation(isLandscape: Boolean) {
        JniLib1789960911.cV(this, isLandscape, 707)
    }

    /** 视频播放状态 */
    fun videoElementState(playbackState: Int) {
        JniLib1789960911.cV(this, playbackState, 708)
    }
}
