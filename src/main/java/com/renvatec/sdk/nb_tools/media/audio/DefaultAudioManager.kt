/*
 * Holds system audio focus for one player and pauses or resumes that player as focus changes.
 * requestAudioFocus and abandonAudioFocus keep a local hasFocus flag, so repeated calls do not
 * reach the system twice. From API 26 on they use one lazily built AudioFocusRequest; below that
 * they use the stream-based calls. Both paths are tied to the same focusListener. The system sends
 * focus events to focusListener, which hands them to the replaceable onAudioFocusChangeListener.
 */
package com.renvatec.sdk.nb_tools.media.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.renvatec.sdk.nb_tools.media.NBPlayer

/**
 * 系统音频焦点：失去焦点时暂停，短暂失去后重新获得时继续播放。
 */
class DefaultAudioManager(context: Context, private val player: NBPlayer) : IAudioManager {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var hasFocus = false
    /**
     * Set on a transient loss only if the player was playing, so a later gain resumes only
     * playback that this class paused.
     */
    private var pausedByTransientLoss = false

    var onAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    hasFocus = true
                    if (pausedByTransientLoss) player.play()
                    pausedByTransientLoss = false
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    hasFocus = false
                    pausedByTransientLoss = false
                    player.pause()
                }
                // Ducking is handled like a transient loss: playback pauses instead of lowering
                // its volume.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    pausedByTransientLoss = player.isPlaying
                    player.pause()
                }
            }
        }

    // Reads the listener at event time, so a replaced onAudioFocusChangeListener is used.
    private val focusListener = AudioManager.OnAudioFocusChangeListener {
        onAudioFocusChangeListener.onAudioFocusChange(it)
    }

    private val focusRequest: AudioFocusRequest? by lazy {
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                )
                .setOnAudioFocusChangeListener(focusListener)
                .build()
        } else {
            null
        }
    }

    override fun requestAudioFocus(callback: (granted: Boolean) -> Unit) {
        // If focus is already held, the system is not asked again and the callback gets true at
        // once.
        if (!hasFocus) {
            @Suppress("DEPRECATION")
            val result = if (Build.VERSION.SDK_INT >= 26) {
                audioManager.requestAudioFocus(focusRequest!!)
            } else {
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
            hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        callback(hasFocus)
    }

    override fun abandonAudioFocus() {
        // With no focus held nothing is sent, so a second abandon does nothing.
        if (!hasFocus) return
        hasFocus = false
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= 26) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(focusListener)
        }
    }
}
