package ru.torreza.blackgroup.greeenway.ui

import android.app.Application
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import ru.torreza.blackgroup.greeenway.SignedInDriver
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.waitForText
import java.time.Duration
import java.time.Instant

/** A subscription ending in three days gets its system reminder, planned from what the app sees. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemindersTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    // Three days and a few seconds are left, so the three-day reminder is due a few seconds in.
    @get:Rule(order = 1)
    val driver = SignedInDriver { phone ->
        val start = Instant.now()
        driver(phone).subscription = Subscription(tiers.first(), start, start.plus(Duration.ofDays(3).plusSeconds(5)))
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun threeDayReminderIsPlannedAndPosted() {
        compose.waitForText("Получить путевой лист")
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_expiry_days_3")
        compose.waitUntil(10_000) { work.get().any { it.state == WorkInfo.State.ENQUEUED } }
        val fireAt = work.get().single().nextScheduleTimeMillis
        val expected = TestBackend.server.driver(driver.phone).subscription!!.endAt.minus(Duration.ofDays(3)).toEpochMilli()
        assertTrue(kotlin.math.abs(fireAt - expected) < 60_000)

        // WorkManager's scheduling runs on the main looper, which the test thread drives.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        repeat(300) {
            if (notifications.allNotifications.isNotEmpty()) return@repeat
            shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, DeviceStartupRule.internet) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val posted = notifications.allNotifications.single()
        assertTrue(posted.extras.getString("android.title").orEmpty().contains("Через 3 дня"))
    }
}
