package ru.torreza.blackgroup.greeenway

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import ru.torreza.blackgroup.greeenway.core.notifications.SubscriptionReminderWorker
import backend.Backend
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.junit.rules.ExternalResource
import ru.torreza.blackgroup.greeenway.core.permissions.AppPermission
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowAudioRecord
import ru.torreza.blackgroup.greeenway.core.media.AudioLevelMeter
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs a test under Robolectric with the app pointed at the backend replacement. The replacement
 * is started once per JVM, before the app's BuildConfig loads, and lives outside the sandbox.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * The backend package and TestBackend load from the JVM's own class loader rather than from
     * each sandbox. Every test class therefore shares one server and one driver counter. Without
     * this, each sandbox would get its own TestBackend, with its own lazy server and counter.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("backend")
            .doNotAcquireClass(TestBackend::class.java.name)
            .build()

    /**
     * Touching the server here starts it while the runner is built. The base URL is in place
     * before any test class runs in the sandbox.
     */
    init {
        TestBackend.server
    }
}

/**
 * Shared by every test in the JVM. Drivers added to the server stay there between tests, so each
 * test makes its own.
 */
object TestBackend {
    val server: Backend by lazy {
        // System properties are JVM-wide, so code inside every sandbox reads this same URL.
        Backend().start().also { System.setProperty("greenway.baseUrl", it.baseUrl) }
    }

    /**
     * Only grows, so no two drivers in one JVM share a phone.
     */
    private var drivers = 0

    /** A new driver with its own phone: no subscription, no money. */
    fun newDriver(pin: String = "1234"): String {
        // The first driver gets "+79160000001". %07d pads the count to seven digits, so the number
        // stays ten digits after +7 up to 9,999,999 drivers.
        val phone = "+7916%07d".format(++drivers)
        server.addDriver(phone, pin)
        return phone
    }
}

/**
 * The device as the app finds it on a fresh install: connected to the internet, WorkManager set
 * up by its startup provider for this application, no driver data. (The host gives each test a
 * new Application, while WorkManager and the DataStore files live for the whole JVM.)
 */
class DeviceStartupRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Puts the shared capabilities, with internet, on whatever network is active in this
        // test's application.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
        // WorkManager keeps a static default instance bound to an earlier test's Application.
        // Clearing the delegate and sDefaultInstance lets initialize run again; it throws if an
        // instance is already set.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
        // FileProvider keeps the folders it resolved per process; each test's app has new ones.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
        // The microphone hears a steady voice, at the pace a real one delivers it.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Sleeps in proportion to the samples read. A read of SAMPLE_RATE / 10 samples takes
            // 100 ms. Integer division makes reads shorter than SAMPLE_RATE / 1000 samples sleep 0
            // ms.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size * 1000L / AudioLevelMeter.SAMPLE_RATE)
                // A sine of amplitude 3000, well inside the Short range, with a period of about
                // 105 samples. Each read starts again at phase zero.
                for (i in 0 until size) data[offset + i] = (3000 * kotlin.math.sin(i * 0.06)).toInt().toShort()
                return size
            }
        })
        // Clears the session through the app's own graph. The stored session outlives the
        // Application, so an earlier test's login would otherwise carry over.
        runBlocking {
            EntryPointAccessors.fromApplication(app, SubscriptionReminderWorker.Deps::class.java)
                .authRepository().clearSession()
        }
    }

    companion object {
        /**
         * Also fed to the network callbacks by driveWorkUntil. Both INTERNET and VALIDATED are
         * set.
         */
        val internet: NetworkCapabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }
}

/** Waits until some node shows [text]. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    // The match is a substring match: text inside a longer label counts. After 15 seconds
    // waitUntil throws.
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** The driver grants every permission the app asks for. */
fun grantAllPermissions() {
    // Takes every AppPermission entry, so a permission added there is granted here with no other
    // change.
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
        *AppPermission.entries.flatMap { it.requestPermissions().toList() }.toTypedArray(),
    )
}

/**
 * A driver who logged in earlier on this device (policy accepted, permissions granted), so the app
 * starts on the main screen. [prepare] sets the driver up on the server before the login.
 */
class SignedInDriver(private val prepare: Backend.(String) -> Unit = {}) : ExternalResource() {
    // Set only in before(). Reading it before the rule has run throws.
    lateinit var phone: String

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        phone = TestBackend.newDriver()
        TestBackend.server.driver(phone).policyAcceptedAt = java.time.Instant.now()
        // The driver exists and has accepted the policy before [prepare] runs, and all of this
        // happens before the login reads it.
        TestBackend.server.prepare(phone)
        // Signing in through the app's repository stores the session. An activity launched by a
        // later-ordered rule then starts signed in.
        runBlocking { repository().login(phone, "1234") }
        grantAllPermissions()
    }

    companion object {
        /** The app's own repository, signed in as the driver once [before] ran. */
        fun repository() = EntryPointAccessors.fromApplication(
            ApplicationProvider.getApplicationContext<Application>(), SubscriptionReminderWorker.Deps::class.java,
        ).authRepository()
    }
}

/** The camera (or gallery) app the activity asked for answers with a photo it wrote. */
fun answerWithPhoto(activity: android.app.Activity) {
    // Fails the test when the activity started nothing for a result.
    val request = shadowOf(activity).nextStartedActivityForResult ?: error("no app was asked for a photo")
    val bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
        .apply { eraseColor(android.graphics.Color.GREEN) }
    // A camera request carries EXTRA_OUTPUT and expects the photo at that URI with no result data.
    // A gallery pick has no such extra and gets the file's URI as the result data.
    val output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)
    if (output != null) {
        // The app's FileProvider hands out files of its cache's photos folder.
        java.io.File(activity.cacheDir, "photos/${output.lastPathSegment}").outputStream()
            .use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
    } else {
        // nanoTime keeps names apart, so repeated picks do not overwrite each other.
        val file = java.io.File(activity.cacheDir, "picked_${System.nanoTime()}.jpg")
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val picked = android.content.Intent().setData(android.net.Uri.fromFile(file))
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, picked)
    }
}

/**
 * Runs WorkManager's work until [done]: its scheduling runs on the main looper, which the test
 * thread drives, and the host reports the device's network to the constraint callbacks. With a
 * [compose] rule its clock moves too, for what the screen's effects wait on.
 */
fun driveWorkUntil(compose: ComposeTestRule? = null, done: () -> Boolean) {
    val cm = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)!!
    // WorkManager's own delays run on the real clock.
    val until = System.currentTimeMillis() + 90_000
    while (System.currentTimeMillis() < until) {
        if (done()) return
        // Re-reported every round, so callbacks registered after startup also see the network as
        // connected.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, DeviceStartupRule.internet) }
        // Moves the main looper's clock 100 ms forward and runs whatever has become due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        compose?.mainClock?.advanceTimeBy(100)
        // Gives WorkManager's background threads real time to run.
        Thread.sleep(30)
    }
    // One last check after the budget runs out, so work that finishes on the final round still
    // passes.
    check(done()) { "the work did not finish" }
}

/** The device's location, as its location provider reports it. */
fun placeDeviceAt(latitude: Double, longitude: Double) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
        android.location.Location(android.location.LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
        },
    )
}
