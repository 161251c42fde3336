package ru.torreza.blackgroup.greeenway.ui

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.Subscription
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.waitForText
import ru.torreza.blackgroup.greeenway.grantAllPermissions
import java.time.Duration
import java.time.Instant

/** A subscription ending in three days gets its system reminder planned from what the app sees. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemindersTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()


    @Test
    fun subscriptionReminderIsPlannedAfterLogin() {
        val backend = TestBackend.server
        val phone = TestBackend.newDriver()
        val driver = backend.driver(phone)
        driver.policyAcceptedAt = Instant.now()
        val start = Instant.now()
        driver.subscription = Subscription(backend.tiers.first(), start, start.plus(Duration.ofDays(3).plusHours(2)))
        grantAllPermissions()
        compose.waitForText("Вход для водителя")
        compose.onNode(hasSetTextAction()).performTextInput(phone.takeLast(10))
        compose.onNodeWithText("Далее").performClick()
        compose.waitForText("Введите PIN-код")
        "1234".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForText("Получить путевой лист")

        // The three-day reminder waits for the moment three days before the end.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_expiry_days_3")
        compose.waitUntil(10_000) { work.get().any { it.state == WorkInfo.State.ENQUEUED } }
        val fireAt = work.get().single().nextScheduleTimeMillis
        val expected = driver.subscription!!.endAt.minus(Duration.ofDays(3)).toEpochMilli()
        assertTrue(kotlin.math.abs(fireAt - expected) < 60_000)
    }
}
