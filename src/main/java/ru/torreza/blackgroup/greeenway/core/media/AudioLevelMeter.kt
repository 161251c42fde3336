package ru.torreza.blackgroup.greeenway.core.media

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.mutableFloatStateOf
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt

/**
 * Пишет микрофон в PCM-файл (16 бит, моно, [SAMPLE_RATE] Гц) и отдаёт уровень голоса 0..1
 * для эквалайзера. [stop] можно звать сколько угодно раз.
 */
class AudioLevelMeter {
    private val _level = mutableFloatStateOf(0f)
    val level: FloatState get() = _level

    @Volatile private var running = false
    private var thread: Thread? = null

    /** Starts recording into [out]; false when the microphone can't be opened. */
    @SuppressLint("MissingPermission")
    fun start(out: File): Boolean {
        if (running) return true
        val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = runCatching {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer, 4096) * 2)
        }.getOrNull()?.takeIf { it.state == AudioRecord.STATE_INITIALIZED } ?: return false
        running = true
        record.startRecording()
        thread = Thread {
            val buffer = ShortArray(2048)
            val bytes = ByteArray(buffer.size * 2)
            FileOutputStream(out).use { stream ->
                while (running) {
                    val n = record.read(buffer, 0, buffer.size)
                    if (n <= 0) continue
                    var sum = 0.0
                    for (i in 0 until n) {
                        val v = buffer[i].toInt()
                        sum += v.toDouble() * v
                        bytes[2 * i] = (v and 0xFF).toByte()
                        bytes[2 * i + 1] = (v shr 8 and 0xFF).toByte()
                    }
                    stream.write(bytes, 0, n * 2)
                    // RMS against a loud voice (about a quarter of full scale) gives 0..1.
                    _level.floatValue = (sqrt(sum / n) / 8000.0).toFloat().coerceIn(0f, 1f)
                }
            }
            runCatching { record.stop() }
            record.release()
        }.apply { name = "audio-level-meter"; start() }
        return true
    }

    fun stop() {
        running = false
        thread?.join(1_000)
        thread = null
        _level.floatValue = 0f
    }

    companion object {
        const val SAMPLE_RATE = 44_100
    }
}
