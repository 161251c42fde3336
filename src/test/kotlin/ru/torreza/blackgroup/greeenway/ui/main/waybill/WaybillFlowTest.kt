/*
 * Walks a signed-in driver through the waybill: the subscription gate, the recorded med exam, the
 * vehicle photo control sent in the background, closing, opening the formed EPL, and paying for an
 * exam beyond the package. Setup places the device at a med point and lets the server driver start
 * away from the points. The tests change the server driver's subscription or waybill, send an
 * event or pull to refresh so the app reloads, then step through the screens. Each test checks the
 * server's waybill record, and checks the EPL cache files in the app's files directory.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import backend.Subscription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import ru.torreza.blackgroup.greeenway.driveWorkUntil
import ru.torreza.blackgroup.greeenway.placeDeviceAt
import ru.torreza.blackgroup.greeenway.waitForText
import java.time.Duration
import java.time.Instant

/** Getting a waybill at a med point, the photo control sent in the background, closing it. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaybillFlowTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    // At a med point; the branch also lets its drivers start away from the points, so a tap made
    // before the app has the points' list and a fix still gets through.
    @get:Rule(order = 1)
    val driver = SignedInDriver { phone ->
        placeDeviceAt(55.7576, 37.6136)
        driver(phone).outsidePointsAllowed = true
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The getter fetches the driver from the server on each access, so every read sees the current
     * server state.
     */
    private val serverDriver get() = TestBackend.server.driver(driver.phone)

    /**
     * Clicking through the semantics action triggers the node's handler directly, with no touch
     * position involved.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun withoutASubscriptionTheWaybillAsksForOne() {
        compose.waitForText("Получить путевой лист")
        click("Получить путевой лист")
        compose.waitForText("Нужна подписка")
        click("Оформить подписку")
        compose.waitForText("Подписки нет")
        // Following the subscription prompt must not have created a waybill on the server.
        assertEquals(null, serverDriver.activeWaybill)
    }

    @Test
    fun theExamsAreSentInTheBackgroundAndTheWaybillClosed() {
        compose.waitForText("Получить путевой лист")
        val start = Instant.now()
        // A seven-day subscription on the first tier is enough to pass the gate.
        serverDriver.subscription = Subscription(TestBackend.server.tiers.first(), start, start.plus(Duration.ofDays(7)))
        // The event makes the app reload; the test then waits for "Подписка «Неделя»" before
        // tapping.
        TestBackend.server.event(serverDriver, "subscription.updated", "subscription")
        compose.waitForText("Подписка «Неделя»")
        click("Получить путевой лист")
        // The med exam comes first: recorded on camera, with a frame of each device's reading.
        compose.waitForText("Запись идёт")
        // Starting the exam is followed by one photo per device, taken in the order the screen
        // asks for them.
        click("Начать")
        listOf("Алкотестер", "Тонометр", "Термометр").forEach {
            compose.waitForText(it)
            click("Сфотографировать показания")
        }
        compose.waitForText("Скажите вслух")
        // The finish button exists before it is enabled, so the wait polls for a node that is both
        // named and enabled, for up to 15 s.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Завершить осмотр") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Завершить осмотр")
        compose.waitForText("Фотоконтроль авто")
        listOf("Вид спереди", "Вид сзади", "Левый бок", "Правый бок", "Приборная панель").forEach {
            // Each slot takes the same three steps: tap its capture control, answer the camera
            // request with a photo, and wait for the slot's delete control, which marks the photo
            // as stored.
            compose.onNodeWithContentDescription("Снять: $it").performSemanticsAction(SemanticsActions.OnClick)
            answerWithPhoto(compose.activity)
            compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Удалить: $it")).fetchSemanticsNodes().isNotEmpty() }
        }
        // The mileage field is found by its label text combined with the ability to take text
        // input.
        compose.onNode(hasSetTextAction() and hasText("Итоговый пробег, км")).performTextInput("120500")
        click("Продолжить")
        compose.waitForText("Отправляем фотоконтроль…")
        // The test moves on only once the server records both the photo control and the med exam
        // as submitted.
        driveWorkUntil(compose) { serverDriver.activeWaybill?.photo?.status == "submitted" && serverDriver.activeWaybill?.med?.status == "submitted" }
        compose.waitForText("Фотоконтроль: отправлен")
        // Sorting the names makes the check independent of the order in which the files were
        // uploaded.
        assertEquals(listOf("alcotester", "thermometer", "tonometer", "video"), serverDriver.activeWaybill!!.med.files.map { it.name }.sorted())
        assertEquals(5, serverDriver.activeWaybill!!.photo.files.size)
        assertEquals(120500, serverDriver.activeWaybill!!.photo.mileage)

        compose.onNodeWithText("Закрыть путевой лист").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Закрыть путевой лист?")
        // "Закрыть" matches both the screen's button and the dialog's confirm, so the last match
        // is taken.
        compose.onAllNodesWithText("Закрыть").onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Активного путевого листа нет")
        // Closing leaves the driver with exactly one waybill on the server, in the closed state.
        assertEquals("closed", serverDriver.waybills.single().status)
    }

    @Test
    fun theFormedWaybillsEplIsDownloadedAndOpened() {
        compose.waitForText("Получить путевой лист")
        val backend = TestBackend.server
        val start = Instant.now()
        serverDriver.subscription = Subscription(backend.tiers.first(), start, start.plus(Duration.ofDays(7)))
        // The exams were sent and the reviewers accepted both: the server forms the EPL.
        runBlocking { SignedInDriver.repository().initiateWaybill() }
        serverDriver.activeWaybill!!.med.status = "submitted"
        serverDriver.activeWaybill!!.photo.status = "submitted"
        backend.reviewMedExam(driver.phone, accepted = true)
        backend.reviewPhotoControl(driver.phone, accepted = true)
        // Pulling the screen down makes it reload and pick up the formed EPL.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Открыть ЭПЛ")
        // The screen fetched the formed EPL ahead; the viewer opens it from the device.
        val cached = java.io.File(compose.activity.filesDir, "epl").walk().filter { it.extension == "pdf" }
        compose.waitUntil(10_000) { cached.any() }
        // A valid PDF begins with the bytes "%PDF", so the first four bytes show the cached file
        // is a real document.
        assertEquals("%PDF", cached.first().readBytes().take(4).map { it.toInt().toChar() }.joinToString(""))
        click("Открыть ЭПЛ")
        // The viewer's close button appearing is the sign that the viewer has opened.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Закрыть")).fetchSemanticsNodes().isNotEmpty() }
        // The page is drawn once rendered: no spinner and no failure text are left.
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        // Along with the spinner being gone, no failure text may remain.
        assertEquals(0, compose.onAllNodes(hasText("Не удалось открыть документ")).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Закрыть").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Показать QR-код")

        // The same EPL from the waybill history in the profile.
        compose.onNodeWithContentDescription("Профиль").performSemanticsAction(SemanticsActions.OnClick)
        // The history is reached through the profile tab, and its "Открыть" must open the same
        // viewer.
        compose.waitForText("История путевых листов")
        click("История путевых листов")
        compose.waitForText("Открыть")
        click("Открыть")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Закрыть")).fetchSemanticsNodes().isNotEmpty() }

        // Closed while it downloads, the viewer stays closed, and opens again at the next tap.
        compose.onNodeWithContentDescription("Закрыть").performSemanticsAction(SemanticsActions.OnClick)
        // Deleting the cache forces the next open to download the document again.
        java.io.File(compose.activity.filesDir, "epl").deleteRecursively()
        // The finally block resets silent even if a wait fails, so the backend returns to normal
        // for the rest of the test.
        backend.silent = true
        try {
            click("Открыть")
            compose.waitForText("Загружаем путевой лист")
            compose.onNodeWithContentDescription("Закрыть").performSemanticsAction(SemanticsActions.OnClick)
        } finally {
            backend.silent = false
        }
        // A .meta file in the cache marks the background download as finished, even though the
        // viewer was closed.
        compose.waitUntil(10_000) { java.io.File(compose.activity.filesDir, "epl").walk().any { it.extension == "meta" } }
        // The pause and idle wait give a late completion message time to appear before the test
        // asserts that none did.
        Thread.sleep(500)
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodes(hasText("Путевой лист загружен")).fetchSemanticsNodes().size)
        // Once the download has finished, the next tap must open the viewer again.
        click("Открыть")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Закрыть")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aMedExamBeyondThePackageIsPaidFromTheBalanceOnlyWithConsent() {
        compose.waitForText("Получить путевой лист")
        val start = Instant.now()
        // Seven exams are already used, which the screen is expected to show as none left in the
        // package.
        serverDriver.subscription = Subscription(TestBackend.server.tiers.first(), start, start.plus(Duration.ofDays(7)))
            .apply { medUsed = 7 }
        TestBackend.server.event(serverDriver, "subscription.updated", "subscription")
        compose.waitForText("Медосмотры: осталось 0")
        click("Получить путевой лист")
        // No money: the shortfall is shown and leads to topping up.
        compose.waitForText("Не хватает денег на медосмотр")
        click("Пополнить")
        compose.waitForText("Пополнение баланса")
        // Taking the top-up route must not start a waybill on the server.
        assertEquals(null, serverDriver.activeWaybill)

        // The money is credited on the server, so the waybill tab is reopened and pulled down to
        // reload.
        TestBackend.server.topUp(driver.phone, "200")
        compose.onNodeWithContentDescription("Путевой лист").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("Получить путевой лист")
        click("Получить путевой лист")
        compose.waitForText("Медосмотры по подписке закончились")
        // The dialog's confirm shares its text with the main button, so the last match is taken.
        compose.onAllNodesWithText("Получить путевой лист").onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Запись идёт")
        // The overage charge is 150, so 200 − 150 leaves 50 on the balance.
        assertEquals("150", serverDriver.activeWaybill!!.overagePrice!!.toPlainString())
        assertEquals("50", serverDriver.balance.toPlainString())
    }
}
