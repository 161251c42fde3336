/*
 * Starts MainActivity for a driver whose login and profile were fetched while the server answered,
 * after which the server stops answering. The screen must show the no-connection notice alongside
 * cached data, the vehicle name, and clear the notice once the server answers again. The rules run
 * in order: device reset, the earlier session, then the compose rule that launches the activity.
 */
package ru.torreza.blackgroup.greeenway.ui

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.grantAllPermissions
import ru.torreza.blackgroup.greeenway.core.notifications.SubscriptionReminderWorker

/** A driver who logged in earlier starts the app while the server is out of reach. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OfflineStartTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val earlierSession = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            val phone = TestBackend.newDriver()
            TestBackend.server.driver(phone).policyAcceptedAt = java.time.Instant.now()
            val repository = EntryPointAccessors.fromApplication(app, SubscriptionReminderWorker.Deps::class.java).authRepository()
            runBlocking {
                repository.login(phone, "1234")
                // This fetch fills the cached profile that the offline start reads.
                repository.fetchMe()
            }
            grantAllPermissions()
            // Silence is switched on only after the login and fetch, so the activity starts with
            // no replies; after() clears both flags because the backend outlives this test.
            TestBackend.server.silent = true
        }

        override fun after() {
            TestBackend.server.silent = false
            TestBackend.server.apiDisabled = false
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun startsFromTheCachedProfileAndRecovers() {
        compose.waitUntil(30_000) { shown("Нет соединения") && shown("Kia Rio") }
        // The attempt under way gets an error answer: the app keeps trying.
        TestBackend.server.apiDisabled = true
        TestBackend.server.silent = false
        Thread.sleep(1_000)
        compose.waitForIdle()
        TestBackend.server.apiDisabled = false
        // Only once the API is enabled again can a retry succeed, and the notice must then
        // disappear within 30 seconds.
        compose.waitUntil(30_000) { !shown("Нет соединения") }
    }
}
