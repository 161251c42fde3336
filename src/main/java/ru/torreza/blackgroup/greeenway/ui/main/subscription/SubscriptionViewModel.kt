/*
 * Backs the subscription screen with Compose state: it loads the tier catalog from AuthRepository,
 * buys a tier, switches auto-renew and carries out reminder actions. Each operation runs in
 * viewModelScope behind its own busy flag, which is set inside the coroutine and cleared in
 * finally. Only the catalog, the flags and the load error are kept as state; purchase and
 * auto-renew results go to caller callbacks. A 404 on purchase triggers a forced catalog reload.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription

import ru.torreza.blackgroup.greeenway.core.subscription.ReminderContent
import ru.torreza.blackgroup.greeenway.core.subscription.ReminderAction
import android.widget.Toast
import android.content.Context
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import kotlinx.coroutines.launch

import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.data.remote.ApiException
import ru.torreza.blackgroup.greeenway.data.remote.NetworkException
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.PurchaseSubscriptionResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionTierDto
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository

/**
 * Statuses of an HTTP 409 that are passed to onError with the server message instead of being
 * treated as insufficient funds.
 */
private val PURCHASE_BLOCKED_STATUSES = setOf(
    "balance-limit",
    "tier-not-sellable",
)

@HiltViewModel
class SubscriptionViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    // Null means not loaded yet or cleared by a forced reload; load skips the request while this
    // is non-null unless forced.
    var tiers by mutableStateOf<List<SubscriptionTierDto>?>(null)
        private set

    var loading by mutableStateOf(false)
        private set

    var loadError by mutableStateOf<String?>(null)
        private set

    // Id of the tier being bought; while non-null, further purchase calls return at once.
    var purchasingTierId by mutableStateOf<String?>(null)
        private set

    var togglingAutoRenew by mutableStateOf(false)
        private set

    fun load(force: Boolean = false) {
        // A running load always wins, even over force: purchase's load(force = true) is silently
        // skipped if a fetch is already in flight. With tiers loaded, load() is a no-op and
        // load(true) clears and refetches.
        if (loading || (tiers != null && !force)) return
        if (force) tiers = null
        viewModelScope.launch {
            loading = true
            // Clears the previous failure so the UI does not show a stale error during the retry.
            loadError = null
            try {
                tiers = repository.fetchSubscriptionTiers()
            } catch (e: ApiException) {
                loadError = e.userMessage
            } catch (e: NetworkException) {
                loadError = "Нет соединения. Проверьте интернет и попробуйте снова."
            } finally {
                // Resetting in finally keeps a failed fetch from blocking every later load.
                loading = false
            }
        }
    }

    fun purchase(
        tierId: String,
        onSuccess: (PurchaseSubscriptionResponse) -> Unit,
        onInsufficientFunds: () -> Unit,
        onAlreadyPurchased: (String) -> Unit,
        onActive: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        if (purchasingTierId != null) return
        viewModelScope.launch {
            purchasingTierId = tierId
            try {
                val receipt = repository.purchaseSubscription(tierId)
                onSuccess(receipt)
            } catch (e: ApiException) {
                // Branch order matters: the specific 409 statuses must come before the bare 409
                // case, or "tier-not-sellable" would be reported as insufficient funds.
                when {
                    e.code == 409 && e.status == "subscription-conflict" ->
                        onAlreadyPurchased(e.userMessage)
                    e.code == 409 && e.status == "subscription-active" ->
                        onActive(e.userMessage)
                    e.code == 409 && e.status in PURCHASE_BLOCKED_STATUSES ->
                        onError(e.userMessage)
                    // Прочие HTTP 409 считаются нехваткой баланса.
                    e.code == 409 -> onInsufficientFunds()
                    // Каталог устарел — тариф исчез/недоступен; параллельно обновляем каталог.
                    e.code == 404 -> {
                        // The message is sent before the reload starts, and the reload only clears
                        // tiers if no other load is running.
                        onError("Этот тариф больше недоступен. Обновили список.")
                        load(force = true)
                    }
                    else -> onError(e.userMessage)
                }
            } catch (e: NetworkException) {
                onError("Нет соединения. Проверьте интернет и попробуйте снова.")
            } finally {
                // Cleared after the callbacks have run, so another purchase can start only once
                // this one is fully handled.
                purchasingTierId = null
            }
        }
    }

    fun setAutoRenew(
        enabled: Boolean,
        onDone: (AutoRenewDto) -> Unit,
        onError: (String) -> Unit,
    ) {
        if (togglingAutoRenew) return
        viewModelScope.launch {
            togglingAutoRenew = true
            try {
                val dto = repository.setAutoRenew(enabled)
                // Logs the state the server returned, which may differ from the requested value.
                AppLog.ui(if (dto.enabled) "автопродление включено" else "автопродление выключено")
                onDone(dto)
            } catch (e: ApiException) {
                onError(e.userMessage)
            } catch (e: NetworkException) {
                onError("Нет соединения. Проверьте интернет и попробуйте снова.")
            } finally {
                togglingAutoRenew = false
            }
        }
    }

    /** Подтверждение окна-напоминания: делает то, что написано на его кнопке. */
    fun handleReminderAction(
        content: ReminderContent,
        context: Context,
        onTopUp: () -> Unit,
        onOpenSubscription: () -> Unit,
        onAutoRenewChanged: (AutoRenewDto) -> Unit,
    ) {
        // Only ENABLE_AUTO_RENEW sends a request, and its errors appear as a long Toast on the
        // given context. TOP_UP and CHOOSE_TIER go to navigation callbacks, and NONE does nothing.
        when (content.action) {
            ReminderAction.ENABLE_AUTO_RENEW -> setAutoRenew(
                enabled = true,
                onDone = onAutoRenewChanged,
                onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
            )
            ReminderAction.TOP_UP -> onTopUp()
            ReminderAction.CHOOSE_TIER -> onOpenSubscription()
            ReminderAction.NONE -> Unit
        }
    }
}
