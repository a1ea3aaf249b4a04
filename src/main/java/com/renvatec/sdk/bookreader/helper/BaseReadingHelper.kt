package com.renvatec.sdk.bookreader.helper

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.VideoInfo
import com.renvatec.sdk.bookreader.listener.BookPageChangeListener
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.data.TrackMode
import com.renvatec.sdk.nb_tools.showToast
import com.renvatec.sdk.sdk_rj.R
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.Lazy

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Base for one reading mode. Subclasses supply readingMode(), trackList and exit(), and page
 * changes arrive through onBookPageChange.
 */
abstract class BaseReadingHelper(internal val activity: BookReaderActivity) : BookPageChangeListener {

    private lateinit var _isPauseReadingFlow: MutableStateFlow<Boolean>
    /**
     * Lateinit and assigned in init, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var isPauseReadingFlow: StateFlow<Boolean>
        private set

    lateinit var allTrackInfoList: List<TrackInfo>
        private set

    val isPause: Boolean
        get() = _isPauseReadingFlow.value

    // 当前听力组件
    var currentPlayTrack: TrackInfo? = null
        /**
         * Written by subclasses and the inner collectors only. Outside code can read it but never
         * set it.
         */
        protected set

    // 当前模式
    abstract fun readingMode(): TrackMode

    // Set in init, read through the getters below
    private lateinit var bookDataProviderLazy: Lazy<BookDataProvider>

    protected val bookDataProvider: BookDataProvider
        get() = bookDataProviderLazy.value

    private lateinit var viewModelLazy: Lazy<BookVM>

    internal val viewModel: BookVM
        get() = viewModelLazy.value

    abstract val trackList: List<TrackInfo>

    /** TrackInfoContainer reads the list in this form */
    @JvmName("allTrackInfoListOf")
    fun getAllTrackInfoList(): List<TrackInfo> = allTrackInfoList

    // 等待翻页后播放的 track（翻页由本助手发起）
    private var pendingTrack: TrackInfo? = null

    // 延迟播放下一句或翻页后续读的任务
    private var nextJob: Job? = null

    /**
     * 判断阅读模式
     */
    protected fun isTargetReadingMode(): Boolean {
        return viewModel.currentTrackMode == readingMode()
    }

    /**
     * Read only through inProcess(). StartReadingCallback drops results unless this is true.
     */
    private var isEnterReading: Boolean = false
    fun inProcess(): Boolean = this.isEnterReading

    /**
     * 当前 TrackInfo 是否需要播放视频讲解
     * @param trackInfo 当前 TrackInfo
     * @return true:需要播放
     * */
    fun needPlayVideoInfo(trackInfo: TrackInfo): Boolean {
        // A video is played instead of its tracks when reading reaches its first related track.
        return trackInfo.relatedVideoInfo?.relatedFirstTrack?.track_id == trackInfo.track_id
    }

    /**
     * Runs before any subclass initializer, so subclass properties such as a backing field for
     * trackList are not yet set here.
     */
    init {
        bookDataProviderLazy = lazy(BookDataProviderInit(this))
        viewModelLazy = lazy(ViewModelInit(this))
        _isPauseReadingFlow = MutableStateFlow(false)
        isPauseReadingFlow = _isPauseReadingFlow
        allTrackInfoList = emptyList()
        activity.lifecycle.addObserver(ReadingLifecycleObserver(this))
        activity.player.addListener(PlayerListenerAdapter(this))
        viewModel.addPageChangeListener(this)
        activity.lifecycleScope.launch { TrackFlowCollectBlock(this@BaseReadingHelper).invoke(this) }
        activity.lifecycleScope.launch { VideoFlowCollectBlock(this@BaseReadingHelper).invoke(this) }
    }

    /**
     * 退出阅读模式
     */
    abstract fun exit()

    override fun onBookPageChange(index: Int, bookPage: BookPage?) {
        if (!inProcess() || !isTargetReadingMode() || bookPage == null) return
        val pending = pendingTrack
        if (pending != null && bookPage.hasTrack(pending)) {
            // The page this helper turned to: play the waiting track now.
            pendingTrack = null
            playTrack(pending)
            return
        }
        // A turn the reading did not ask for (swipe, catalogue, host): go on from that page.
        pendingTrack = null
        nextJob?.cancel()
        nextJob = activity.lifecycleScope.launch { pageChangeContinueReadAfterDelay(this@BaseReadingHelper, bookPage) }
    }

    fun pauseReading() {
        if (!inProcess() || isPause) return
        nextJob?.cancel()
        isPauseReading(true)
        activity.player.pause()
    }

    fun resumeReading() {
        if (!inProcess() || !isPause) return
        isPauseReading(false)
        val state = activity.player.playbackState
        if (activity.player.getCurrentMediaItem() != null && (state == Player.STATE_READY || state == Player.STATE_BUFFERING)) {
            activity.player.play()
        } else {
            // Paused between two sentences, or the sentence was stopped: go on with the next one.
            playNextTrackInfo()
        }
    }

    protected open fun startReading() {
        nextJob?.cancel()
        pendingTrack = null
        isEnterReading = true
        currentPlayTrack = null
        allTrackInfoList = trackList
        isPauseReading(false)
        activity.disableOrientation()
        activity.enableViewPagerScroll()
        activity.readingPlayback.start(StartReadingCallback())
    }

    protected fun stopReading() {
        if (!isEnterReading) return
        isEnterReading = false
        nextJob?.cancel()
        pendingTrack = null
        currentPlayTrack = null
        isPauseReading(false)
        viewModel.setCurrentPlayTrack(null)
        viewModel.setCurrentPlayVideo(null)
        activity.readingPlayback.close()
        activity.enableOrientation()
        activity.enableViewPagerScroll()
        // Reading ended by itself (end of the list, failure, settings): leave the mode too.
        if (isTargetReadingMode()) exit()
    }

    fun isPauseReading(isPauseReading: Boolean) {
        _isPauseReadingFlow.value = isPauseReading
        activity.readingPlayback.setPaused(isPauseReading)
    }

    fun pageChangeContinueRead(bookPage: BookPage) {
        if (!inProcess() || !isTargetReadingMode()) return
        allTrackInfoList = trackList
        // Continue after the track just before the page's first one, i.e. with the page's first.
        val first = allTrackInfoList.indexOfFirst { bookPage.hasTrack(it) }
        currentPlayTrack = allTrackInfoList.getOrNull(first - 1)
        playNextTrackInfo()
    }

    fun playNextTrackInfo() {
        if (!inProcess() || !isTargetReadingMode() || isPause) return
        val next = nextPlayTrack
        if (next == null) {
            // 读完了
            stopReading()
            return
        }
        if (viewModel.getCurrentBookPage()?.hasTrack(next) != false) {
            playTrack(next)
            return
        }
        val pageIndex = viewModel.getBookPageList().indexOfFirst { it.hasTrack(next) }
        if (pageIndex == -1) {
            playTrack(next)
        } else {
            // Turn first; onBookPageChange plays it once the page is shown.
            pendingTrack = next
            viewModel.jumpSpecificPageIndex(pageIndex)
        }
    }

    internal fun trackPlayEndToNext() {
        if (inProcess() && isTargetReadingMode() && !isPause) {
            nextJob?.cancel()
            nextJob = activity.lifecycleScope.launch { playNextTrackInfoAfterDelay(this@BaseReadingHelper) }
        }
    }

    /** BookControllerImpl 暂停、继续朗读 */
    fun pause() = pauseReading()

    fun resume() = resumeReading()

    private fun playTrack(track: TrackInfo) {
        if (needPlayVideoInfo(track)) viewModel.setCurrentPlayVideo(track.relatedVideoInfo) else viewModel.setCurrentPlayTrack(track)
    }

    private fun BookPage.hasTrack(track: TrackInfo): Boolean {
        val page = track.bookPage ?: return false
        return this == page || rightBookPage == page
    }

    /**
     * The track after currentPlayTrack in allTrackInfoList, the first one when there is none.
     * A played video covers its related tracks, so they are skipped. At the end of the list repeat
     * reading starts again from the first track; continue reading ends (null).
     */
    private val nextPlayTrack: TrackInfo?
        get() {
            val list = allTrackInfoList
            val current = currentPlayTrack ?: return list.firstOrNull()
            var index = list.indexOf(current)
            if (index == -1) return list.firstOrNull()
            if (needPlayVideoInfo(current)) {
                val related = current.relatedVideoInfo?.relatedTracks.orEmpty()
                while (index + 1 < list.size && related.contains(list[index + 1])) index++
            }
            return list.getOrNull(index + 1)
                ?: if (readingMode() == TrackMode.REPEAT_READING) list.firstOrNull() else null
        }

    /**
     * 组件监听
     */
    inner class TrackFlowCollector : FlowCollector<TrackInfo?> {

        override suspend fun emit(value: TrackInfo?) {
            // Null emissions are ignored, so currentPlayTrack keeps its last value. A non-null
            // track also clears the pause state.
            if (value != null) {
                currentPlayTrack = value
                isPauseReading(false)
            }
        }
    }

    /**
     * Flow视频讲解监听
     */
    inner class VideoFlowCollector : FlowCollector<VideoInfo?> {

        override suspend fun emit(value: VideoInfo?) {
            if (value != null) {
                // A video is tracked by its relatedFirstTrack, so currentPlayTrack stays a
                // TrackInfo in both flows.
                currentPlayTrack = value.relatedFirstTrack
                isPauseReading(false)
            }
        }
    }

    // Result of starting playback while reading
    inner class StartReadingCallback : (Boolean) -> Unit {

        override fun invoke(playSuccess: Boolean) {
            // Results that arrive after exit, in another mode, or while paused are dropped, so a
            // late callback can neither advance nor stop playback.
            if (inProcess() && isTargetReadingMode() && !isPause) {
                if (playSuccess) {
                    playNextTrackInfo()
                } else {
                    // On failure the user sees a toast first, then reading stops.
                    showToast(activity.getString(R.string.pdp_reading_start_failed))
                    stopReading()
                }
            }
        }

    }

}
