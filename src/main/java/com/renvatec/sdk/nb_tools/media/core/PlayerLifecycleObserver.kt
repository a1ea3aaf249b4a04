/*
 * Ties a player to a page lifecycle: it pauses on onPause when autoPause is on, and on onDestroy
 * it detaches itself, gives up audio focus and releases the player.
 */
package com.renvatec.sdk.nb_tools.media.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renvatec.sdk.nb_tools.media.NBPlayer
import com.renvatec.sdk.nb_tools.media.audio.IAudioManager

/**
 * 页面暂停时（开启自动暂停）暂停播放，页面销毁时释放播放器与音频焦点。
 */
class PlayerLifecycleObserver(
    private val player: NBPlayer,
    private val audioManager: IAudioManager
) : DefaultLifecycleObserver {

    /**
     * On by default, so pausing happens unless setAutoPause(false) is called.
     */
    private var autoPause = true

    fun setAutoPause(autoPause: Boolean) {
        this.autoPause = autoPause
    }

    override fun onPause(owner: LifecycleOwner) {
        if (autoPause && player.isPlaying) player.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        audioManager.abandonAudioFocus()
        player.release()
    }
}
