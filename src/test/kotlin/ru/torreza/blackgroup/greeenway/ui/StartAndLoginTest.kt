/*
 * Drives MainActivity through the driver's login flow: phone number, then the PIN keypad, then the
 * gates that can follow. These are the privacy policy and permissions, a forced PIN change, or a
 * return to login once the session is revoked. Each test registers its own driver; setting
 * policyAcceptedAt and granting permissions in advance skips those gates.
 */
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

/** The app as a driver starts it: login screen, phone and PIN, gates, main. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartAndLoginTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    private fun enterPhoneAndPin(phone: String, pin: String) {
        compose.waitForText("Вход для водителя")
        // The field takes the number without the +7, for example 9160000001 for +79160000001; it
        // is found as the only node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextInput(phone.takeLast(10))
        compose.onNodeWithText("Далее").performClick()
        compose.waitForText("Введите PIN-код")
        // Each PIN digit is a keypad button found by its text, so the same digit text shown
        // elsewhere would make the lookup ambiguous.
        pin.forEach { compose.onNodeWithText(it.toString()).performClick() }
    }


    @Test
    fun newDriverLogsInThroughPolicyAndPermissionsToMain() {
        val phone = TestBackend.newDriver()
        enterPhoneAndPin(phone, "1234")
        compose.waitForText("Политика конфиденциальности")
        compose.onNodeWithText("Принимаю").performClick()
        compose.waitForText("Нужны разрешения")
        // Permissions are granted on the shadow before the tap, so the app's check after it finds
        // them granted.
        grantAllPermissions()
        compose.onNodeWithText("Разрешить").performClick()
        compose.waitForText("Получить путевой лист")
    }

    @Test
    fun wrongPinShowsItsMessage() {
        val phone = TestBackend.newDriver()
        enterPhoneAndPin(phone, "9999")
        // The same message AuthRepositoryTest reads from the 401.
        compose.waitForText("Неверный телефон или PIN.")
    }

    @Test
    fun forcedPinChangeComesFirst() {
        val phone = TestBackend.newDriver()
        TestBackend.server.driver(phone).mustChangePin = true
        TestBackend.server.driver(phone).policyAcceptedAt = java.time.Instant.now()
        grantAllPermissions()
        enterPhoneAndPin(phone, "1234")
        compose.waitForText("Придумайте новый PIN")
        "5678".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForText("Повторите новый PIN")
        "5678".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForText("Получить путевой лист")
        check(TestBackend.server.driver(phone).pin == "5678")
    }

    @Test
    fun revokedSessionReturnsToLogin() {
        val phone = TestBackend.newDriver()
        TestBackend.server.driver(phone).policyAcceptedAt = java.time.Instant.now()
        grantAllPermissions()
        enterPhoneAndPin(phone, "1234")
        compose.waitForText("Получить путевой лист")
        // Revoking the session while the main screen shows must lead to the session-ended notice
        // and then the login screen.
        TestBackend.server.revokeSessions(phone)
        compose.waitForText("Сессия завершена")
        compose.waitForText("Вход для водителя")
    }
}
