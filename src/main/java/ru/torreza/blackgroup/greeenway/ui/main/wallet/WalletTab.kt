/*
 * Builds the wallet tab as a two-page horizontal pager under a tab row; the caller owns the
 * selected page through walletSection and onWalletSectionChange. Tab taps report a section, and
 * the caller's value then drives WalletPageScroll. Swipes report the settled page the other way.
 * Top-up info, operation history and the full tier list open as a local overlay over the pager,
 * closed by its back button or by system back. Balances come from MeResponse, paged history from
 * BalanceViewModel, and tiers, purchases and auto-renew from SubscriptionViewModel.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.drop
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.BalanceOperationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionTierDto
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.components.SupportContactList
import ru.torreza.blackgroup.greeenway.ui.main.subscription.ComposableSingletonsSubscriptionUi
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionViewModel
import ru.torreza.blackgroup.greeenway.ui.main.subscription.TierRow
import ru.torreza.blackgroup.greeenway.ui.util.formatBalance
import ru.torreza.blackgroup.greeenway.ui.util.formatDate
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Вкладка «Кошелёк»: страница баланса (пополнение, история операций) и страница подписки
 * (текущий тариф, автопродление, тарифы и покупка с баланса).
 */
@Composable
fun WalletTab(
    me: MeResponse,
    walletSection: WalletSection,
    onWalletSectionChange: (WalletSection) -> Unit,
    topUpRequested: Boolean,
    onTopUpConsumed: () -> Unit,
    onAutoRenewChanged: (AutoRenewDto) -> Unit,
    onReloadMe: () -> Unit,
    subscriptionVm: SubscriptionViewModel = hiltViewModel(),
    balanceVm: BalanceViewModel = hiltViewModel(),
) {
    // Local and not saveable: an open overlay is dropped on recreation, and null means the pager
    // is showing.
    var overlay by remember { mutableStateOf<WalletOverlay?>(null) }
    // topUpRequested is a one-shot request from outside. It opens the top-up overlay and is
    // acknowledged through onTopUpConsumed so the caller can reset it. The effect reruns only when
    // the flag changes.
    LaunchedEffect(topUpRequested) {
        if (topUpRequested) {
            overlay = WalletOverlay.TOPUP
            onTopUpConsumed()
        }
    }
    // The page index is the enum ordinal, so WalletSection entries must stay in the tab order
    // below: BALANCE first, SUBSCRIPTION second.
    val pages = WalletSection.entries
    val pagerState = rememberPagerState(initialPage = walletSection.ordinal) { pages.size }
    // Reruns whenever the caller's section changes, passing WalletPageScroll the pager state and
    // target index, then invoking the result with this effect's coroutine scope. A newer section
    // cancels the previous run.
    LaunchedEffect(walletSection) { WalletPageScroll(pagerState, walletSection.ordinal)(this) }
    // A swipe reports its section once the pager settles; the page it starts on is not news.
    val currentSection by rememberUpdatedState(walletSection)
    // Keyed on the pager state only, so the collector lives as long as the pager.
    // rememberUpdatedState lets it read the latest walletSection without restarting.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.drop(1)
            .collect { WalletSectionCollector(currentSection, onWalletSectionChange).emit(it) }
    }
    // Enabled only while an overlay is open; otherwise back goes to handlers further out.
    BackHandler(enabled = overlay != null) { overlay = null }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Tabs only report the chosen section; the indicator moves once the caller passes that
            // section back.
            TabRow(selectedTabIndex = walletSection.ordinal) {
                Tab(walletSection == WalletSection.BALANCE, { onWalletSectionChange(WalletSection.BALANCE) }, text = { Text("Баланс") })
                Tab(walletSection == WalletSection.SUBSCRIPTION, { onWalletSectionChange(WalletSection.SUBSCRIPTION) }, text = { Text("Подписка") })
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                when (pages[page]) {
                    WalletSection.BALANCE -> BalancePage(me, onTopUp = { overlay = WalletOverlay.TOPUP }, onHistory = { overlay = WalletOverlay.HISTORY })
                    WalletSection.SUBSCRIPTION -> SubscriptionPage(
                        me = me,
                        vm = subscriptionVm,
                        onAllTiers = { overlay = WalletOverlay.ALL_TIERS },
                        onTopUp = { overlay = WalletOverlay.TOPUP },
                        onAutoRenewChanged = onAutoRenewChanged,
                        onReloadMe = onReloadMe,
                    )
                }
            }
        }
        // Drawn after the pager in the same Box with a full background, so it covers the pager.
        // The tab row and pager stay composed underneath.
        overlay?.let { current ->
            Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
                IconButton(onClick = { overlay = null }, content = backIcon)
                when (current) {
                    WalletOverlay.TOPUP -> TopUpInfo()
                    WalletOverlay.HISTORY -> OperationsHistory(balanceVm)
                    WalletOverlay.ALL_TIERS -> TierList(me, subscriptionVm, onTopUp = { overlay = WalletOverlay.TOPUP }, onReloadMe = onReloadMe)
                }
            }
        }
    }
}

@Composable
private fun BalancePage(me: MeResponse, onTopUp: () -> Unit, onHistory: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card {
            Text("Баланс", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            // formatBalance may return null, in which case the card shows a dash.
            Text(formatBalance(me.driver.balance) ?: "—", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        }
        PrimaryButton("Пополнить", onTopUp)
        OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text("История операций") }
    }
}

/** Пополнения в приложении нет: как пополнить баланс и кому написать. */
@Composable
private fun TopUpInfo() {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Пополнение баланса", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        Text(
            "Баланс пополняется через ваш таксопарк или службу поддержки: напишите нам, и мы подскажем способ.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SupportContactList(Modifier.fillMaxWidth())
    }
}

@Composable
private fun OperationsHistory(vm: BalanceViewModel) {
    // Runs each time the history overlay opens; only the retry button passes force = true.
    LaunchedEffect(Unit) { vm.loadInitial() }
    Text("История операций", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
    Spacer(Modifier.height(8.dp))
    // The grouped rows are cached per vm.items value and rebuilt only when that value changes.
    val rows = remember(vm.items) { historyRows(vm.items) }
    when {
        // The spinner, error and empty states apply only while nothing is loaded. Once items
        // exist, a failed later page does not replace the list.
        vm.items.isEmpty() && vm.loading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { loadingIndicator() }
        vm.items.isEmpty() && vm.error != null -> {
            Text(vm.error.orEmpty(), color = MaterialTheme.colorScheme.error)
            OutlinedButton(onClick = { vm.loadInitial(force = true) }, content = historyRetryButtonContent)
        }
        vm.items.isEmpty() -> emptyHistoryText()
        else -> LazyColumn(Modifier.fillMaxSize()) {
            // Keys and content types come from historyKey and historyType over the grouped rows.
            // When the last row is composed and more pages remain, an effect keyed on the row
            // count calls loadMore once for that size, so each new page arms the next request.
            items(rows.size, key = ItemKeyAt(::historyKey, rows), contentType = ItemContentTypeAt(::historyType, rows)) { index ->
                if (index == rows.lastIndex && !vm.endReached) LaunchedEffect(rows.size) { vm.loadMore() }
                HistoryItemContent(rows)(this, index)
            }
            // The trailing spinner row is added only while a further page is loading.
            if (vm.loadingMore) item(content = historyLoadingItem)
        }
    }
}

/**
 * Header keys get a "day-" prefix so they cannot collide with operation ids; any other row keys on
 * itself.
 */
private fun historyKey(row: Any): Any = when (row) {
    is HistoryRow.Header -> "day-" + row.label
    is HistoryRow.Op -> row.op.id
    else -> row
}

private fun historyType(row: Any): Any = row::class.java.simpleName

/**
 * ofPattern without a locale uses the default locale, so month names follow the device language.
 */
private val dayFormat = DateTimeFormatter.ofPattern("d MMMM yyyy")

/** Операции по дням: заголовок дня и операции под ним. */
private fun historyRows(items: List<BalanceOperationDto>): List<HistoryRow> = buildList {
    // A header is added whenever a row's day label differs from the previous one, so items must
    // arrive ordered by day for each day to appear once. The day is taken in the device time zone,
    // so an operation near UTC midnight can fall on the neighbouring local day. An unparsable
    // createdAt falls back to its first ten characters as the label.
    var day: String? = null
    items.forEach { op ->
        val label = runCatching {
            Instant.parse(op.createdAt).atZone(ZoneId.systemDefault()).toLocalDate().format(dayFormat)
        }.getOrDefault(op.createdAt.take(10))
        if (label != day) { add(HistoryRow.Header(label)); day = label }
        add(HistoryRow.Op(op))
    }
}

@Composable
internal fun DayHeader(label: String) {
    Text(label, Modifier.padding(top = 14.dp, bottom = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun OperationRow(op: BalanceOperationDto) {
    // Only a parsable amount above zero counts as income and gets a "+" prefix and the primary
    // colour. Zero, negative and unparsable amounts get neither, and the raw string is shown
    // whenever formatBalance returns null.
    val amount = op.amount.toBigDecimalOrNull()
    val income = amount != null && amount.signum() > 0
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(op.description ?: op.kind.orEmpty(), Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
        Text(
            (if (income) "+" else "") + (formatBalance(op.amount) ?: op.amount),
            color = if (income) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun SubscriptionPage(
    me: MeResponse,
    vm: SubscriptionViewModel,
    onAllTiers: () -> Unit,
    onTopUp: () -> Unit,
    onAutoRenewChanged: (AutoRenewDto) -> Unit,
    onReloadMe: () -> Unit,
) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        val sub = me.subscription
        Card {
            // With no subscription, the page also lists tiers inline below, so buying does not
            // require opening the overlay.
            if (sub == null) {
                Text("Подписки нет", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Text("Без подписки путевой лист не оформить.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text(sub.name ?: "Подписка", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                Text("Действует до ${formatDate(sub.endAt)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A missing medical count shows a dash, while a missing photo-control count reads
                // as unlimited. When limits is null, the whole line is skipped.
                sub.limits?.let { l ->
                    Text(
                        "Медосмотров осталось: ${l.medRemaining ?: "—"}; фотоконтролей: ${l.techRemaining ?: "без ограничений"}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        val renew = me.autoRenew
        // Shown only when autoRenew exists and reports available; null at either level hides the
        // card.
        if (renew?.available == true) {
            Card {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Автопродление", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                        renew.tierName?.let { Text("Тариф «$it»", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
                    }
                    // The switch shows the server value in me.autoRenew rather than a local
                    // toggle, and it is locked while a change is in flight. Failures reach the
                    // last lambda and appear as a long toast.
                    Switch(
                        checked = renew.enabled,
                        enabled = !vm.togglingAutoRenew,
                        onCheckedChange = { on ->
                            vm.setAutoRenew(on, onAutoRenewChanged) { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                        },
                    )
                }
            }
        }
        OutlinedButton(onClick = onAllTiers, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsSubscriptionUi.allTiersButtonContent)
        if (sub == null) TierList(me, vm, onTopUp, onReloadMe)
    }
}

@Composable
private fun TierList(me: MeResponse, vm: SubscriptionViewModel, onTopUp: () -> Unit, onReloadMe: () -> Unit) {
    val context = LocalContext.current
    // Loads each time the list enters composition; the retry button passes force = true.
    LaunchedEffect(Unit) { vm.load() }
    // A tier counts as current when its name equals the subscription's name; with no subscription,
    // none does. rows stays null until tiers arrive.
    val rows = vm.tiers?.map { TierRow(it, me.subscription?.name == it.name) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Тарифы", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        when {
            rows == null && vm.loadError != null -> {
                Text(vm.loadError.orEmpty(), color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = { vm.load(force = true) }, content = retryButtonContent)
            }
            rows == null -> loadingIndicator()
            else -> rows.forEach { row ->
                TierCard(row, purchasing = vm.purchasingTierId == row.tier.id) {
                    // On success, the new balance from the receipt is toasted and the profile is
                    // reloaded through onReloadMe. When funds are short, the toast is followed by
                    // the caller's top-up action. Every other outcome only toasts the message it
                    // receives.
                    vm.purchase(
                        tierId = row.tier.id,
                        onSuccess = { receipt ->
                            Toast.makeText(context, "Подписка оформлена. Баланс: ${formatBalance(receipt.balance) ?: "—"}", Toast.LENGTH_LONG).show()
                            onReloadMe()
                        },
                        onInsufficientFunds = {
                            Toast.makeText(context, "Недостаточно средств на балансе", Toast.LENGTH_LONG).show()
                            onTopUp()
                        },
                        onAlreadyPurchased = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
                        onActive = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
                        onError = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() },
                    )
                }
            }
        }
    }
}

@Composable
private fun TierCard(row: TierRow, purchasing: Boolean, onBuy: () -> Unit) {
    val tier: SubscriptionTierDto = row.tier
    Card {
        Text(tier.name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
        Text("${tier.durationDays} дн. · ${formatBalance(tier.price) ?: tier.price}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (tier.techUnlimited) Text("Фотоконтроль без ограничений", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        // The current tier's button is disabled. The spinner shows only on the tier whose id
        // matches purchasingTierId.
        PrimaryButton(if (row.isActive) "Текущий тариф" else "Купить", onBuy, enabled = !row.isActive, loading = purchasing)
    }
}

@Composable
private fun Card(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(20.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) { content() }
}
