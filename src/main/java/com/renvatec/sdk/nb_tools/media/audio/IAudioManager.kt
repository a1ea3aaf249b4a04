/*
 * Abstracts getting and giving up audio focus, and reports the grant through a callback.
 */
package com.renvatec.sdk.nb_tools.media.audio

/**
 * 音频焦点
 */
interface IAudioManager {
    /** 申请焦点，结果（是否获得）回调 [callback] */
    fun requestAudioFocus(callback: (granted: Boolean) -> Unit)

    fun abandonAudioFocus()
}
