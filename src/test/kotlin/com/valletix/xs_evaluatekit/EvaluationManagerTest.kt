package com.valletix.xs_evaluatekit

import android.Manifest
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.valletix.xs_evaluatekit.data.EngineInitCallback
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationCoreType
import com.valletix.xs_evaluatekit.data.EvaluationEngineConfig
import com.valletix.xs_evaluatekit.data.EvaluationErrorCode
import com.valletix.xs_evaluatekit.data.EvaluationParam
import com.xs.SingEngine
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class EvaluationManagerTest {
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()
    private val inits = ArrayList<String>()
    private val results = ArrayList<EvalResult>()
    private val errors = ArrayList<EvaluationErrorCode>()
    private val callback = object : EvaluationCallback {
        override fun onResult(result: EvalResult) { results += result }
        override fun onVolume(volume: Int) {}
        override fun onError(error: EvaluationErrorCode) { errors += error }
    }

    private fun manager(type: EvaluationCoreType = EvaluationCoreType.ENGLISH_SENTENCE) = EvaluationManager(
        activity, EvaluationEngineConfig.Builder().userId("u1").file(File(activity.cacheDir, "eval"))
            .evalType(type)
            .engineInitCallback(object : EngineInitCallback {
                override fun onInitResult(success: Boolean, code: Int, msg: String) { inits += "$success $code $msg" }
            }).build()
    )

    /** The caller check refuses this app; the test starts where the init would go on: the engine created and ready. */
    private fun readyManager(type: EvaluationCoreType = EvaluationCoreType.ENGLISH_SENTENCE): EvaluationManager = manager(type).apply {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        createEngineBehindTheCallerCheck(activity)
        idleUntil { inits.size == 2 }
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.nanoTime() + 10_000_000_000
        while (!done() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    /** PCM in blocks of 10 frames (200 ms), each voiced (a tone) or silent. */
    private fun pcm(vararg voiced: Boolean): String = File(activity.cacheDir, "in.pcm").apply {
        writeBytes(voiced.flatMap { v -> (0 until 3200).flatMap { i ->
            val s = if (v) (3000 * sin(i * 0.3)).toInt() else 0
            listOf(s.toByte(), (s shr 8).toByte())
        } }.toByteArray())
    }.path

    @Test
    fun initIsRefusedByTheCallerCheck() {
        manager()
        assertEquals(listOf("false 0 引擎验证失败"), inits)
    }

    @Test
    fun sentenceIsRecordedAndScoredPerWord() {
        val manager = readyManager()
        assertEquals("true 0 初始化评测引擎成功", inits.last())
        val reads = AtomicInteger()
        // the microphone hears a voice for the first 20 frames, then silence
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(2)
                for (i in 0 until n) a[off + i] = if (reads.get() < 20) (3000 * sin(i * 0.3)).toInt().toShort() else 0
                reads.incrementAndGet()
                return n
            }
        })
        manager.startEval(EvaluationParam("Good morning, Miss Li.", evaluationCallback = callback))
        assertTrue(manager.isEvaluating())
        idleUntil { reads.get() >= 40 }
        manager.stopEval()
        idleUntil { results.isNotEmpty() }
        val result = results.single()
        assertFalse(manager.isEvaluating())
        assertEquals("success", result.result_type)
        assertEquals("Good morning, Miss Li.", result.content)
        assertEquals(listOf("Good", "morning", "Miss", "Li"), result.detail!!.map { it.word })
        assertEquals("100", result.detail!!.first().score)
        assertEquals("0", result.detail!!.last().score)
        assertTrue(result.score!! in 30f..70f)
        assertTrue(File(result.localpath!!).length() > 44 + 40 * 640)
    }

    @Test
    fun cancelEndsWithoutResult() {
        val manager = readyManager()
        manager.startEval(EvaluationParam("Hello", evaluationCallback = callback))
        manager.cancelEval()
        val until = System.nanoTime() + 500_000_000
        idleUntil { System.nanoTime() > until }
        assertFalse(manager.isEvaluating())
        assertTrue(results.isEmpty() && errors.isEmpty())
    }

    @Test
    fun destroyingTheOwnerReleasesTheEngine() {
        val manager = readyManager()
        val reads = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(2)
                reads.incrementAndGet()
                return n
            }
        })
        manager.startEval(EvaluationParam("Hello", evaluationCallback = callback))
        idleUntil { reads.get() > 5 }
        controller.destroy()
        // the recording stops with the released engine
        Thread.sleep(200)
        val stoppedAt = reads.get()
        Thread.sleep(200)
        assertEquals(stoppedAt, reads.get())
    }

    @Test
    fun errorsReachTheCallback() {
        val manager = readyManager()
        shadowOf(activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        manager.startEval(EvaluationParam("Hello", evaluationCallback = callback))
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        manager.startEval(EvaluationParam("", evaluationCallback = callback))
        manager.startEval(EvaluationParam("Hello", localWavPath = "/missing.wav", evaluationCallback = callback))
        idleUntil { errors.size == 3 }
        assertEquals(EvaluationErrorCode.EvaluationErrorNoPermission, errors[0])
        assertEquals(EvaluationErrorCode.CustomError(msg = "评测文本错误"), errors[1])
        assertEquals(SingEngine.FILE_ERROR, (errors[2] as EvaluationErrorCode.CustomError).code)
    }

    @Test
    fun paragraphRawAndAlphabetResults() {
        val manager = readyManager()
        fun eval(type: EvaluationCoreType, text: String): EvalResult {
            results.clear()
            manager.startEval(EvaluationParam(text, type, callback, localWavPath = pcm(true, false)))
            idleUntil { results.isNotEmpty() }
            return results.single()
        }
        val paragraph = eval(EvaluationCoreType.ENGLISH_PRED, "I like it. It is red.")
        assertEquals(listOf("I like it." to "100", "It is red." to "0"), paragraph.detail!!.map { it.word to it.score })
        assertEquals(50f, paragraph.fluency)
        val raw = eval(EvaluationCoreType.CHINESE_RAW, "ni3 lv4")
        assertEquals(listOf("nǐ", "lǜ"), raw.detail!!.map { it.chWord })
        assertTrue(raw.raw)
        val alpha = eval(EvaluationCoreType.ENGLISH_ALPHA, "Aa, Bb")
        assertEquals("a a bee bee", alpha.content)
        assertEquals(-1f, alpha.integrity)
        assertTrue(EvaluationUtil.isRaw("nǐ hǎo") && !EvaluationUtil.isRaw("你好") && !EvaluationUtil.isRaw("Hello"))
    }

    @Test
    fun theConfiguredAlphabetTypeConvertsTheTextOfACallThatGivesNone() {
        val manager = readyManager(EvaluationCoreType.ENGLISH_ALPHA)
        manager.startEval(EvaluationParam("Aa, Bb", evaluationCallback = callback, localWavPath = pcm(true, false)))
        idleUntil { results.isNotEmpty() }
        assertEquals("a a bee bee", results.single().content)
    }
}
