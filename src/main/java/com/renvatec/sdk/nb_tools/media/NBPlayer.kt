/*
 * NBPlayer ties a delegated IMediaPlayer to a LifecycleOwner. It plays a single video, or one or
 * more audio paths, and can play them encrypted when a bookId is set. Audio playback waits for
 * audio focus. Once focus is granted, it swaps in a fresh AudioListener, sets playWhenReady, loads
 * the URIs and then seeks. A player listener added in init restarts a progress-polling coroutine
 * on play, state and command events. That coroutine pushes the position to progressFlow and to
 * every player listener's onProgressUpdate until playback ends or goes idle.
 */
package com.renvatec.sdk.nb_tools.media

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Player
import com.renvatec.sdk.nb_tools.getContext
import com.renvatec.sdk.nb_tools.media.audio.AudioListener
import com.renvatec.sdk.nb_tools.media.audio.DefaultAudioManager
import com.renvatec.sdk.nb_tools.media.audio.IAudioManager
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.MediaImpl
import com.renvatec.sdk.nb_tools.media.core.PlayerLifecycleObserver
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NBPlayer @JvmOverloads constructor(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context = lifecycleOwner.getContext(),
    /**
     * 来源，调用播放器的地方
     */
    val from: String = lifecycleOwner::class.java.name
): IMediaPlayer by MediaImpl(context = context.applicationContext) {

    companion object {
        private const val TAG = "NBPlayer"
        /**
         * Used as the polling period while paused or buffering, and as the upper bound of the
         * delay between updates while playing.
         */
        private const val MAX_UPDATE_INTERVAL_MS = 1000L
        /**
         * Lower bound on the delay between updates while playing, so at high playback speeds
         * progress is emitted at most every 200 ms.
         */
        private const val DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS = 200L
    }

    private var audioFocusCallback: ((Int) -> Unit)? = null
    private var onFirstAudioPrepareListener: (() -> Boolean)? = null
    /**
     * Set only when the first-prepare listener returns true, so a null listener or one returning
     * false is asked again on the next audio play.
     */
    private var hasNotifiedFirstAudioPrepare = false

    /**
     * 标记是否保持音频焦点
     */
    internal var keepsAudioFocus = false
        private set

    /**
     * 此参数为书籍ID
     */
    var bookId: String? = null

    private var progressJob: Job? = null

    /**
     * The focus listener is wrapped so the manager's own handling runs before the user callback.
     * audioFocusCallback is read on every change, so a callback set later still takes effect.
     */
    internal val audioManager: IAudioManager by lazy {
        DefaultAudioManager(context.applicationContext, this).also { audioManager ->
            val originalListener = audioManager.onAudioFocusChangeListener
            audioManager.onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
                originalListener.onAudioFocusChange(focusChange)
                audioFocusCallback?.invoke(focusChange)
            }
        }
    }

    /**
     * Passing audioManager here forces the lazy manager to be built during construction.
     */
    private val observer = PlayerLifecycleObserver(this, audioManager)

    /**
     * With no replay or buffer, emit suspends until every current collector takes the value, and a
     * value emitted with no collector is dropped.
     */
    private val _progressFlow = MutableSharedFlow<Long>()
    val progressFlow: SharedFlow<Long> = _progressFlow.asSharedFlow()

    init {
        lifecycleOwner.lifecycle.addObserver(observer)
        addListener(object: PlayerListener {
            override fun onEvents(player: IMediaPlayer, events: Player.Events) {
                super.onEvents(player, events)
                if (events.containsAny(
                        Player.EVENT_PLAY_WHEN_READY_CHANGED,
                        Player.EVENT_PLAYBACK_STATE_CHANGED,
                        Player.EVENT_IS_PLAYING_CHANGED,
                        Player.EVENT_AVAILABLE_COMMANDS_CHANGED,
                    )
                ) {
                    updateProgress()
                }
            }
        })
    }

    /**
     * 设置是否保持焦点
     */
    fun setRetainAudioFocus(retain: Boolean) {
        // Only a real change does anything. Turning retention off abandons focus, while turning it
        // on does not request focus here.
        if (keepsAudioFocus != retain) {
            keepsAudioFocus = retain
            if (!retain) {
                audioManager.abandonAudioFocus()
            }
        }
    }

    /**
     * 设置音频焦点变化回调
     * @param listener 当音频焦点变化时触发的回调，参数为焦点变化的类型值
     */
    fun setOnAudioFocusChangeListener(listener: ((Int) -> Unit)?) {
        audioFocusCallback = listener
    }

    /**
     * 设置是否自动暂停
     * @param autoPause 如果为true，当Activity暂停时自动暂停播放；如果为false，则不自动暂停
     */
    fun setAutoPause(autoPause: Boolean) {
        observer.setAutoPause(autoPause)
    }

    /**
     * 设置首次音频播放准备就绪时的回调监听器
     * @param listener 当音频准备就绪时触发的回调函数，返回Boolean表示是否处理该事件
     */
    fun setOnFirstAudioPrepareListener(listener: (() -> Boolean)?): NBPlayer {
        onFirstAudioPrepareListener = listener
        return this
    }

    /**
     * 播放视频
     * @param path 视频路径
     * @param isEncrypted 是否加密
     * @param autoPause 是否自动暂停
     * @param autoPlay 是否自动播放
     */
    fun playVideo(path: String?, isEncrypted: Boolean = false, autoPause: Boolean = false, autoPlay: Boolean = true) {
        // A blank path, or encrypted playback without a bookId, is ignored silently with no error
        // or callback.
        if(path.isNullOrBlank()) return
        if (isEncrypted && bookId.isNullOrBlank()) {
            return
        }
        val uri = Uri.parse(path)
        // Because autoPause defaults to false, each playVideo call overrides an earlier
        // setAutoPause(true) unless true is passed again.
        observer.setAutoPause(autoPause)
        playWhenReady = autoPlay
        setUri(bookId ?: "", uri, isEncrypted)
    }

    /**
     * 播放音频（支持单个音频单元）
     *
     * @param path 音频路径
     * @param isEncrypted 是否加密
     * @param startMs 起始时间（毫秒）
     * @param stopMs 结束时间（毫秒）
     * @param autoPlay 是否自动播放
     *
     */
    fun playAudio(
        path: String?, isEncrypted: Boolean = false,
        startMs: Long = C.TIME_UNSET, stopMs: Long = C.TIME_UNSET, autoPlay: Boolean = true,
    ) {
        if(path.isNullOrBlank()) return
        if(isEncrypted && bookId.isNullOrBlank()) return
        playInnerAudio(listOf(path), isEncrypted, startMs, stopMs, autoPlay)
    }

    /**
     * 播放音频
     *
     * @param pathList 音频路径列表
     * @param isEncrypted 是否加密
     * @param autoPlay 是否自动播放
     */
    fun playAudio(pathList: List<String>, isEncrypted: Boolean = false, autoPlay: Boolean = true) {
        // Unlike the single-path overload, an empty list is not rejected here and goes straight to
        // setUriList.
        if (isEncrypted && bookId.isNullOrBlank()) return
        playInnerAudio(pathList, isEncrypted = isEncrypted, startMs = C.TIME_UNSET, stopMs = C.TIME_UNSET, autoPlay = autoPlay)
    }

    private var audioListener: AudioListener? = null

    /**
     * 播放内部音频的简单实现
     */
    private fun playInnerAudio(
        path: List<String>,
        isEncrypted: Boolean = false,
        startMs: Long, stopMs: Long, autoPlay: Boolean = true,
    ) {
        // 通知首个音频播放准备
        if(!hasNotifiedFirstAudioPrepare) {
            // Runs before focus is requested, so the listener fires even if focus is later denied.
            hasNotifiedFirstAudioPrepare = onFirstAudioPrepareListener?.invoke() ?: false
        }
        // 请求音频焦点
        audioManager.requestAudioFocus { granted ->
            if (granted) {
                // 注册音频播放监听器
                audioListener?.let { removeListener(it) }
                audioListener = AudioListener(audioManager, stopMs, this)
                // The previous AudioListener is removed first, so only one per player stays
                // registered across repeated play calls.
                addListener(audioListener!!)

                playWhenReady = autoPlay
                setUriList(bookId ?: "", path.map { Uri.parse(it) }.toTypedArray(), isEncrypted)

                // C.TIME_UNSET is negative, so the default start value skips the seek, as does 0.
                // The seek comes after setUriList so it applies to the new media.
                if(startMs > 0) {
                    seekTo(startMs)
                }
            } else {
                Log.d(TAG, "requestAudioFocus failed")
            }
        }
    }

    private fun updateProgress() {
        // With a zero duration no polling loop is started, and any running one is left in place.
        if(duration == 0L) return
        // Cancelling first keeps a single polling loop alive however many events arrive.
        progressJob?.cancel()
        // Launched in the owner's lifecycleScope, so the loop also stops when the owner is
        // destroyed.
        progressJob = lifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                val currentPosition = currentPosition
                val state = playbackState
                if (isPlaying) {
                    sendProgress(currentPosition)
                    // Calculate delay for the next update based on playback speed and interval
                    val mediaTimeDelayMs = min(
                        MAX_UPDATE_INTERVAL_MS.toDouble(),
                        (MAX_UPDATE_INTERVAL_MS - currentPosition % MAX_UPDATE_INTERVAL_MS).toDouble()
                    ).toLong()
                    val playbackSpeed = this@NBPlayer.playbackSpeed
                    // Media time is converted to wall time. For example, 650 ms at speed 1.5
                    // becomes 433 ms, and at speed 4 it becomes 162 ms, which the next step raises
                    // to 200.
                    val accurateUpdateDelayMs =
                        if (playbackSpeed > 0) {
                            (mediaTimeDelayMs / playbackSpeed).toLong()
                        } else {
                            MAX_UPDATE_INTERVAL_MS // Fallback for zero/negative speed
                        }
                    // The final required delay is bounded by min/max intervals
                    // Ensure that at least a minimal update interval is always present
                    val delayMs =
                        max(accurateUpdateDelayMs, DEFAULT_TIME_BAR_MIN_UPDATE_INTERVAL_MS)
                    delay(delayMs)

                } else if (state == Player.STATE_ENDED || state == Player.STATE_IDLE) {
                    // Emitting the duration lets collectors show the end position. cancel() then
                    // stops this coroutine, so the loop exits at its next isActive check.
                    sendProgress(duration)
                    cancel()

                } else {
                    // Not playing but neither ended nor idle (e.g. buffering or paused): check again later
                    delay(MAX_UPDATE_INTERVAL_MS)
                }
            }
        }
    }

    private suspend fun sendProgress(position: Long) {
        // Listeners are notified only after emit returns, so a slow flow collector also delays
        // onProgressUpdate.
        _progressFlow.emit(position)
        playerListeners.forEach {
            it.onProgressUpdate(position)
        }
    }
}
