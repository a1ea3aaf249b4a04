/*
 * Callbacks a player sends to observers; every method has an empty default, so an implementation
 * overrides only the events it needs.
 */
package com.renvatec.sdk.nb_tools.media.core

import androidx.media3.common.Player

/**
 * 播放器事件，按需覆写
 */
interface PlayerListener {
    fun onEvents(player: IMediaPlayer, events: Player.Events) {}

    /** [playbackState] 为 Player.STATE_* */
    fun onPlayerStateChanged(playbackState: Int) {}

    fun onIsPlayingChanged(isPlaying: Boolean) {}

    fun onProgressUpdate(position: Long) {}

    fun onVolumeChanged(volume: Float) {}

    fun onPlayerSpeedChanged(speed: Float) {}

    fun onPlayerError(error: Exception) {}
}
