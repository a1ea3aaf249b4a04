/*
 * Plays short sounds from files or assets through one SoundPool created on the first play. The
 * first request for a name loads the sound and parks the play in pendingPlays until the
 * load-complete callback starts it. Later requests reuse the cached soundId. Stream ids are kept
 * per name and for the latest play, so they can be stopped. When the lifecycle of the caller that
 * created the pool is destroyed, the pool and all maps are cleared.
 */
package com.renvatec.sdk.nb_tools.sound_pool

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renvatec.sdk.nb_tools.getContext
import com.renvatec.sdk.nb_tools.log.NBLog

/**
 * 基于 android.media.SoundPool：音效首次播放时加载并缓存，之后直接播放。
 */
class SoundPoolDelegate : SoundPoolInterface {

    private var soundPool: SoundPool? = null

    /** 名称 -> soundId */
    private val soundIds = HashMap<String, Int>()

    /** soundId -> 加载完成后要播放的（名称, 循环次数） */
    private val pendingPlays = HashMap<Int, Pair<String, Int>>()

    /** 名称 -> 最近一次的 streamId */
    private val streamIds = HashMap<String, Int>()
    private var currentStreamId = 0
    private var isMute = false

    private fun LifecycleOwner.pool(): SoundPool = soundPool ?: SoundPool.Builder()
        .setMaxStreams(MAX_STREAMS)
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        )
        .build().also { pool ->
            soundPool = pool
            // Only loads started by play wait here; a non-zero status means the load failed and
            // nothing plays.
            pool.setOnLoadCompleteListener { _, soundId, status ->
                val (name, loop) = pendingPlays.remove(soundId) ?: return@setOnLoadCompleteListener
                if (status == 0) start(pool, name, soundId, loop)
            }
            // The observer is added once, to the owner whose call created the pool.
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) = release()
            })
        }

    override fun LifecycleOwner.muteAllSound(isMute: Boolean) {
        this@SoundPoolDelegate.isMute = isMute
        if (isMute) soundPool?.autoPause()
    }

    override fun LifecycleOwner.playFileSound(name: String, loop: Int) {
        play(name, loop) { pool -> pool.load(name, 1) }
    }

    override fun LifecycleOwner.playSound(name: String, loop: Int) {
        val context: Context = getContext()
        play(name, loop) { pool -> context.assets.openFd(name).use { pool.load(it, 1) } }
    }

    private fun LifecycleOwner.play(name: String, loop: Int, load: (SoundPool) -> Int) {
        // While muted, requests are dropped rather than queued.
        if (isMute) return
        val pool = pool()
        val soundId = soundIds[name]
        if (soundId != null) {
            start(pool, name, soundId, loop)
            return
        }
        try {
            val newId = load(pool)
            soundIds[name] = newId
            // Keyed by the new soundId so the load callback can find the name and loop count.
            pendingPlays[newId] = name to loop
        } catch (e: Exception) {
            NBLog.d(TAG, "load sound $name failed: ${e.message}")
        }
    }

    private fun start(pool: SoundPool, name: String, soundId: Int, loop: Int) {
        // loop 0 plays once, 2 plays three times, and -1 repeats until stopped. SoundPool returns
        // 0 when it cannot start a stream, which stopCurrent treats as nothing to stop.
        currentStreamId = pool.play(soundId, 1f, 1f, 1, loop, 1f)
        streamIds[name] = currentStreamId
    }

    override fun stopCurrent() {
        if (currentStreamId != 0) soundPool?.stop(currentStreamId)
    }

    override fun stopWithName(name: Any) {
        streamIds.remove(name.toString())?.let { soundPool?.stop(it) }
    }

    private fun release() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
        pendingPlays.clear()
        streamIds.clear()
    }

    private companion object {
        const val TAG = "SoundPoolDelegate"
        const val MAX_STREAMS = 6
    }
}
