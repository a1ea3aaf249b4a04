/*
 * Stand-in for the speech-evaluation engine SDK (com.xs.SingEngine), not the engine itself: only the
 * members EvaluationManager calls. It has no server, licence, VAD or native resources (their settings
 * are accepted and ignored). It records from the microphone through android.media.AudioRecord
 * (16 kHz, mono, 16 bit; saved as WAV at the wav path), reports the volume, and answers a started
 * evaluation with a result in the engine's JSON shape built from the request's reference text. It
 * recognises no speech: each word (Chinese: character; paragraph: sentence) of the reference text gets
 * the share of voiced 20 ms frames in its equal slice of the recording as its score.
 */
package com.xs

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.constraint.ResultBody
import com.xs.impl.ResultListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import kotlin.math.log10
import kotlin.math.roundToInt
import kotlin.math.sqrt

class SingEngine private constructor() {
    private var listener: ResultListener? = null
    private var audioErrorCallback: ((Int) -> Unit)? = null
    private var startCfg: JSONObject? = null
    private var wavPath: String? = null

    @Volatile
    private var stopRequested = false

    @Volatile
    private var cancelled = false

    fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    fun setAudioErrorCallback(callback: (Int) -> Unit) {
        audioErrorCallback = callback
    }

    fun setServerType(type: String?) {}
    fun setLogEnable(level: Long) {}
    fun setServerTimeout(seconds: Long) {}
    fun setNewCfg(cfg: JSONObject) {}
    fun setOpenVad(open: Boolean, model: String) {}
    fun setFrontVadTime(millis: Long) {}
    fun setBackVadTime(millis: Long) {}
    fun setVadEnable(enable: Int) {}
    fun setNativeZip(name: String) {}
    fun setHttpsDNSRequest() {}
    fun setEnableContonative(enable: Int) {}

    fun buildInitJson(appKey: String, secretKey: String): JSONObject =
        JSONObject().put("appKey", appKey).put("secretKey", secretKey)

    fun createEngine() {
        listener?.onReady()
    }

    fun buildStartJson(userId: String?, request: JSONObject): JSONObject = JSONObject()
        .put("app", JSONObject().put("userId", userId ?: ""))
        .put("audio", JSONObject().put("audioType", "wav").put("sampleRate", SAMPLE_RATE).put("channel", 1))
        .put("request", request)

    fun setStartCfg(cfg: JSONObject) {
        startCfg = cfg
    }

    fun setWavPath(path: String?) {
        wavPath = path
    }

    /** Records until stop or cancel; after stop the result and the end report follow. */
    fun start() {
        stopRequested = false
        cancelled = false
        val request = startCfg?.optJSONObject("request") ?: JSONObject()
        val path = wavPath
        thread(name = "SingEngine") {
            val record = try {
                val min = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
                AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, maxOf(min, FRAME * 8))
            } catch (e: Exception) {
                null
            }
            if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
                record?.release()
                audioErrorCallback?.invoke(AUDIO_ERROR)
                return@thread
            }
            val voiced = ArrayList<Boolean>()
            val samples = ShortArray(FRAME)
            val bytes = ByteBuffer.allocate(FRAME * 2).order(ByteOrder.LITTLE_ENDIAN)
            val wav = path?.let { RandomAccessFile(it, "rw").apply { setLength(0); write(ByteArray(44)) } }
            record.startRecording()
            listener?.onBegin()
            while (!stopRequested) {
                val n = record.read(samples, 0, FRAME)
                if (n <= 0) break
                val rms = rms(samples, n)
                voiced += rms > VOICED_RMS
                listener?.onUpdateVolume((20 * log10(maxOf(rms, 1.0)) * 100 / 90.3).roundToInt())
                bytes.clear()
                for (i in 0 until n) bytes.putShort(samples[i])
                wav?.write(bytes.array(), 0, n * 2)
                listener?.onRecordingBuffer(bytes.array(), n * 2)
            }
            record.stop()
            record.release()
            wav?.run { seek(0); write(wavHeader(length() - 44)); close() }
            listener?.onRecordStop()
            if (!cancelled) answer(request, voiced)
        }
    }

    /** Evaluates a local WAV (16 kHz mono 16 bit) or raw PCM file instead of recording. */
    fun startWithPCM(path: String?) {
        stopRequested = false
        cancelled = false
        val request = startCfg?.optJSONObject("request") ?: JSONObject()
        thread(name = "SingEngine") {
            val file = path?.let { File(it) }
            if (file == null || !file.canRead()) {
                listener?.onEnd(ResultBody(FILE_ERROR, "音频文件无法读取: $path"))
                return@thread
            }
            val data = file.readBytes()
            val start = if (data.size >= 44 && String(data, 0, 4) == "RIFF") 44 else 0
            val pcm = ByteBuffer.wrap(data, start, data.size - start).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            val voiced = ArrayList<Boolean>()
            val samples = ShortArray(FRAME)
            listener?.onBegin()
            while (pcm.remaining() > 0 && !cancelled) {
                val n = minOf(FRAME, pcm.remaining())
                pcm.get(samples, 0, n)
                voiced += rms(samples, n) > VOICED_RMS
            }
            if (!cancelled) answer(request, voiced)
        }
    }

    fun stop() {
        stopRequested = true
    }

    fun cancel() {
        cancelled = true
        stopRequested = true
    }

    fun deleteSafe() {
        cancel()
        listener = null
    }

    private fun answer(request: JSONObject, voiced: List<Boolean>) {
        val coreType = request.optString("coreType")
        val refText = request.optString("refText")
        val paragraph = coreType.startsWith("en.pred")
        val chinese = coreType.startsWith("cn.") && !coreType.endsWith(".raw")
        val units = when {
            paragraph -> refText.split(Regex("(?<=[.!?])\\s+"))
            chinese -> refText.filter { Character.isLetterOrDigit(it) }.map { it.toString() }
            else -> refText.split(Regex("\\s+")).map { it.trim { c -> !Character.isLetterOrDigit(c) } }
        }.filter { it.isNotBlank() }
        val scores = units.indices.map { i ->
            val slice = voiced.subList(i * voiced.size / units.size, (i + 1) * voiced.size / units.size)
            if (slice.isEmpty()) 0 else 100 * slice.count { it } / slice.size
        }
        val overall = if (scores.isEmpty()) 0 else scores.average().roundToInt()
        val details = JSONArray()
        units.forEachIndexed { i, unit ->
            details.put(
                if (paragraph) JSONObject().put("text", unit).put("score", scores[i])
                else JSONObject().put("char", unit).put("score", scores[i])
                    .apply { if (chinese) put("chn_char", unit) }
            )
        }
        val result = JSONObject()
            .put("overall", overall).put("pron", overall).put("accuracy", overall)
            .put("integrity", if (scores.isEmpty()) 0 else 100 * scores.count { it > 0 } / scores.size)
            .put("fluency", if (paragraph) overall else JSONObject().put("overall", overall))
            .put("rank", request.optInt("rank", 100))
            .put("wavetime", voiced.size * 20L)
            .put("details", details)
        listener?.onResult(
            JSONObject().put("refText", refText).put("result", result)
                .put("params", JSONObject().put("request", request))
        )
        listener?.onEnd(ResultBody(0, ""))
    }

    private fun rms(samples: ShortArray, n: Int): Double {
        var sum = 0.0
        for (i in 0 until n) sum += samples[i].toDouble() * samples[i]
        return sqrt(sum / n)
    }

    private fun wavHeader(dataBytes: Long): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt((36 + dataBytes).toInt()).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
        .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataBytes.toInt())
        .array()

    companion object {
        /** Stand-in code: the microphone could not be opened. */
        const val AUDIO_ERROR = 70001

        /** Stand-in code: the local audio file could not be read. */
        const val FILE_ERROR = 70002

        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

        // 20 ms at 16 kHz; a frame counts as voiced above about -40 dBFS
        private const val FRAME = 320
        private const val VOICED_RMS = 330.0

        fun newInstance(context: Context): SingEngine = SingEngine()
    }
}
