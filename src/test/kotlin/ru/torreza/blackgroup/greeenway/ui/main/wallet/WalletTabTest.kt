/*
 * Exercises the wallet tab against TestBackend.server: money is credited on the server, and the
 * tab must show the balance, the paged history, tier purchases and the auto-renew switch.
 * openWallet waits for the main screen, switches to the wallet and can open a named section.
 * Outcomes are checked on both sides, through texts and toasts on screen and through the driver's
 * record on the server.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.torreza.blackgroup.greeenway.AppTestRunner
import ru.torreza.blackgroup.greeenway.DeviceStartupRule
import ru.torreza.blackgroup.greeenway.MainActivity
import ru.torreza.blackgroup.greeenway.SignedInDriver
import ru.torreza.blackgroup.greeenway.TestBackend
import ru.torreza.blackgroup.greeenway.waitForText

/** The wallet tab: balance, operations by page, tiers bought from the balance, auto-renew. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WalletTabTest {
    @get:Rule(order = 0)
    val startup = DeviceStartupRule()

    @get:Rule(order = 1)
    val driver = SignedInDriver()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The getter reads TestBackend.server on each access instead of holding one instance.
     */
    private val backend get() = TestBackend.server

    /**
     * With no section given, the wallet is left on its first view once "Пополнить" is visible.
     */
    private fun openWallet(section: String? = null) {
        compose.waitForText("Kia Rio")
        compose.onNodeWithContentDescription("Кошелёк").performClick()
        compose.waitForText("Пополнить")
        section?.let { compose.onNodeWithText(it).performClick() }
    }

    @Test
    fun balanceAndOperationsLoadPageByPage() {
        compose.waitForText("Kia Rio")
        (1..35).forEach { backend.topUp(driver.phone, "$it") }
        // The driver pulls the waybill tab down to see the new balance.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        openWallet()
        // The balance is the sum of the top-ups: 1 + 2 + … + 35 = 35·36/2 = 630.
        compose.waitForText("630 ₽")
        compose.onNodeWithText("История операций").performClick()
        // "+35 ₽" is the newest operation and sits at the top of the first page.
        compose.waitForText("+35 ₽")
        // A page holds the 30 newest operations; reaching the end of the list asks for the rest.
        val list = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        // Index 30 is the 31st row, one past the first page of 30, which makes the list ask for
        // the next page.
        compose.onNode(list).performScrollToIndex(30)
        // performScrollToNode throws while no "+1 ₽" row exists yet, so runCatching turns it into
        // a poll; the second page holds the five oldest operations, +5 down to +1.
        compose.waitUntil(10_000) { runCatching { compose.onNode(list).performScrollToNode(hasText("+1 ₽")) }.isSuccess }
    }

    @Test
    fun withoutMoneyTheTierIsNotBoughtAndTopUpOpens() {
        openWallet("Подписка")
        compose.waitForText("Неделя")
        // The first "Купить" belongs to the first tier listed, "Неделя".
        compose.onAllNodesWithText("Купить").onFirst().performClick()
        compose.waitForText("Пополнение баланса")
        assertEquals("Недостаточно средств на балансе", ShadowToast.getTextOfLatestToast())
        // The failed purchase must leave the server with no subscription at all.
        assertNull(backend.driver(driver.phone).subscription)
    }

    @Test
    fun tierBoughtFromTheBalanceThenAutoRenewTurnedOnAndOff() {
        backend.topUp(driver.phone, "1000")
        openWallet("Подписка")
        compose.waitForText("Неделя")
        compose.onAllNodesWithText("Купить").onFirst().performClick()
        compose.waitForText("Действует до")
        // Starting from 1000 and ending at 10 means the week tier cost 990.
        assertEquals("Подписка оформлена. Баланс: 10 ₽", ShadowToast.getTextOfLatestToast())
        assertEquals("tier-week", backend.driver(driver.phone).subscription?.tier?.id)

        compose.waitForText("Автопродление")
        // The auto-renew switch is expected to be the first toggleable node on this screen.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.waitUntil(10_000) { backend.driver(driver.phone).autoRenew }
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Switching back off is checked the same way, by the server flag returning to false.
        compose.waitUntil(10_000) { !backend.driver(driver.phone).autoRenew }
    }
}
