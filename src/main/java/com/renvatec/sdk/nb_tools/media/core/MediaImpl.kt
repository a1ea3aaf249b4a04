/*
 * Wraps one ExoPlayer and turns its Player.Listener callbacks into calls on the registered
 * PlayerListener list, passing itself rather than the ExoPlayer to onEvents. Loading replaces the
 * whole playlist with items built from the URIs and prepares the player at once. The remaining
 * members read from ExoPlayer or pass calls straight to it.
 */
package com.renvatec.sdk.nb_tools.media.core

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * media3 ExoPlayer 实现；须在主线程创建，回调也在主线程。
 * 加密媒体（isEncrypted）按服务端给出的内容播放，这里不做解密。
 */
class MediaImpl(context: Context) : IMediaPlayer {

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    /**
     * Copy-on-write, so listeners may add or remove themselves during a dispatch without
     * disturbing the iteration in progress.
     */
    private val listeners = CopyOnWriteArrayList<PlayerListener>()

    override val playerListeners: Iterable<PlayerListener>
        get() = listeners

    init {
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                listeners.forEach { it.onEvents(this@MediaImpl, events) }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                listeners.forEach { it.onPlayerStateChanged(playbackState) }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                listeners.forEach { it.onIsPlayingChanged(isPlaying) }
            }

            override fun onVolumeChanged(volume: Float) {
                listeners.forEach { it.onVolumeChanged(volume) }
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                // Only the speed from the playback parameters reaches listeners; pitch is not
                // forwarded.
                listeners.forEach { it.onPlayerSpeedChanged(playbackParameters.speed) }
            }

            override fun onPlayerError(error: PlaybackException) {
                listeners.forEach { it.onPlayerError(error) }
            }
        })
    }

    override fun addListener(listener: PlayerListener) {
        // Adding the same listener twice keeps a single entry, so it is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    override var playWhenReady: Boolean
        get() = player.playWhenReady
        set(value) {
            player.playWhenReady = value
        }

    override fun setUri(bookId: String, uri: Uri, isEncrypted: Boolean) {
        // A single URI becomes a one-item playlist, so both entry points share the same loading
        // path.
        setUriList(bookId, arrayOf(uri), isEncrypted)
    }

    override fun setUriList(bookId: String, uris: Array<Uri>, isEncrypted: Boolean) {
        // setMediaItems replaces any current items; each item's media id is its URI string, which
        // getCurrentMediaItem can later expose.
        player.setMediaItems(uris.map { MediaItem.Builder().setUri(it).setMediaId(it.toString()).build() })
        // prepare starts loading at once; playback begins when ready only if playWhenReady is
        // true.
        player.prepare()
    }

    override fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    /**
     * ExoPlayer reports C.TIME_UNSET until the length is known; that value becomes 0, so callers
     * never see the sentinel.
     */
    override val duration: Long
        get() = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L

    override val currentPosition: Long
        get() = player.currentPosition

    override val playbackState: Int
        get() = player.playbackState

    override val isPlaying: Boolean
        get() = player.isPlaying

    override var playbackSpeed: Float
        get() = player.playbackParameters.speed
        set(value) = player.setPlaybackSpeed(value)

    override val mediaItemCount: Int
        get() = player.mediaItemCount

    override fun getCurrentMediaItem(): MediaItem? = player.currentMediaItem

    override fun play() = player.play()

    override fun pause() = player.pause()

    override fun stop() = player.stop()

    override fun release() = player.release()
}
