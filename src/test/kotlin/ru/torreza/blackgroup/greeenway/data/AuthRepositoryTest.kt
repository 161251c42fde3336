/*
 * Exercises the auth repository from the app's dependency graph against the backend replacement.
 * It covers login and token refresh, error codes, the subscription-then-waybill flow, and exams
 * staged on disk and sent by the WorkManager upload. Each test registers its own driver, so server
 * state from one test cannot satisfy another. Tests that switch backend flags such as apiDisabled
 * put them back in finally blocks, because the backend object lives for the whole JVM.
 */
package ru.torreza.blackgroup.greeenway.data

import android.app.Application
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.driveWorkUntil
import ru.torreza.blackgroup.greeenway.core.notifications.SubscriptionReminderWorker
import ru.torreza.blackgroup.greeenway.core.upload.ExamUploadManager
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository
import java.io.File
import java.time.Duration

/** The data layer as the app's Dagger graph wires it, against the backend replacement. */
@RunWith(AppTestRunner::class)
class AuthRepositoryTest {
    /**
     * Before each test this resets the network, WorkManager and the stored session, so the
     * repository below starts signed out.
     */
    @get:Rule
    val startup = DeviceStartupRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Taken through the same entry point DeviceStartupRule uses to clear the session.
     */
    private val repository: AuthRepository =
        EntryPointAccessors.fromApplication(app, SubscriptionReminderWorker.Deps::class.java).authRepository()
    private val backend = TestBackend.server

    /**
     * Returns the ApiException the block throws; any other exception propagates. If the block
     * returns normally, fail raises an AssertionError, and the throw after it only gives the try
     * branch the type Nothing so the expression types as ApiException.
     */
    private fun apiError(block: suspend () -> Unit): ApiException = runBlocking {
        try {
            block()
            fail("expected an API error")
            throw AssertionError()
        } catch (e: ApiException) {
            e
        }
    }

    @Test
    fun loginRefreshesTokensAndEndsRevokedSession() = runBlocking {
        val phone = TestBackend.newDriver()
        val wrong = apiError { repository.login(phone, "0000") }
        // A wrong PIN is a 401 whose userMessage is the text the login screen shows.
        assertEquals(401, wrong.code)
        assertEquals("Неверный телефон или PIN.", wrong.userMessage)

        repository.login(phone, "1234")
        // For newDriver's first phone, +79160000001, the last ten digits 9160000001 rebuild the
        // same string, so the profile must carry the number in that international form.
        assertEquals("+7" + phone.takeLast(10), repository.fetchMe().driver.phone)

        // An expired access token is refreshed by the authenticator; the call goes through.
        backend.expireAccessTokens(phone)
        assertNotNull(repository.fetchMe().driver.id)

        // A revoked session ends: the 401 reaches the caller and the stored tokens are gone.
        backend.revokeSessions(phone)
        assertEquals(401, apiError { repository.fetchMe() }.code)
        // Besides surfacing the 401, the repository must drop its stored tokens.
        assertFalse(repository.hasStoredSession())
    }

    @Test
    fun loginErrorsCarryTheirStatus() {
        val phone = TestBackend.newDriver()
        // Four wrong PINs fail as ordinary errors; the fifth is answered with 423 and an until
        // time.
        repeat(4) { apiError { repository.login(phone, "0000") } }
        val locked = apiError { repository.login(phone, "0000") }
        assertEquals(423, locked.code)
        assertNotNull(locked.until)

        backend.apiDisabled = true
        try {
            // A correct PIN still fails while the API is disabled, and the error is flagged as
            // such; finally restores the shared flag for later tests.
            assertTrue(apiError { repository.login(phone, "1234") }.isApiDisabled)
        } finally {
            backend.apiDisabled = false
        }
    }

    @Test
    fun waybillNeedsSubscriptionThenOverageConsent() = runBlocking {
        val phone = TestBackend.newDriver()
        repository.login(phone, "1234")
        // A fresh driver has no subscription, so starting a waybill is refused with 403 and a
        // status string to branch on.
        val noSubscription = apiError { repository.initiateWaybill() }
        assertEquals(403, noSubscription.code)
        assertEquals("subscription-required", noSubscription.status)

        val short = apiError { repository.purchaseSubscription("tier-week") }
        assertEquals(409, short.code)
        // With a zero balance the week tier is short by its full price, 990.
        assertEquals("990", short.shortBy)

        backend.topUp(phone, "1200")
        // Topping up 1200 and paying 990 leaves 210.
        assertEquals("210", repository.purchaseSubscription("tier-week").balance)
        // Seven used exams are set straight on the server, which makes the next waybill ask for
        // overage consent.
        backend.driver(phone).subscription!!.medUsed = 7

        val consent = apiError { repository.initiateWaybill() }
        assertEquals("med-overage-required", consent.status)
        assertEquals("150", consent.price)
        // The overage of 150 is charged: 210 − 150 = 60, checked below; a second start while this
        // waybill is active conflicts with 409.
        val started = repository.initiateWaybill(acceptMedOverage = true)
        assertNotNull(started.medExamId)
        assertEquals("60", repository.fetchMe().driver.balance)
        assertEquals(409, apiError { repository.initiateWaybill() }.code)

        // What was fetched last stays readable offline, decrypted from the device's caches.
        val history = repository.fetchWaybills()
        assertEquals(started.medExamId, repository.cachedMe()?.activeWaybill?.med?.id)
        assertEquals(history.map { it.id }, repository.cachedWaybills()?.map { it.id })
    }

    @Test
    fun photoControlIsStagedAndUploadedByTheWorker() = runBlocking {
        val phone = TestBackend.newDriver()
        repository.login(phone, "1234")
        backend.topUp(phone, "990")
        repository.purchaseSubscription("tier-week")
        // The started waybill carries a photo-control exam id, which the staging and upload below
        // refer to.
        val examId = repository.initiateWaybill().photoControlId!!

        val source = File(app.cacheDir, "shot.png")
        source.writeBytes(javaClass.getResourceAsStream("/photo.png")!!.readBytes())
        // All five photo slots point at the same source file.
        val photos = listOf("front", "rear", "left", "right", "dashboard").associateWith { Uri.fromFile(source) }
        val dir = repository.stagePhotoControl(examId, photos, mileage = 120_500)

        // enqueueAndAwait suspends until the work finishes, and that work only advances while the
        // main looper is driven. It runs on the IO dispatcher so the test thread can drive it with
        // driveWorkUntil.
        val upload = CoroutineScope(Dispatchers.IO).async { ExamUploadManager(app).enqueueAndAwait(examId, dir) {} }
        driveWorkUntil { upload.isCompleted }
        val result = upload.await()
        // The failure's message is the assertion message, so a failed upload shows its cause.
        assertTrue(result.exceptionOrNull()?.message, result.isSuccess)
        // A successful upload removes the staging directory.
        assertFalse(dir.exists())
        val waybill = repository.fetchMe().activeWaybill!!
        assertNotNull(waybill.photoControl?.submittedAt)
        assertEquals(5, backend.driver(phone).waybills.last().photo.files.size)
        assertEquals(120_500, repository.fetchMe().activeVehicle?.currentMileage)
        // Photo control alone does not give the waybill an EPL revision.
        assertNull(repository.fetchMe().activeWaybill?.epl?.revision)
    }

    @Test
    fun medExamIsStagedAndUploadedByTheWorkerAndReviewFormsTheWaybill() = runBlocking {
        val phone = TestBackend.newDriver()
        repository.login(phone, "1234")
        backend.topUp(phone, "990")
        repository.purchaseSubscription("tier-week")
        val examId = repository.initiateWaybill().medExamId!!

        // What the exam screen leaves behind: the camera's video, the microphone's PCM, the frames.
        val video = File(app.cacheDir, "med.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // 44,100 two-byte samples of silence, one second at the rate passed to stageMedExam.
        val pcm = File(app.cacheDir, "med.pcm").apply { writeBytes(ByteArray(44_100 * 2)) }
        val frame = File(app.cacheDir, "alco.jpg").apply { writeBytes(AuthRepositoryTest::class.java.getResourceAsStream("/photo.png")!!.readBytes()) }
        val dir = repository.stageMedExam(examId, video, pcm, 44_100, mapOf("alcotester" to frame), complaints = null)
        // A first attempt fails after the video is prepared; the worker's next run still sends it.
        backend.apiDisabled = true
        try {
            // While the API is disabled, a direct upload of the staged directory fails with 503.
            assertEquals(503, apiError { repository.uploadStagedExam(dir) {} }.code)
        } finally {
            backend.apiDisabled = false
        }

        val upload = CoroutineScope(Dispatchers.IO).async { ExamUploadManager(app).enqueueAndAwait(examId, dir) {} }
        driveWorkUntil { upload.isCompleted }
        assertTrue(upload.await().exceptionOrNull()?.message, upload.await().isSuccess)
        val med = backend.driver(phone).waybills.last().med
        assertEquals("submitted", med.status)
        assertTrue(med.files.isNotEmpty())

        // This test uploaded no photos, so the photo control is marked submitted on the server to
        // let both reviews accept and form the waybill with a ready EPL.
        backend.driver(phone).waybills.last().photo.status = "submitted"
        backend.reviewPhotoControl(phone, accepted = true)
        backend.reviewMedExam(phone, accepted = true)
        val formed = repository.fetchMe().activeWaybill!!
        assertEquals("formed", formed.status)
        assertTrue(formed.epl!!.ready)
    }
}
