/*
 * Checks system reminders planned as WorkManager unique work. The first is a subscription-expiry
 * reminder due three days before the subscription ends; the second is a waybill exam-window
 * warning that follows a notifications switch in settings. The signed-in driver rule sets the
 * subscription on the server before login, the launched activity sees it and plans the work, and
 * driveWorkUntil pumps the main looper and network callbacks until the notification is posted.
 */
package ru.torreza.blackgroup.greeenway.ui

import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.Subscription
import backend.Waybill
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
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
import ru.torreza.blackgroup.greeenway.driveWorkUntil
import ru.torreza.blackgroup.greeenway.waitForText
import java.time.Duration
import java.time.Instant

/**
 * A subscription ending in three days and a waybill near its deadline get their system reminders,
 * planned from what the app sees and under the settings switches.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RemindersTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    // Three days and twenty seconds are left, so the three-day reminder is due twenty seconds in.
    @get:Rule(order = 1)
    val driver = SignedInDriver { phone ->
        val start = Instant.now()
        // tiers is read from the Backend receiver of the prepare lambda; the end is three days and
        // twenty seconds from now.
        driver(phone).subscription = Subscription(tiers.first(), start, start.plus(Duration.ofDays(3).plusSeconds(20)))
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun threeDayReminderIsPlannedAndPosted() {
        compose.waitForText("Получить путевой лист")
        // Returns a future, so each get below reads the current state.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_expiry_days_3")
        compose.waitUntil(10_000) { work.get().any { it.state == WorkInfo.State.ENQUEUED } }
        // single() requires exactly one work under this unique name.
        val fireAt = work.get().single().nextScheduleTimeMillis
        val expected = TestBackend.server.driver(driver.phone).subscription!!.endAt.minus(Duration.ofDays(3)).toEpochMilli()
        // With the end at now plus three days and twenty seconds, the expected fire time is about
        // twenty seconds from now; a minute of slack covers the gap between setting the end here
        // and planning in the app.
        assertTrue(kotlin.math.abs(fireAt - expected) < 60_000)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The work fires about twenty seconds in on the real clock, within driveWorkUntil's 90
        // seconds.
        driveWorkUntil { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        // android.title is the notification's title extra.
        assertTrue(posted.extras.getString("android.title").orEmpty().contains("Через 3 дня"))
    }

    @Test
    fun aWaybillAwaitingExamsWarnsBeforeItsDeadlineWhileTheSwitchIsOn() {
        compose.waitForText("Получить путевой лист")
        val backend = TestBackend.server
        val d = backend.driver(driver.phone)
        // Opened 54 minutes ago: the five-minute warning of its one-hour exam window is due in a minute.
        val w = Waybill("wb-late", 1, Instant.now().minus(Duration.ofMinutes(54)), d.vehicle, null)
        d.waybills += w
        // The event tells the running app the waybill changed; the warning is planned once the app
        // reacts, so polling keeps the compose clock moving too.
        backend.event(d, "waybill.updated", "waybill", w.id, w.id)
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("waybill_exams_warn") }
        driveWorkUntil(compose) { work().get().any { it.state == WorkInfo.State.ENQUEUED } }

        // «За час до конца ЭПЛ» off drops the warning; on again plans it again.
        compose.onNodeWithContentDescription("Настройки").performClick()
        compose.onNodeWithText("Уведомления").performClick()
        compose.waitForText("За час до конца ЭПЛ")
        // Index 5 is the sixth toggleable node on the notifications screen, so adding or moving a
        // switch above it changes which one is clicked.
        val eplSwitch = compose.onAllNodes(isToggleable())[5]
        eplSwitch.performSemanticsAction(SemanticsActions.OnClick)
        // Switching off must cancel the enqueued warning; switching on must enqueue it again.
        driveWorkUntil(compose) { work().get().none { it.state == WorkInfo.State.ENQUEUED } }
        eplSwitch.performSemanticsAction(SemanticsActions.OnClick)
        driveWorkUntil(compose) { work().get().any { it.state == WorkInfo.State.ENQUEUED } }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The warning falls about a minute after the waybill was added, within driveWorkUntil's 90
        // seconds.
        driveWorkUntil { notifications.allNotifications.any { it.extras.getString("android.title") == "Осталось 5 минут на осмотры" } }
    }
}
