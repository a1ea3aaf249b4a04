package com.renvatec.sdk.bookreader.helper

import androidx.media3.common.Player

import com.renvatec.sdk.nb_tools.media.core.IMediaPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener

/**
 * Player events of the reading player, handed to the helper: the end of a sentence (or of a
 * broken one) moves reading on to the next. The other callbacks do nothing.
 */
class PlayerListenerAdapter(var helper: BaseReadingHelper): PlayerListener {

    override fun onPlayerStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) helper.trackPlayEndToNext()
    }

    override fun onEvents(player: IMediaPlayer, events: Player.Events) {
    }

    override fun onPlayerError(e: Exception) {
        // A sentence that cannot be played is skipped, so reading does not stall on it.
        helper.trackPlayEndToNext()
    }

    override fun onProgressUpdate(progress: Long) {
    }

    override fun onPlayerSpeedChanged(speed: Float) {
    }

    override fun onVolumeChanged(volume: Float) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }
}
