package com.renvatec.sdk.nb_tools.media

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.media3.common.Player
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NBPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.nanoTime() + 20_000_000_000
        while (!done() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
    }

    @Test
    fun playsToTheEndThenPausesAndStops() {
        val wav = File(app.cacheDir, "speech.wav")
        javaClass.getResourceAsStream("/audio/speech.wav")!!.use { i -> wav.outputStream().use { i.copyTo(it) } }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val player = NBPlayer(owner, app)
        val events = mutableListOf<String>()
        player.addListener(object : PlayerListener {
            override fun onPlayerStateChanged(playbackState: Int) { events += "state$playbackState" }
            override fun onIsPlayingChanged(isPlaying: Boolean) { events += "playing=$isPlaying" }
            override fun onPlayerError(error: Exception) { events += "error $error" }
        })

        player.playAudio(wav.absolutePath)
        idleUntil { "state${Player.STATE_ENDED}" in events || events.any { it.startsWith("error") } }
        assertEquals(listOf("state2", "state3", "playing=true", "state4", "playing=false"), events)
        assertEquals(player.duration, player.currentPosition)

        events.clear()
        player.playAudio(wav.absolutePath)
        player.pause()
        idleUntil { player.playbackState == Player.STATE_READY }
        // it stays paused where it was
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(1) }
        assertEquals(Player.STATE_READY, player.playbackState)
        assertFalse(player.isPlaying)
        assertTrue(player.currentPosition < player.duration)

        player.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        owner.registry.currentState = Lifecycle.State.DESTROYED
    }
}
