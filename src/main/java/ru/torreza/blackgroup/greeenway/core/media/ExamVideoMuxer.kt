package ru.torreza.blackgroup.greeenway.core.media

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/**
 * Сводит видео осмотра (без звука) и записанный микрофоном PCM (16 бит, моно) в один MP4:
 * звук кодируется в AAC, видеодорожка копируется как есть.
 */
object ExamVideoMuxer {
    private const val AAC_BITRATE = 64_000
    private const val TIMEOUT_US = 10_000L

    /** false — свести не удалось; вызывающий отправит видео без звука. */
    fun mux(video: File, pcmAudio: File, sampleRate: Int, out: File): Boolean = runCatching {
        val extractor = MediaExtractor().apply { setDataSource(video.path) }
        val videoTrack = (0 until extractor.trackCount).first {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        }
        extractor.selectTrack(videoTrack)
        val muxer = MediaMuxer(out.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val outVideo = muxer.addTrack(extractor.getTrackFormat(videoTrack))
        val audio = encodeAac(pcmAudio, sampleRate)
        val outAudio = muxer.addTrack(audio.first)
        muxer.start()
        val buffer = ByteBuffer.allocate(2 * 1024 * 1024)
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
            muxer.writeSampleData(outVideo, buffer, info)
            extractor.advance()
        }
        audio.second.forEach { (data, sampleInfo) -> muxer.writeSampleData(outAudio, ByteBuffer.wrap(data), sampleInfo) }
        muxer.stop()
        muxer.release()
        extractor.release()
        out.length() > 0
    }.getOrDefault(false)

    private fun encodeAac(pcm: File, sampleRate: Int): Pair<MediaFormat, List<Pair<ByteArray, MediaCodec.BufferInfo>>> {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE)
        }
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        val samples = mutableListOf<Pair<ByteArray, MediaCodec.BufferInfo>>()
        var outputFormat = format
        val input = pcm.inputStream().buffered()
        var readBytes = 0L
        var inputDone = false
        val info = MediaCodec.BufferInfo()
        while (true) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val buf = codec.getInputBuffer(index)!!
                    val chunk = ByteArray(buf.remaining())
                    val n = input.read(chunk)
                    val timeUs = readBytes / 2 * 1_000_000L / sampleRate
                    if (n <= 0) {
                        codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        buf.put(chunk, 0, n)
                        codec.queueInputBuffer(index, 0, n, timeUs, 0)
                        readBytes += n
                    }
                }
            }
            val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            when {
                outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> outputFormat = codec.outputFormat
                outIndex >= 0 -> {
                    val buf = codec.getOutputBuffer(outIndex)!!
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                        val data = ByteArray(info.size).also { buf.position(info.offset); buf.get(it) }
                        samples += data to MediaCodec.BufferInfo().apply { set(0, info.size, info.presentationTimeUs, info.flags) }
                    }
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        }
        input.close()
        codec.stop()
        codec.release()
        return outputFormat to samples
    }
}
