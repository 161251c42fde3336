/*
 * Decides which subscription reminder should appear on screen and holds it as Compose state until
 * the user closes it. When the server sends a subscription, refresh remembers it in the store and
 * picks a pre-end notice from the time left. When no subscription is sent, it falls back to the
 * remembered end time. show suppresses any notice whose key the store already lists as shown, and
 * dismiss adds that key. observe repeats refresh every minute while its calling coroutine runs.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription

import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import kotlinx.coroutines.delay
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.subscription.RENEW_GRACE_MS
import ru.torreza.blackgroup.greeenway.core.subscription.ReminderFacts
import ru.torreza.blackgroup.greeenway.core.subscription.RenewMode
import ru.torreza.blackgroup.greeenway.core.subscription.SubscriptionNotice
import ru.torreza.blackgroup.greeenway.core.subscription.parseIso
import ru.torreza.blackgroup.greeenway.core.subscription.preEndNoticeFor
import ru.torreza.blackgroup.greeenway.core.subscription.reminderContent
import ru.torreza.blackgroup.greeenway.core.subscription.reminderFacts
import ru.torreza.blackgroup.greeenway.core.subscription.reminderKey
import ru.torreza.blackgroup.greeenway.core.subscription.SubscriptionNoticeStore
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionDto

/**
 * Решает, нужно ли показать окно о подписке, и хранит окно, которое сейчас
 * ждёт показа на экране.
 */
@HiltViewModel
class SubscriptionNoticeViewModel @Inject constructor(
    private val store: SubscriptionNoticeStore,
) : ViewModel() {

    /**
     * Set only by show, dismiss and reset; null means no window is waiting.
     */
    var pending by mutableStateOf<PendingSubscriptionNotice?>(null)
        private set

    fun refresh(subscription: SubscriptionDto?, autoRenew: AutoRenewDto?) {
        // The work runs in a new coroutine, so pending changes after refresh returns, not during
        // the call.
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val mode = RenewMode.of(autoRenew)

            if (subscription == null) {
                // Подписки в ответе нет: решаем по запомненным данным.
                val remembered = store.state.first() ?: return@launch
                val facts = reminderFacts(remembered.tierName, remembered.endAtMs, autoRenew)
                val notice = when {
                    // RETRY_LAST_DAY applies only in the half-open window from retryUntilMs minus
                    // its leadMs up to retryUntilMs, and it takes priority over the end checks
                    // below.
                    facts.retryUntilMs != null &&
                        now >= facts.retryUntilMs - SubscriptionNotice.RETRY_LAST_DAY.leadMs &&
                        now < facts.retryUntilMs -> SubscriptionNotice.RETRY_LAST_DAY
                    // Срок вышел, но автопродление включено и ошибки нет: пять
                    // минут ждём продления, прежде чем показать окончание.
                    now >= remembered.endAtMs &&
                        autoRenew?.enabled == true &&
                        facts.failure == null &&
                        now - remembered.endAtMs < ENDED_GRACE_MS -> null
                    // Reached past the end only when auto-renew is off, a failure is recorded, or
                    // the grace has run out. For example, with auto-renew on, no failure and an
                    // end at 10:00, ENDED first appears at 10:05 once the grace is over.
                    now >= remembered.endAtMs -> SubscriptionNotice.ENDED
                    else -> null
                } ?: return@launch
                show(notice, mode, facts)
                return@launch
            }

            // An unparseable endAt stops here before anything is stored, so the previously
            // remembered data stays.
            val endMs = parseIso(subscription.endAt) ?: return@launch
            // Storing this before choosing a notice lets a later response without a subscription
            // still detect the end.
            store.remember(subscription.id, subscription.name, endMs)
            // The remaining time turns negative once the end has passed; a null result means
            // nothing is due.
            val notice = preEndNoticeFor(endMs - now, mode) ?: return@launch
            show(notice, mode, reminderFacts(subscription.name, endMs, autoRenew))
        }
    }

    private suspend fun show(notice: SubscriptionNotice, mode: RenewMode, facts: ReminderFacts) {
        val key = reminderKey(notice, mode, facts)
        // The key combines notice, mode and facts, so the same notice under a different mode or
        // set of facts counts as unseen.
        if (key in (store.state.first()?.shown ?: emptySet())) return
        val content = reminderContent(notice, mode, facts)
        AppLog.ui("подписка: окно «${content.title}»")
        // This replaces any window that has not yet been dismissed.
        pending = PendingSubscriptionNotice(key, content)
    }

    /** Пока экран на виду: раз в минуту сверяет подписку из [me] с напоминаниями. */
    suspend fun observe(me: MeResponse) {
        // This loop never ends on its own; it stops only when the caller's coroutine is cancelled
        // at delay. Each pass reuses the same me.
        while (true) {
            refresh(me.subscription, me.autoRenew)
            delay(OBSERVE_INTERVAL_MS)
        }
    }

    /** Убирает окно и запоминает, что оно увидено: второй раз не появится. */
    fun dismiss() {
        val current = pending ?: return
        // Clearing pending at once hides the window while the shown key is written asynchronously.
        pending = null
        viewModelScope.launch { store.markShown(current.key) }
    }

    /** Убирает окно и стирает сохранённые данные о подписке. */
    fun reset() {
        pending = null
        viewModelScope.launch { store.clear() }
    }

    private companion object {
        /** Сколько после окончания срока ждём автопродления, прежде чем показать окончание. */
        const val ENDED_GRACE_MS = RENEW_GRACE_MS
        const val OBSERVE_INTERVAL_MS = 60_000L
    }
}
