package ru.torreza.blackgroup.greeenway.core.media

import android.app.Application
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * The exam video and the microphone's PCM go into one file: every video sample is copied and all
 * of the sound passes through the encoder to its end (the host's codec hands the bytes on as is).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExamVideoMuxerTest {
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun theVideoAndTheWholeSoundAreMuxed() {
        val video = dir.newFile("med.mp4")
        val frames = ByteArray(300_000) { (it % 251).toByte() }
        // Registers the track for this path; the file itself stays empty. The frames repeat a
        // 0..250 byte pattern.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), MediaFormat.createVideoFormat("video/avc", 480, 640), frames)
        val pcm = dir.newFile("med.pcm").apply { writeBytes(ByteArray(100_000) { (it % 7).toByte() }) }
        val out = dir.newFile("muxed.mp4")

        assertTrue(ExamVideoMuxer.mux(video, pcm, AudioLevelMeter.SAMPLE_RATE, out))
        // 300_000 video bytes + 100_000 PCM bytes = 400_000. Any sound dropped at the end shows up
        // as a shorter file.
        assertEquals(frames.size + pcm.length(), out.length())
    }

    @Test
    fun aRecordingTheExtractorCantReadIsNotMuxed() {
        // No track is registered for this path, so the extractor can't read it and mux returns
        // false.
        val video = dir.newFile("broken.mp4").apply { writeText("not a video") }
        val pcm = dir.newFile("broken.pcm").apply { writeBytes(ByteArray(1_000)) }
        assertEquals(false, ExamVideoMuxer.mux(video, pcm, AudioLevelMeter.SAMPLE_RATE, dir.newFile("out.mp4")))
    }
}
