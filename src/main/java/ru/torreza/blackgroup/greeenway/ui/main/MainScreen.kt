/*
 * Hosts the signed-in main screen: while the waybill view model holds a procedure session the
 * whole screen shows that procedure, otherwise it shows five tabs with a bottom bar laid over
 * them. Tab, wallet section, profile section and the one-shot request flags live here, so
 * view-model events, callbacks from tabs and dialog buttons can all steer navigation through the
 * same state. Effects keyed on parts of `me` prefetch the document for a ready waybill, refresh
 * readiness and watch subscription notices. Above the content sit, in draw order, the history
 * layer, the closing overlay and the dialogs; an update prompt and a subscription notice never
 * appear together. `startWaybillAttempt` turns each refusal from starting a procedure into a
 * dialog, notice or toast, and the overage dialog uses it to retry.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import ru.torreza.blackgroup.greeenway.core.device.LocalPerformanceTier
import ru.torreza.blackgroup.greeenway.core.device.PerformanceTier
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.ui.main.waybill.ProcedureSession
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.main.medpoints.MedPointsTab
import ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsTab
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletTab
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillTab
import ru.torreza.blackgroup.greeenway.ui.main2.ProfileTab
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureHost
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionNoticeViewModel
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.util.formatBalance
import ru.torreza.blackgroup.greeenway.ui.util.formatMoney

const val PROFILE_SECTION_SUPPORT = "support"
const val PROFILE_SECTION_SUPPORT_CHAT = "support_chat"

/**
 * One immutable 24-hour formatter, reused by `dailyLimitResetSuffix` for every call.
 */
private val DailyResetFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * `MainScreen` provides its own remembered state for this while the tabs are shown, so a tab can
 * hide the bottom bar by writing `value = false`. Outside that provider each read gets a fresh
 * `true` state that nothing else observes.
 */
val LocalBottomBarVisible: ProvidableCompositionLocal<MutableState<Boolean>> =
    staticCompositionLocalOf { mutableStateOf(true) }

/**
 * Loading and refreshing live with the caller, which passes plain values and callbacks. Here `me`
 * only drives effects, labels and dialogs, and every action on the server goes back out through
 * `onReloadMe` or the other callbacks.
 */
@Composable
fun MainScreen(
    me: MeResponse,
    isOnline: Boolean,
    openProfileRequested: Boolean,
    onOpenProfileConsumed: () -> Unit,
    locked: Boolean,
    onLogout: () -> Unit,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onReloadMe: () -> Unit,
    medPoints: List<MedPointDto>?,
    medPointsLoading: Boolean,
    medPointsRefreshing: Boolean,
    onReloadMedPoints: () -> Unit,
    onRefreshMedPoints: () -> Unit,
    deviceLocation: DeviceLocation?,
    onMedPointsOpened: () -> Unit,
    updatePrompt: AppVersionDto? = null,
    updatePromptRequired: Boolean = false,
    onUpdateNow: (AppVersionDto, Boolean) -> Unit = { _, _ -> },
    onUpdateLater: () -> Unit = {},
    onAutoRenewChanged: (AutoRenewDto) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // This is saveable, so the chosen tab survives activity recreation. Plain `remember` flags
    // such as `showHistory` do not, and go back to their initial values.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.WAYBILL) }
    var walletSection by rememberSaveable { mutableStateOf(WalletSection.BALANCE) }

    val performanceTier = LocalPerformanceTier.current
    val highPerformance = performanceTier == PerformanceTier.HIGH
    val context = LocalContext.current

    // These view models come from the nearest ViewModelStoreOwner, so the tabs, the procedure flow
    // and the history layer share one instance of each.
    val waybillViewModel: WaybillViewModel = hiltViewModel()
    val eplViewModel: EplViewModel = hiltViewModel()
    val historyViewModel: WaybillHistoryViewModel = hiltViewModel()

    var showHistory by remember { mutableStateOf(false) }

    val activeVehicle = me.activeVehicle
    // Blank parts are dropped and an empty result becomes null. For example brand "A" with a null
    // model gives "A", and two nulls give "" and then null.
    val vehicleTitle = listOfNotNull(activeVehicle?.brand, activeVehicle?.model)
        .joinToString(" ")
        .ifBlank { null }
    // When this becomes non-null, the outer `AnimatedContent` swaps the tabs for `ProcedureFlow`.
    val session = waybillViewModel.session

    // The section is set before the tab, so the wallet opens on the subscription section.
    val openSubscription: () -> Unit = {
        walletSection = WalletSection.SUBSCRIPTION
        selectedTab = MainTab.WALLET
    }
    // This is a one-shot flag. `WalletTab` clears it through `onTopUpConsumed` after handling it.
    var topUpRequested by remember { mutableStateOf(false) }
    // The balance section is chosen and a one-shot flag is raised, so `WalletTab` starts a top-up
    // once and then clears the flag.
    val openTopUp: () -> Unit = {
        walletSection = WalletSection.BALANCE
        selectedTab = MainTab.WALLET
        topUpRequested = true
    }

    val subscriptionViewModel: SubscriptionViewModel = hiltViewModel()
    val notificationsViewModel: NotificationsViewModel = hiltViewModel()
    val subscriptionNoticeViewModel: SubscriptionNoticeViewModel = hiltViewModel()

    // This is a one-shot flag that `ProfileTab` clears through `onOpenNotificationsConsumed`.
    var openNotificationsRequest by remember { mutableStateOf(false) }
    var subscriptionRequired by remember { mutableStateOf(false) }
    // The next four values are set by callbacks from the waybill tab or the retry, so the matching
    // dialogs and banners are drawn at screen level, above every tab.
    var pendingNotice by remember { mutableStateOf<WaybillNoticeUi?>(null) }
    var showHistoryInfo by remember { mutableStateOf(false) }
    var outsidePointsReadinessBlock by remember { mutableStateOf(false) }
    var locationUnavailableReadinessBlock by remember { mutableStateOf(false) }

    // This effect restarts whenever `locked` changes. An `openCenter` event that arrives while
    // locked is collected and dropped, not kept for later.
    LaunchedEffect(notificationsViewModel, locked) {
        notificationsViewModel.openCenter.collect {
            if (!locked) {
                selectedTab = MainTab.PROFILE
                openNotificationsRequest = true
            }
        }
    }

    // This holds the sub-section `ProfileTab` should show, and null means none. It is set from the
    // readiness target and by the tab itself.
    var profileSection by remember { mutableStateOf<String?>(null) }

    // While locked the request is left unconsumed. When `locked` turns false the effect runs again
    // with the flag still set and opens the profile on the section readiness points to.
    LaunchedEffect(openProfileRequested, locked) {
        if (openProfileRequested && !locked) {
            selectedTab = MainTab.PROFILE
            profileSection = waybillViewModel.readiness?.target
            onOpenProfileConsumed()
        }
    }

    // Together with the hidden bottom bar, this keeps a locked user on the waybill tab.
    LaunchedEffect(locked) {
        if (locked) selectedTab = MainTab.WAYBILL
    }

    // This also runs once on first composition, so the starting tab is logged too.
    LaunchedEffect(selectedTab) {
        AppLog.ui("вкладка → $selectedTab")
    }

    // These keys restart the prefetch for a new waybill, a new document revision, a change in the
    // ready flag, or a change in connectivity. For example, going from offline to online with a
    // ready document prefetches it again.
    LaunchedEffect(
        me.activeWaybill?.id,
        me.activeWaybill?.epl?.revision,
        me.activeWaybill?.epl?.ready,
        isOnline,
    ) {
        // With no active waybill, while offline, or when the document is not ready or `epl` is
        // null, the effect does nothing.
        val activeWaybill = me.activeWaybill ?: return@LaunchedEffect
        if (!isOnline || activeWaybill.epl?.ready != true) return@LaunchedEffect
        eplViewModel.prefetch(activeWaybill)
    }

    // The two readiness blocks are cleared once a waybill exists. When the waybill goes away (id
    // becomes null) they keep their values.
    LaunchedEffect(me.activeWaybill?.id) {
        if (me.activeWaybill != null) {
            outsidePointsReadinessBlock = false
            locationUnavailableReadinessBlock = false
        }
    }

    // This also runs on first composition, when the id is null, so readiness is loaded before any
    // waybill exists.
    LaunchedEffect(me.activeWaybill?.id) {
        waybillViewModel.refreshReadiness()
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Only the subscription id, its end date and the auto-renew flag restart this. Other changes
    // to `me` keep the `me` captured at the last restart.
    LaunchedEffect(
        lifecycleOwner,
        me.subscription?.id,
        me.subscription?.endAt,
        me.autoRenew,
    ) {
        // `observe` runs only while the screen is at least RESUMED. It is cancelled when the
        // screen drops below that and started again on resume.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            subscriptionNoticeViewModel.observe(me)
        }
    }

    // When non-null, this shows one of two dialogs below. One is used when the balance is short,
    // the other asks to consent to a paid exam.
    var overageConsent by remember { mutableStateOf<OverageConsent?>(null) }

    Box(modifier = modifier.fillMaxSize()) {
        // The animation is keyed on the session object, so starting or ending a procedure
        // cross-fades the whole screen.
        AnimatedContent(
            targetState = session,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "procedureVsTabs",
        ) { currentSession ->
            if (currentSession != null) {
                ProcedureFlow(
                    session = currentSession,
                    vm = waybillViewModel,
                    me = me,
                    deviceLocation = deviceLocation,
                    onReloadMe = onReloadMe,
                )
            } else {
                // This is remembered inside the tabs branch, so the bar state and the holder below
                // leave composition while a procedure runs. When the tabs come back, the bar
                // starts visible again.
                val bottomBarVisible = remember { mutableStateOf(true) }
                // One saveable state per tab, so a tab keeps its scroll and sub-screen when left.
                val saveableStateHolder = rememberSaveableStateHolder()
                CompositionLocalProvider(LocalBottomBarVisible provides bottomBarVisible) {
                    // The bottom bar is laid over the tab body, so content can run underneath it.
                    Box(Modifier.fillMaxSize()) {
                        // On devices that are not HIGH tier, tabs switch without animation.
                        AnimatedContent(
                            targetState = selectedTab,
                            modifier = Modifier.fillMaxSize(),
                            transitionSpec = {
                                if (highPerformance) {
                                    fadeIn() togetherWith fadeOut()
                                } else {
                                    EnterTransition.None togetherWith ExitTransition.None
                                }
                            },
                            label = "mainTab",
                        ) { tab ->
                            saveableStateHolder.SaveableStateProvider(tab.name) {
                                // This `when` covers every `MainTab` value, and each body is saved
                                // under the tab's name.
                                when (tab) {
                                    // The waybill tab gets callbacks that write screen-level
                                    // state, so its refusals, notices and tab switches show up in
                                    // the dialogs and navigation defined here.
                                    MainTab.WAYBILL -> WaybillTab(
                                        vm = waybillViewModel,
                                        eplViewModel = eplViewModel,
                                        me = me,
                                        context = context,
                                        vehicleTitle = vehicleTitle,
                                        activeVehicle = activeVehicle,
                                        locked = locked,
                                        refreshing = refreshing,
                                        onRefresh = onRefresh,
                                        medPoints = medPoints,
                                        deviceLocation = deviceLocation,
                                        outsidePointsBlocked = outsidePointsReadinessBlock,
                                        locationUnavailable = locationUnavailableReadinessBlock,
                                        onOutsidePointsBlocked = { outsidePointsReadinessBlock = it },
                                        onLocationUnavailable = { locationUnavailableReadinessBlock = it },
                                        onSubscriptionRequired = { subscriptionRequired = true },
                                        onOverageConsent = { overageConsent = it },
                                        onNotice = { pendingNotice = it },
                                        onOpenSubscription = openSubscription,
                                        onReloadMe = onReloadMe,
                                        onSelectTab = { selectedTab = it },
                                    )

                                    // `openNotificationsRequest` is passed in as a value and
                                    // cleared by the consumed callback, so the notification center
                                    // opens once for each request.
                                    MainTab.PROFILE -> ProfileTab(
                                        me = me,
                                        historyViewModel = historyViewModel,
                                        notificationsViewModel = notificationsViewModel,
                                        profileSection = profileSection,
                                        onProfileSectionChange = { profileSection = it },
                                        openNotificationsRequested = openNotificationsRequest,
                                        onOpenNotificationsConsumed = { openNotificationsRequest = false },
                                        onOpenHistory = { showHistory = true },
                                        onHistoryUnavailable = { showHistoryInfo = true },
                                        onReloadMe = onReloadMe,
                                        onLogout = onLogout,
                                    )

                                    // `walletSection` is both read and written here, so
                                    // `openSubscription` and `openTopUp` can point the wallet at a
                                    // section before it is shown.
                                    MainTab.WALLET -> WalletTab(
                                        me = me,
                                        walletSection = walletSection,
                                        onWalletSectionChange = { walletSection = it },
                                        topUpRequested = topUpRequested,
                                        onTopUpConsumed = { topUpRequested = false },
                                        onAutoRenewChanged = onAutoRenewChanged,
                                        onReloadMe = onReloadMe,
                                    )

                                    MainTab.SETTINGS -> SettingsTab(activeWaybillId = me.activeWaybill?.id)

                                    MainTab.MED_POINTS -> MedPointsTab(
                                        medPoints = medPoints,
                                        isLoading = medPointsLoading,
                                        isRefreshing = medPointsRefreshing,
                                        deviceLocation = deviceLocation,
                                        onReload = onReloadMedPoints,
                                        onRefresh = onRefreshMedPoints,
                                        onOpened = onMedPointsOpened,
                                    )
                                }
                            }
                        }
                        // While locked the bar is not shown, whatever the tabs ask for.
                        AnimatedVisibility(
                            visible = !locked && bottomBarVisible.value,
                            modifier = Modifier.align(Alignment.BottomCenter),
                            enter = slideInVertically { it },
                            exit = slideOutVertically { it },
                        ) {
                            // The badge shows while the notifications view model reports any
                            // unread item.
                            BottomNavBar(
                                selected = selectedTab,
                                onSelect = { selectedTab = it },
                                modifier = Modifier
                                    .navigationBarsPadding()
                                    .padding(horizontal = 16.dp)
                                    .padding(bottom = 10.dp),
                                profileBadge = notificationsViewModel.unreadCount > 0,
                            )
                        }
                    }
                }
            }
        }

        // Back is taken over only while the history layer is open, and it closes that layer.
        BackHandler(enabled = showHistory) { showHistory = false }
        // История путевых — полноэкранный слой поверх вкладок.
        AnimatedVisibility(
            visible = showHistory,
            enter = slideInHorizontally(tween(250)) { it } + fadeIn(tween(250)),
            exit = slideOutHorizontally(tween(200)) { it } + fadeOut(tween(200)),
        ) {
            // This shares `eplViewModel` with the waybill tab, so a document prefetched above can
            // be used from history.
            HistoryContent(
                vm = historyViewModel,
                eplViewModel = eplViewModel,
                onBack = { showHistory = false },
            )
        }

        // This is declared after the content and history, so it draws over both while the waybill
        // view model reports `closing`.
        if (waybillViewModel.closing) {
            ClosingOverlay()
        }

        // Both the blocked waybill tab and the overage retry can raise this dialog. Confirming
        // opens the subscription section of the wallet.
        if (subscriptionRequired) {
            AppDialog(
                title = "Нужна подписка",
                message = "Для доступа к функции формирования путевых листов необходимо приобрести подписку.",
                confirmText = "Оформить подписку",
                onConfirm = openSubscription,
                onDismissRequest = { subscriptionRequired = false },
                dismissText = "Позже",
            )
        }

        // Диалоги поверх вкладок — только вне процедуры и без блокировки.
        val canShowPrompts = session == null && !locked
        // An update prompt and a subscription notice are kept back while a procedure runs or while
        // locked.
        val visibleUpdate = updatePrompt?.takeIf { canShowPrompts }
        val notice = subscriptionNoticeViewModel.pending?.takeIf { canShowPrompts }
        // A required update always wins, and an optional one waits for the notice. For example,
        // with an optional update and a pending notice, the notice shows first and the update
        // appears once the notice is gone.
        val showUpdate = visibleUpdate != null && (updatePromptRequired || notice == null)

        // The null check repeats the one inside `showUpdate`, so `visibleUpdate` is smart-cast to
        // non-null inside the block.
        if (visibleUpdate != null && showUpdate) {
            UpdatePromptDialog(
                version = visibleUpdate,
                required = updatePromptRequired,
                onUpdateNow = { onUpdateNow(visibleUpdate, updatePromptRequired) },
                onLater = onUpdateLater,
            )
        }

        // Only notices with `offerSubscription` get a second button. The confirm button takes the
        // user to the subscription section only when the notice offers one.
        pendingNotice?.let {
            AppDialog(
                title = it.title,
                message = it.message,
                confirmText = if (it.offerSubscription) "Оформить подписку" else "Понятно",
                onConfirm = {
                    if (it.offerSubscription) openSubscription()
                },
                onDismissRequest = { pendingNotice = null },
                dismissText = if (it.offerSubscription) "Закрыть" else null,
            )
        }

        overageConsent?.let { consent ->
            val price = formatBalance(consent.price)
            // The server's own shortfall is used when it parses. Otherwise it is worked out from
            // the balance and the price. A server value of "0" parses to zero, so nothing is
            // worked out and the consent dialog shows.
            val shortBy = consent.shortBy?.toBigDecimalOrNull()
                ?: overageShortBy(me.driver.balance, consent.price)
            // For example, a balance of 100 and a price of 150 give a shortfall of 50, and this
            // dialog offers a top-up. With a balance of 200 the shortfall is null, and the consent
            // dialog is shown instead.
            if (shortBy != null && shortBy > BigDecimal.ZERO) {
                // If the price cannot be formatted, the message still names the shortfall but
                // leaves out the price.
                val lead = price?.let {
                    "Медосмотр сверх пакета стоит $it, а на балансе не хватает ${formatMoney(shortBy)}."
                } ?: "Для медосмотра сверх пакета на балансе не хватает ${formatMoney(shortBy)}."
                AppDialog(
                    title = "Не хватает денег на медосмотр",
                    message = "$lead Пополните баланс и попробуйте снова.",
                    confirmText = "Пополнить",
                    onConfirm = openTopUp,
                    onDismissRequest = { overageConsent = null },
                    dismissText = "Закрыть",
                )
            } else {
                val priceText = price?.let { "по $it с баланса за каждый платный медосмотр" }
                    ?: "каждый платный медосмотр оплачивается с баланса"
                // Confirming clears the consent before retrying with `acceptOverage = true`.
                // `onOverageConsent` keeps its default no-op, so the retry cannot open this dialog
                // again.
                AppDialog(
                    title = "Медосмотры по подписке закончились",
                    message = "Путевой лист можно получить сверх пакета: $priceText, включая пересдачи сверх бесплатных. Деньги спишутся, только когда медосмотр засчитают.",
                    confirmText = "Получить путевой лист",
                    onConfirm = {
                        overageConsent = null
                        startWaybillAttempt(
                            vm = waybillViewModel,
                            me = me,
                            medPoints = medPoints,
                            context = context,
                            acceptOverage = true,
                            onReloadMe = onReloadMe,
                            onSubscriptionRequired = { subscriptionRequired = true },
                            onLocationUnavailable = { locationUnavailableReadinessBlock = true },
                            onOutsidePoints = { outsidePointsReadinessBlock = true },
                            onNotice = { pendingNotice = it },
                        )
                    },
                    onDismissRequest = { overageConsent = null },
                    dismissText = "Отмена",
                )
            }
        }

        // This is only an explanation with no action. Confirm does nothing, and the dialog closes
        // through dismiss.
        if (showHistoryInfo) {
            AppDialog(
                title = "История",
                message = "Доступ к истории путевых листов предоставляется по запросу к контрагенту. Обратитесь в ваш парк или поддержку для получения дополнительной информации.",
                confirmText = "Понятно",
                onConfirm = {},
                onDismissRequest = { showHistoryInfo = false },
            )
        }

        // This is the opposite of the update check above, so exactly one of the two shows when
        // both are pending and allowed.
        if (notice != null && !showUpdate) {
            val content = notice.content
            AppDialog(
                title = content.title,
                message = content.body,
                confirmText = content.confirmText,
                onConfirm = {
                    subscriptionViewModel.handleReminderAction(
                        content = content,
                        context = context,
                        onTopUp = openTopUp,
                        onOpenSubscription = openSubscription,
                        onAutoRenewChanged = onAutoRenewChanged,
                    )
                },
                onDismissRequest = { subscriptionNoticeViewModel.dismiss() },
                dismissText = content.dismissText,
            )
        }
    }
}

/**
 * How much the balance falls short of the price. Returns null when either value is
 * missing or not a number, or when the balance covers the price.
 */
private fun overageShortBy(balance: String?, price: String?): BigDecimal? {
    // A missing or non-numeric balance or price gives null, and the caller then treats it as no
    // shortfall.
    val balanceValue = balance?.toBigDecimalOrNull() ?: return null
    val priceValue = price?.toBigDecimalOrNull() ?: return null
    // For example, price 150 minus balance 120 gives 30, which is returned. Price 100 minus
    // balance 100 gives 0, and so does any negative result, and both return null.
    val shortBy = priceValue - balanceValue
    return if (shortBy > BigDecimal.ZERO) shortBy else null
}

/**
 * Tells the user when the daily limit resets, in local time.
 * Empty if [resetAt] is missing/unparseable.
 */
private fun dailyLimitResetSuffix(resetAt: String?): String {
    // The value is parsed as an ISO-8601 instant and shown in the device's time zone. A parse
    // failure or a null value leads to the empty-string return.
    val time = resetAt?.let {
        runCatching {
            Instant.parse(it).atZone(ZoneId.systemDefault()).format(DailyResetFormatter)
        }.getOrNull()
    } ?: return ""
    // The blank line separates the suffix from the server text it is added to in
    // `startWaybillAttempt`.
    return "\n\nЛимит обновится в $time."
}

@Composable
private fun UpdatePromptDialog(
    version: AppVersionDto,
    required: Boolean,
    onUpdateNow: () -> Unit,
    onLater: () -> Unit,
) {
    val title = if (required) "Требуется обновление" else "Доступно обновление"
    // The body is the version line, optionally followed by " · " and the size, then a full stop, a
    // blank line and a sentence that depends on `required`.
    val body = buildString {
        // Show the download size when it is known.
        val sizeBits = buildList {
            add("Версия ${version.versionName} уже вышла")
            // `updateSizeLabel` gives null for sizes of zero or less, and then the version line
            // stands alone.
            updateSizeLabel(version.sizeBytes)?.let { add(it) }
        }
        append(sizeBits.joinToString(" · "))
        append(".\n\n")
        append(
            if (required) "Эта версия обязательна — без неё работа в приложении продолжится некорректно."
            else "Можно обновиться сейчас или вернуться к этому позже.",
        )
    }
    // A required update has no dismiss button and is marked blocking.
    AppDialog(
        title = title,
        message = body,
        confirmText = "Обновить",
        onConfirm = onUpdateNow,
        onDismissRequest = onLater,
        icon = { Icon(Icons.Filled.Refresh, contentDescription = null) },
        dismissText = if (required) null else "Позже",
        blocking = required,
    )
}

/** Human-readable download size for the update dialog: "8 МБ" / "512 КБ", or null when unknown. */
private fun updateSizeLabel(bytes: Long): String? {
    // Zero or negative means the size is unknown.
    if (bytes <= 0) return null
    val mb = bytes / (1024.0 * 1024.0)
    // For example, 8,388,608 bytes give 8.0 and show "8 МБ". 1,572,864 bytes give 1.5, which
    // rounds to "2 МБ". 524,288 bytes give 0.5 MB and fall through to "512 КБ".
    return if (mb >= 1) "${mb.roundToInt()} МБ" else "${(bytes / 1024.0).roundToInt()} КБ"
}

// ---------------------------------------------------------------------------
// Closing overlay
// ---------------------------------------------------------------------------

/**
 * "Закрываемся…" veil with a spinner. Takes the whole screen and swallows taps,
 * so nothing underneath can be used while it is shown.
 */
@Composable
private fun ClosingOverlay() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.55f))
            .pointerInput(Unit, ClosingOverlayInput),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(strokeWidth = 3.dp)
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Закрываемся…",
                fontSize = 15.sp,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/** Hosts the exam procedure of [session]; finishing or cancelling it ends the session and reloads `/me`. */
@Composable
private fun ProcedureFlow(
    session: ProcedureSession,
    vm: WaybillViewModel,
    me: MeResponse,
    deviceLocation: DeviceLocation?,
    onReloadMe: () -> Unit,
) {
    // Finishing and cancelling take the same path: the view model ends the session, which brings
    // back the tabs through the outer `AnimatedContent`, and `me` is reloaded.
    ProcedureHost(
        onSubmitMed = { r, p -> submitMedExam(vm, r, p) },
        onSubmitTech = { r, p -> submitTechExam(vm, r, p) },
        onComplete = {
            vm.endProcedure()
            onReloadMe()
        },
        onCancel = {
            vm.endProcedure()
            onReloadMe()
        },
        mode = session.mode,
        mileagePolicy = vm.mileagePolicy,
    )
}

/** Starts the waybill procedure and turns each refusal into the dialog or notice that explains it. */
internal fun startWaybillAttempt(
    vm: WaybillViewModel,
    me: MeResponse,
    medPoints: List<MedPointDto>?,
    context: Context,
    acceptOverage: Boolean,
    onReloadMe: () -> Unit,
    onSubscriptionRequired: () -> Unit,
    onLocationUnavailable: () -> Unit,
    onOutsidePoints: () -> Unit,
    onNotice: (WaybillNoticeUi) -> Unit,
    onOverageConsent: (OverageConsent) -> Unit = {},
) {
    // Long toasts cover both the "already active" message and any plain error text.
    val toast: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    // The outcome is reported only through these callbacks. `startFullProcedure` picks at most one
    // of them, and success shows up as the view model's session.
    vm.startFullProcedure(
        medPoints = medPoints,
        acceptMedOverage = acceptOverage,
        onAlreadyExists = {
            toast("У вас уже есть активный путевой лист.")
            onReloadMe()
        },
        onFormationDisabled = onReloadMe,
        onNeedSubscription = onSubscriptionRequired,
        onOutsidePointsBlocked = onOutsidePoints,
        onLocationUnavailable = onLocationUnavailable,
        // Replacement is offered unless the subscription explicitly forbids it.
        onSubscriptionLimit = {
            onNotice(WaybillNoticeUi("Лимит осмотров исчерпан", it, me.subscription?.replaceAllowed != false))
        },
        onDailyLimit = { text, resetAt ->
            onNotice(WaybillNoticeUi("Лимит на сегодня исчерпан", text + dailyLimitResetSuffix(resetAt)))
        },
        onServiceUnavailable = { title, text -> onNotice(WaybillNoticeUi(title, text)) },
        onMedOverageRequired = { onOverageConsent(OverageConsent(it)) },
        onMedOverageInsufficient = { price, shortBy -> onOverageConsent(OverageConsent(price, shortBy)) },
        onError = toast,
    )
}
