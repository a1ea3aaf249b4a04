package com.renvatec.sdk.bookreader.helper

import com.fort.andJni.JniLib1789960911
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

import kotlin.Lazy

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Base for one reading mode. Subclasses supply readingMode(), trackList and exit(), and page
 * changes arrive through onBookPageChange.
 */
abstract class BaseReadingHelper(protected val activity: BookReaderActivity) : BookPageChangeListener {

    private lateinit var _isPauseReadingFlow: MutableStateFlow<Boolean>
    /**
     * Lateinit and assigned outside the shown Kotlin, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var isPauseReadingFlow: StateFlow<Boolean>
        private set

    lateinit var allTrackInfoList: List<TrackInfo>
        private set

    val isPause: Boolean
        get() = JniLib1789960911.cZ(this, 469)

    // 当前听力组件
    var currentPlayTrack: TrackInfo? = null
        /**
         * Written by subclasses and the inner collectors only. Outside code can read it but never
         * set it.
         */
        protected set

    // 当前模式
    abstract fun readingMode(): TrackMode

    // Filled in and read by the native part of the class
    private lateinit var `bookDataProvider$delegate`: Lazy<BookDataProvider>

    protected val bookDataProvider: BookDataProvider
        get() = JniLib1789960911.cL(this, 467) as BookDataProvider

    private lateinit var `viewModel$delegate`: Lazy<BookVM>

    protected val viewModel: BookVM
        get() = JniLib1789960911.cL(this, 468) as BookVM

    abstract val trackList: List<TrackInfo>

    /**
     * 判断阅读模式
     */
    protected fun isTargetReadingMode(): Boolean {
        return JniLib1789960911.cZ(this, 470)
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
        return JniLib1789960911.cZ(this, trackInfo, 471)
    }

    /**
     * Runs before any subclass initializer, so subclass properties such as a backing field for
     * trackList are not yet set here.
     */
    init {
        JniLib1789960911.cV(this, activity, 477)
    }

    /**
     * 退出阅读模式
     */
    abstract fun exit()

    override fun onBookPageChange(index: Int, bookPage: BookPage) {
        JniLib1789960911.cV(this, index, bookPage, 472)
    }

    fun pauseReading() {
        JniLib1789960911.cV(this, 473)
    }

    fun resumeReading() {
        JniLib1789960911.cV(this, 474)
    }

    protected open fun startReading() {
        JniLib1789960911.cV(this, 475)
    }

    protected fun stopReading() {
        JniLib1789960911.cV(this, 476)
    }

    fun isPauseReading(isPauseReading: Boolean) {
        JniLib1789960911.cV(this, isPauseReading, 479)
    }

    fun pageChangeContinueRead(bookPage: BookPage) {
        JniLib1789960911.cV(this, bookPage, 480)
    }

    fun playNextTrackInfo() {
        JniLib1789960911.cV(this, 481)
    }

    private fun trackPlayEndToNext() {
        JniLib1789960911.cV(this, 482)
    }

    private val nextPlayTrack: TrackInfo?
        get() = JniLib1789960911.cL(this, 478) as TrackInfo?

    /**
     * 组件监听
     */
    inner class TrackFlowCollector : FlowCollector<TrackInfo?> {

        init {
            JniLib1789960911.cV(this, this@BaseReadingHelper, 455)
        }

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

        init {
            JniLib1789960911.cV(this, this@BaseReadingHelper, 458)
        }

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
