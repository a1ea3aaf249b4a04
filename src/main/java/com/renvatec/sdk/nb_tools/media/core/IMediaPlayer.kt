/*
 * Common playback contract that hides the engine: callers load one or more URIs, control play,
 * pause, seek and speed, read state, and receive events through registered PlayerListener
 * instances.
 */
package com.renvatec.sdk.nb_tools.media.core

import android.net.Uri
import androidx.media3.common.MediaItem

/**
 * 播放器接口（音频、视频）
 */
interface IMediaPlayer {
    val playerListeners: Iterable<PlayerListener>

    fun addListener(listener: PlayerListener)

    fun removeListener(listener: PlayerListener)

    var playWhenReady: Boolean

    /** 播放一个媒体，[bookId] 为加密媒体所属的书 */
    fun setUri(bookId: String, uri: Uri, isEncrypted: Boolean)

    /** 顺序播放多个媒体 */
    fun setUriList(bookId: String, uris: Array<Uri>, isEncrypted: Boolean)

    fun seekTo(positionMs: Long)

    /**
     * MediaImpl reports 0 while the length is still unknown.
     */
    val duration: Long

    val currentPosition: Long

    /** Player.STATE_* */
    val playbackState: Int

    val isPlaying: Boolean

    var playbackSpeed: Float

    val mediaItemCount: Int

    fun getCurrentMediaItem(): MediaItem?

    fun play()

    fun pause()

    fun stop()

    fun release()
}
