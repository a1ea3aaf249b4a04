package com.renvatec.sdk.bookreader.helper

import androidx.media3.common.Player

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener

/**
 * Each PlayerListener callback hands this adapter and its arguments to JniLib1789960911.cV and
 * returns nothing. Player events reach the helper only through that call.
 */
class PlayerListenerAdapter(var helper: BaseReadingHelper): PlayerListener {

    init {
        JniLib1789960911.cV(this, helper, 454)
    }

    override fun onPlayerStateChanged(playbackState: Int) {
        JniLib1789960911.cV(this, playbackState, 451)
    }

    override fun onEvents(player: IMediaPlayer, events: Player.Events) {
        JniLib1789960911.cV(this, player, events, 447)
    }

    override fun onPlayerError(e: Exception) {
        JniLib1789960911.cV(this, e, 449)
    }

    override fun onProgressUpdate(progress: Long) {
        JniLib1789960911.cV(this, progress, 452)
    }

    override fun onPlayerSpeedChanged(speed: Float) {
        JniLib1789960911.cV(this, speed, 450)
    }

    override fun onVolumeChanged(volume: Float) {
        JniLib1789960911.cV(this, volume, 453)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        JniLib1789960911.cV(this, isPlaying, 448)
    }
}
