/*
 * Watches one playback to pause it at a stop position, and gives up audio focus when playback ends
 * or goes idle unless the player keeps focus.
 */
package com.renvatec.sdk.nb_tools.media.audio

import androidx.media3.common.C
import androidx.media3.common.Player
import com.renvatec.sdk.nb_tools.media.NBPlayer
import com.renvatec.sdk.nb_tools.media.core.PlayerListener

/**
 * 一次音频播放：到达 [stopMs] 时暂停；播放结束后（不保持焦点时）释放音频焦点。
 */
class AudioListener(
    private val audioManager: IAudioManager,
    private val stopMs: Long,
    private val player: NBPlayer
) : PlayerListener {

    override fun onProgressUpdate(position: Long) {
        // A stopMs of C.TIME_UNSET, zero or less means play to the end; with stopMs 5000, the
        // first update at or past 5000 pauses.
        if (stopMs != C.TIME_UNSET && stopMs > 0 && position >= stopMs && player.isPlaying) {
            player.pause()
        }
    }

    override fun onPlayerStateChanged(playbackState: Int) {
        if ((playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) && !player.keepsAudioFocus) {
            audioManager.abandonAudioFocus()
        }
    }
}
