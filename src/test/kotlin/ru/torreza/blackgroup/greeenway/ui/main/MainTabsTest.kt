/*
 * Drives the signed-in main screen through its bottom bar and checks what each tab shows. Each
 * test launches MainActivity through the compose rule, waits for the car name that marks the
 * screen as loaded, and then acts by content description or visible text. Several tests also
 * change state on TestBackend.server or push an event from it, and then wait for the UI to follow.
 * backgroundOf reads a pixel from the drawn window, so the theme test can compare colours before
 * and after a switch and again after the activity is recreated.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import ru.torreza.blackgroup.greeenway.TestBackend
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import backend.Subscription
import java.time.Duration
import java.time.Instant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.SignedInDriver
import ru.torreza.blackgroup.greeenway.waitForText

/** The main screen as a signed-in driver uses it: the bottom bar and what each tab shows. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTabsTest {
    /**
     * JUnit applies lower orders as outer rules, so startup is set up first, the driver is signed
     * in second, and the activity is launched last with the session already in place.
     */
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val driver = SignedInDriver()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The tab is located by content description, so the argument must match the description of the
     * bar item rather than any text inside the tab.
     */
    private fun openTab(title: String) = compose.onNodeWithContentDescription(title).performClick()

    @Test
    fun eachTabOpensWithItsData() {
        // "Kia Rio" is the driver's car; its appearance is the signal, used across these tests,
        // that the main screen has loaded its data.
        compose.waitForText("Kia Rio")
        openTab("Точки медосмотра")
        compose.waitForText("Медпункты")
        openTab("Кошелёк")
        compose.waitForText("Пополнить")
        openTab("Настройки")
        compose.waitForText("Интерфейс")
        openTab("Профиль")
        compose.waitForText("Иванов Иван Петрович")
    }

    @Test
    fun logoutFromTheProfileEndsTheSessionAndReturnsToLogin() {
        compose.waitForText("Kia Rio")
        openTab("Профиль")
        compose.onNodeWithText("Выйти").performClick()
        compose.waitForText("Выйти из аккаунта?")
        // Both the profile button and the dialog's confirm button read "Выйти", so the last match
        // is taken, expected to be the confirm button.
        compose.onAllNodesWithText("Выйти").onLast().performClick()
        compose.waitForText("Вход для водителя")
        // Returning to the login screen is not enough on its own; the server must also hold zero
        // sessions for this phone.
        assertEquals(0, TestBackend.server.sessionCount(driver.phone))
    }

    @Test
    fun medPointsShowDistanceFromTheDeviceLocation() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Robolectric's shadow LocationManager delivers this GPS fix, stamped with the current
        // time, to the app as the device location.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7580; longitude = 37.6135; time = System.currentTimeMillis() },
        )
        compose.waitForText("Kia Rio")
        openTab("Точки медосмотра")
        compose.waitForText("Вы на месте")
        // Only the prefix is checked, so any distance that starts with 3 followed by a comma
        // passes.
        compose.waitForText("До точки 3,")
    }

    @Test
    fun lightThemeSwitchPersistsAndRethemes() {
        compose.waitForText("Kia Rio")
        // This colour is captured before any setting changes, and the checks below require only
        // that the colour differs from it, not that it equals a particular value.
        val dark = backgroundOf()
        openTab("Настройки")
        compose.onNodeWithText("Интерфейс").performClick()
        compose.waitForText("Использовать светлую тему")
        // The first switch of the card is the light theme's.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Waiting for a pixel change proves the new theme was drawn, not just that the switch
        // changed state.
        compose.waitUntil(5_000) { backgroundOf() != dark }
        // Recreating the activity rebuilds it from stored settings, so a colour that is still not
        // the old one shows the choice persisted; the longer timeout allows for the restart.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { backgroundOf() != dark }
    }

    /** The colour the screen shows beside the tab content. */
    private fun backgroundOf(): Int {
        // Waiting for idle lets pending recomposition finish, so the bitmap shows the current
        // frame.
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        // The bitmap is sized from the decor view, so the view must already be laid out or the
        // width and height would be zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // x = 2 at half height sits at the left edge, beside the tab content rather than on it.
        return bitmap.getPixel(2, view.height / 2)
    }

    @Test
    fun aRealtimeNotificationReachesTheProfileBadgeAndList() {
        compose.waitForText("Kia Rio")
        openTab("Профиль")
        compose.waitForText("Уведомления")
        // The notification is sent only after the profile list is on screen, so the badge has to
        // arrive through the realtime path rather than the first load.
        TestBackend.server.notify(TestBackend.server.driver(driver.phone), "info", "Проверка связи", "Тестовое уведомление")
        // The realtime event makes the app fetch the feed: the unread count appears on the entry.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Уведомления").performClick()
        compose.waitForText("Проверка связи")
    }

    @Test
    fun serviceMessagesShowInTurnEachAcknowledged() {
        compose.waitForText("Kia Rio")
        val backend = TestBackend.server
        // Two messages are queued together, so the loop below checks that the second one waits
        // until the first is acknowledged.
        backend.postServiceMessage(driver.phone, "Первое", "Текст первого")
        backend.postServiceMessage(driver.phone, "Второе", "Текст второго")
        val messages = backend.driver(driver.phone).serviceMessages
        // The server's list is walked in its own order, so the app is expected to show the
        // messages one at a time in that same order.
        for (message in messages) {
            compose.waitForText(message.body)
            compose.onNodeWithText("Понятно").performClick()
            // The server's acked flag is polled, so each message counts as acknowledged only once
            // the server has recorded it.
            compose.waitUntil(10_000) { message.acked }
        }
        // Once every message is acknowledged, no dialog may be left on screen.
        compose.waitUntil(5_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSubscriptionReminderDialogTurnsAutoRenewOnAsItsButtonSays() {
        compose.waitForText("Kia Rio")
        val backend = TestBackend.server
        val start = Instant.now()
        // Three days minus one hour is 71 hours left, which the reminder is expected to present as
        // three days.
        backend.driver(driver.phone).subscription = Subscription(backend.tiers.first(), start, start.plus(Duration.ofDays(3).minusHours(1)))
        // This event tells the app that the subscription changed; the reminder dialog then comes
        // from that update.
        backend.event(backend.driver(driver.phone), "subscription.updated", "subscription")
        compose.waitForText("Через 3 дня кончается подписка")
        compose.onNodeWithText("Включить автопродление").performClick()
        // The button's label is confirmed by the server flag turning true, not by anything on
        // screen.
        compose.waitUntil(10_000) { backend.driver(driver.phone).autoRenew }
    }
}
