/*
 * Exercises the profile tab against TestBackend.server: change requests with document photos, the
 * notification list, support tickets with attachments, and the header that only sometimes opens a
 * developer panel. openProfile waits for the main screen and opens the tab, and the helpers fill a
 * change form and attach photos through answerWithPhoto. Outcomes are read from the server
 * driver's change requests, notices and tickets, and from the texts and content descriptions on
 * screen.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.SignedInDriver
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.answerWithPhoto
import ru.torreza.blackgroup.greeenway.waitForText

/** The profile tab: change requests with document photos, notifications, support, developer panel. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTabTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val driver = SignedInDriver()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Both getters re-read the server on each access, so every assertion sees the latest state.
     */
    private val backend get() = TestBackend.server
    private val serverDriver get() = backend.driver(driver.phone)

    private fun openProfile() {
        compose.waitForText("Kia Rio")
        compose.onNodeWithContentDescription("Профиль").performClick()
        compose.waitForText("Личные данные")
    }

    // By its click action: a touch could land on the bottom bar laid over the content.
    private fun click(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * The field is found by its label, scrolled into view and cleared, then found again by the
     * same label before the value is typed.
     */
    private fun edit(label: String, value: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextClearance()
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
    }

    /**
     * The flow runs from the data screen to the diff, attaches the licence photo, then submits;
     * the outcome is left for the caller to check.
     */
    private fun submitPersonalLastName(lastName: String) {
        click("Личные данные")
        click("Изменить данные")
        edit("Фамилия", lastName)
        click("Далее")
        // The diff shows the old surname, "Иванов", next to the new one.
        compose.waitForText("Иванов → $lastName")
        compose.onNodeWithContentDescription("Снять: Водительское удостоверение").performSemanticsAction(SemanticsActions.OnClick)
        answerWithPhoto(compose.activity)
        // The delete control for the licence photo appears only once the photo is attached.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Удалить: Водительское удостоверение").isNotEmpty() }
        click("Отправить на проверку")
    }

    /**
     * This helper returns the list of nodes instead of asserting, so waits can poll both for
     * emptiness and for non-emptiness without throwing.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithContentDescription(text: String) =
        onAllNodes(androidx.compose.ui.test.hasContentDescription(text)).fetchSemanticsNodes()

    @Test
    fun personalChangeRequestGoesWithItsPhotoAndASecondOneIsPending() {
        openProfile()
        submitPersonalLastName("Петров")
        compose.waitForText("Заявка отправлена")
        click("Понятно")
        // single() also fails if more than one request was created.
        val request = serverDriver.changeRequests.single()
        assertEquals("personal", request.targetType)
        assertTrue(request.payload.contains("Петров"))
        assertEquals(1, request.photos.size)

        // A second request is made while the first is still pending; the server must keep its
        // count at one.
        compose.waitForText("На проверке")
        submitPersonalLastName("Сидоров")
        compose.waitForText("Заявка уже на проверке")
        assertEquals(1, serverDriver.changeRequests.size)
    }

    @Test
    fun vehicleChangeRequestGoesWithTheRegistrationAndDashboardPhotos() {
        openProfile()
        // The vehicle is opened by its model and plate text.
        click("Kia Rio А123ВС777")
        click("Изменить данные")
        edit("Пробег, км", "125000")
        click("Далее")
        compose.waitForText("Пробег")
        // A vehicle request needs three photos, the two sides of the registration and the
        // dashboard, and each one is confirmed by its delete control.
        listOf("СТС, лицевая сторона", "СТС, обратная сторона", "Приборная панель").forEach {
            compose.onNodeWithContentDescription("Снять: $it").performSemanticsAction(SemanticsActions.OnClick)
            answerWithPhoto(compose.activity)
            compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Удалить: $it").isNotEmpty() }
        }
        click("Отправить на проверку")
        compose.waitForText("Заявка отправлена")
        val request = serverDriver.changeRequests.single()
        assertEquals("vehicle", request.targetType)
        assertEquals(3, request.photos.size)
    }

    @Test
    fun notificationsAreListedAndMarkedRead() {
        // Both notifications exist before the tab opens, so they arrive with the first load.
        backend.notify(serverDriver, "info", "Первое уведомление", "Текст")
        backend.notify(serverDriver, "info", "Второе уведомление", "Текст")
        openProfile()
        click("Уведомления")
        compose.waitForText("Второе уведомление")
        compose.waitForText("Первое уведомление")
        click("Прочитать все")
        // The server is polled until every notice is marked read.
        compose.waitUntil(10_000) { serverDriver.notices.all { it.read } }
    }

    @Test
    fun aTicketWithAPhotoAndTheLogIsAnsweredUnreadThenRead() {
        openProfile()
        click("Поддержка")
        click("Новое обращение")
        compose.waitForText("Работа приложения")
        click("Работа приложения")
        // The message field is expected to be the only text input on this screen.
        compose.onNode(hasSetTextAction()).performTextInput("Не открывается путевой лист")
        click("Прикрепить фото")
        answerWithPhoto(compose.activity)
        compose.waitForText("Фото: 1")
        // The toggle adds the log, so the message carries two attachments: the photo and the log.
        compose.onNode(isToggleable()).performClick()
        click("Отправить")
        compose.waitUntil(10_000) { serverDriver.tickets.isNotEmpty() }
        val ticket = serverDriver.tickets.single()
        assertEquals(2, ticket.messages.single().attachments.size)

        // Answered while the driver is back at the list: the ticket is marked unread until opened.
        compose.waitForText("Сообщение…")
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.waitForText("Новое обращение")
        // The answer arrives while the driver is on the list, which must mark the ticket unread.
        backend.answerTicket(ticket.id, "Проверим и вернёмся с ответом")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Непрочитано").isNotEmpty() }
        click("Проверим и вернёмся с ответом")
        compose.waitForText("Не открывается путевой лист")
        compose.onNodeWithContentDescription("Назад").performClick()
        // Opening the ticket and returning to the list clears the unread mark.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Непрочитано").isEmpty() }
    }

    @Test
    fun holdingTheHeaderOpensNoDeveloperPanelForAnOrdinaryDriver() {
        openProfile()
        // The two-second long press on the header must not open the developer panel for this
        // driver.
        compose.onNodeWithText("Иванов Иван Петрович").performTouchInput { longClick(durationMillis = 2_000) }
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("Панель разработчика")).fetchSemanticsNodes().isEmpty())
        // A plain tap still opens the personal data.
        compose.onNodeWithText("Иванов Иван Петрович").performClick()
        compose.waitForText("Изменить данные")
    }
}
