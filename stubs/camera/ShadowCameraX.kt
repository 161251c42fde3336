// Stand-in for the phone's camera as the app reaches it through CameraX (a device Robolectric
// doesn't run; CameraX's testing fakes aren't served): the front camera binds at once, its preview
// view shows a plain grey frame while a camera is bound, and a recording writes that frame as a
// single JPEG still into its output file when stopped, reporting Start and Finalize as CameraX
// does. Only the members the app calls.
package camera

import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

private const val FRAME_COLOR = 0xFF808080.toInt()

private fun frame(width: Int, height: Int): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(FRAME_COLOR) }

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion")
class ShadowProcessCameraProviderCompanion {
    /**
     * Completes at once, without the camera initialization CameraX runs before handing out a
     * provider.
     */
    @Implementation
    fun getInstance(context: android.content.Context): ListenableFuture<ProcessCameraProvider> =
        Futures.immediateFuture(ReflectionHelpers.callConstructor(ProcessCameraProvider::class.java,
            from(Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null)))
}

@Implements(ProcessCameraProvider::class)
class ShadowProcessCameraProvider {
    /**
     * Only sets the flag the preview reads: the use cases are ignored and null is returned, where
     * CameraX returns the bound Camera.
     */
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera? {
        bound = true
        return null
    }

    @Implementation
    fun unbindAll() {
        bound = false
    }

    companion object {
        @Volatile var bound = false
    }
}

/** The preview view of a bound camera shows the stand-in's frame. */
@Implements(TextureView::class)
class ShadowCameraPreview : ShadowView() {
    /**
     * Gives a grey frame of the view's size whenever that flag is set, whatever the view holds,
     * and null otherwise.
     */
    @Implementation
    fun getBitmap(): Bitmap? =
        if (ShadowProcessCameraProvider.bound && realView.width > 0) frame(realView.width, realView.height) else null
}

@Implements(PendingRecording::class)
class ShadowPendingRecording {
    @RealObject lateinit var pending: PendingRecording

    @Implementation
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        val recording = ReflectionHelpers.callStaticMethod<Recording>(Recording::class.java, "from",
            from(PendingRecording::class.java, pending), from(Long::class.javaPrimitiveType, System.nanoTime()))
        Shadow.extract<ShadowRecording>(recording).begin(executor, listener)
        return recording
    }
}

@Implements(Recording::class)
class ShadowRecording {
    @RealObject lateinit var recording: Recording
    private lateinit var options: OutputOptions
    private lateinit var executor: Executor
    private lateinit var listener: Consumer<VideoRecordEvent>
    private var startedAt = 0L
    private var stopped = false

    fun begin(executor: Executor, listener: Consumer<VideoRecordEvent>) {
        options = ReflectionHelpers.getField(recording, "mOutputOptions")
        this.executor = executor
        this.listener = listener
        startedAt = System.nanoTime()
        val event = ReflectionHelpers.callStaticMethod<VideoRecordEvent>(VideoRecordEvent::class.java, "start",
            from(OutputOptions::class.java, options), from(RecordingStats::class.java, stats(0)))
        executor.execute { listener.accept(event) }
    }

    /**
     * Accepts only FileOutputOptions and writes one 480x640 JPEG instead of video; unlike CameraX,
     * no Status events come between Start and Finalize.
     */
    @Implementation
    fun stop() {
        if (stopped) return
        stopped = true
        val file = (options as FileOutputOptions).file
        file.outputStream().use { frame(480, 640).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val results = ReflectionHelpers.callStaticMethod<OutputResults>(OutputResults::class.java, "of",
            from(Uri::class.java, Uri.fromFile(file)))
        val event = ReflectionHelpers.callStaticMethod<VideoRecordEvent>(VideoRecordEvent::class.java, "finalize",
            from(OutputOptions::class.java, options), from(RecordingStats::class.java, stats(file.length())),
            from(OutputResults::class.java, results))
        executor.execute { listener.accept(event) }
    }

    /**
     * Audio is always reported as disabled, even when audio was enabled.
     */
    private fun stats(bytes: Long): RecordingStats {
        val audio = ReflectionHelpers.callStaticMethod<AudioStats>(AudioStats::class.java, "of",
            from(Int::class.javaPrimitiveType, AudioStats.AUDIO_STATE_DISABLED), from(Throwable::class.java, null),
            from(Double::class.javaPrimitiveType, AudioStats.AUDIO_AMPLITUDE_NONE), from(Long::class.javaPrimitiveType, 0L))
        return ReflectionHelpers.callStaticMethod(RecordingStats::class.java, "of",
            from(Long::class.javaPrimitiveType, System.nanoTime() - startedAt), from(Long::class.javaPrimitiveType, bytes),
            from(AudioStats::class.java, audio))
    }
}
