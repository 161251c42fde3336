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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.math.BigDecimal
import java.time.format.DateTimeFormatter
import ru.torreza.blackgroup.greeenway.core.device.LocalPerformanceTier
import ru.torreza.blackgroup.greeenway.core.device.PerformanceTier
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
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

private val DailyResetFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * The default applies only outside the provider set up for the tabs below.
 */
private val LocalBottomBarVisible: ProvidableCompositionLocal<MutableState<Boolean>> =
    staticCompositionLocalOf { mutableStateOf(true) }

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
    // The tab and the subscription section survive recreation through `rememberSaveable`. The
    // history layer, dialogs and one-shot requests use `remember` and are lost on recreation.
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.WAYBILL) }
    var subscriptionSectionOpen by rememberSaveable { mutableStateOf(false) }

    val performanceTier = LocalPerformanceTier.current
    val highPerformance = performanceTier == PerformanceTier.HIGH
    val context = LocalContext.current

    val waybillViewModel: WaybillViewModel = hiltViewModel()
    val eplViewModel: EplViewModel = hiltViewModel()
    val historyViewModel: WaybillHistoryViewModel = hiltViewModel()

    var showHistory by remember { mutableStateOf(false) }

    val activeVehicle = me.activeVehicle
    // With brand "A" and model null this gives "A". With both null, the joined string is empty and
    // becomes null.
    val vehicleTitle = listOfNotNull(activeVehicle?.brand, activeVehicle?.model)
        .joinToString(" ")
        .ifBlank { null }
    val session = waybillViewModel.session

    val openSubscription: () -> Unit = {
        selectedTab = MainTab.PROFILE
        subscriptionSectionOpen = true
    }
    // This is a one-shot flag. `ProfileTab` clears it through `onTopUpConsumed` after handling it.
    var topUpRequested by remember { mutableStateOf(false) }
    val openTopUp: () -> Unit = {
        selectedTab = MainTab.PROFILE
        subscriptionSectionOpen = true
        topUpRequested = true
    }

    val subscriptionViewModel: SubscriptionViewModel = hiltViewModel()
    val notificationsViewModel: NotificationsViewModel = hiltViewModel()
    val subscriptionNoticeViewModel: SubscriptionNoticeViewModel = hiltViewModel()

    var openNotificationsRequest by remember { mutableStateOf(false) }
    var subscriptionRequired by remember { mutableStateOf(false) }
    var pendingNotice by remember { mutableStateOf<WaybillNoticeUi?>(null) }
    var showHistoryInfo by remember { mutableStateOf(false) }
    var outsidePointsReadinessBlock by remember { mutableStateOf(false) }
    var locationUnavailableReadinessBlock by remember { mutableStateOf(false) }

    LaunchedEffect(notificationsViewModel) {
        notificationsViewModel.openCenter.collect {
            if (!locked) {
                selectedTab = MainTab.PROFILE
                openNotificationsRequest = true
            }
        }
    }

    var profileSection by remember { mutableStateOf<String?>(null) }

    // The request is consumed only when it is acted on. While locked, `openProfileRequested` stays
    // true and is left for the caller.
    LaunchedEffect(openProfileRequested) {
        if (openProfileRequested && !locked) {
            selectedTab = MainTab.PROFILE
            // This jumps straight to the profile section named by the readiness target, or clears
            // it when readiness is null.
            profileSection = waybillViewModel.readiness?.target
            onOpenProfileConsumed()
        }
    }

    // A locked screen is forced back to the waybill tab. The open requests above and below are
    // ignored while locked.
    LaunchedEffect(locked) {
        if (locked) selectedTab = MainTab.WAYBILL
    }

    LaunchedEffect(selectedTab) {
        AppLog.ui("вкладка → $selectedTab")
    }

    // `revision` and `ready` are keys so the EPL is fetched again when a new revision arrives,
    // when it becomes ready, or when the device comes back online.
    LaunchedEffect(
        me.activeWaybill?.id,
        me.activeWaybill?.epl?.revision,
        me.activeWaybill?.epl?.ready,
        isOnline,
    ) {
        val activeWaybill = me.activeWaybill ?: return@LaunchedEffect
        if (!isOnline || activeWaybill.epl?.ready != true) return@LaunchedEffect
        eplViewModel.prefetch(activeWaybill)
    }

    // The readiness blocks reset only when a new active waybill appears. When the waybill becomes
    // null, the current flags are kept.
    LaunchedEffect(me.activeWaybill?.id) {
        if (me.activeWaybill != null) {
            outsidePointsReadinessBlock = false
            locationUnavailableReadinessBlock = false
        }
    }

    // This also runs on first composition, so readiness is refreshed on entry and whenever the
    // active waybill id changes, including to null.
    LaunchedEffect(me.activeWaybill?.id) {
        waybillViewModel.refreshReadiness()
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(
        lifecycleOwner,
        me.subscription?.id,
        me.subscription?.endAt,
        me.autoRenew,
    ) {
        // `observe` runs only while the screen is RESUMED and is restarted when it resumes. It
        // captures `me` at launch, and the keys restart it only when the subscription id, its end
        // or auto-renew changes. Other changes to `me` reach it only after such a restart.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            subscriptionNoticeViewModel.observe(me)
        }
    }

    var overageConsent by remember { mutableStateOf<OverageConsent?>(null) }

    Box(modifier = modifier.fillMaxSize()) {
        // While a session exists, the procedure replaces the whole tab area, bottom bar included.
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
                // This is remembered inside the no-session branch, so it is recreated as true each
                // time a procedure ends and the tabs return.
                val bottomBarVisible = remember { mutableStateOf(true) }
                CompositionLocalProvider(LocalBottomBarVisible provides bottomBarVisible) {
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
                        when (tab) {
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

                            MainTab.PROFILE -> ProfileTab(
                                me = me,
                                historyViewModel = historyViewModel,
                                notificationsViewModel = notificationsViewModel,
                                profileSection = profileSection,
                                onProfileSectionChange = { profileSection = it },
                                subscriptionSectionOpen = subscriptionSectionOpen,
                                onSubscriptionSectionChange = { subscriptionSectionOpen = it },
                                topUpRequested = topUpRequested,
                                onTopUpConsumed = { topUpRequested = false },
                                openNotificationsRequested = openNotificationsRequest,
                                onOpenNotificationsConsumed = { openNotificationsRequest = false },
                                onOpenHistory = { showHistory = true },
                                onHistoryUnavailable = { showHistoryInfo = true },
                                onReloadMe = onReloadMe,
                                onLogout = onLogout,
                                onAutoRenewChanged = onAutoRenewChanged,
                            )

                            else -> RoutesTab(
                                medPoints = medPoints,
                                medPointsLoading = medPointsLoading,
                                medPointsRefreshing = medPointsRefreshing,
                                deviceLocation = deviceLocation,
                                onReloadMedPoints = onReloadMedPoints,
                                onRefreshMedPoints = onRefreshMedPoints,
                                onMedPointsTabOpened = onMedPointsOpened,
                            )
                        }
                    }
                }
            }
        }

        // Back is intercepted only while history is shown. Otherwise it passes to the next enabled
        // handler.
        BackHandler(enabled = showHistory) { showHistory = false }
        // История путевых — полноэкранный слой поверх вкладок.
        AnimatedVisibility(
            visible = showHistory,
            enter = slideInHorizontally(tween(250)) { it } + fadeIn(tween(250)),
            exit = slideOutHorizontally(tween(200)) { it } + fadeOut(tween(200)),
        ) {
            HistoryContent(
                vm = historyViewModel,
                eplViewModel = eplViewModel,
                onBack = { showHistory = false },
            )
        }

        // The overlay is drawn after the history layer in the Box, so it covers history as well as
        // the tabs.
        if (waybillViewModel.closing) {
            ClosingOverlay()
        }

        // This dialog is not gated by `canShowPrompts`, so it can appear during a procedure or
        // while locked.
        if (subscriptionRequired) {
            AppDialog(
                title = "Нужна подписка",
                message = "Для доступа к функции формирования путевых листов необходимо приобрести подписку.",
                confirmText = "Оформить подписку",
                onConfirm = openSubscription,
                onDismiss = { subscriptionRequired = false },
                dismissText = "Позже",
            )
        }

        // Диалоги поверх вкладок — только вне процедуры и без блокировки.
        val canShowPrompts = session == null && !locked
        // Both prompts become null during a procedure or while locked, so neither dialog can open
        // over `ProcedureFlow` or a locked screen.
        val visibleUpdate = updatePrompt?.takeIf { canShowPrompts }
        val notice = subscriptionNoticeViewModel.pending?.takeIf { canShowPrompts }
        // The update prompt and the subscription notice are never shown together. A required
        // update always wins. An optional update waits while a notice is pending, so the notice
        // dialog below is drawn only when `showUpdate` is false. Once `pending` becomes null, the
        // optional update appears.
        val showUpdate = visibleUpdate != null && (updatePromptRequired || notice == null)

        if (visibleUpdate != null && showUpdate) {
            UpdatePromptDialog(
                dto = visibleUpdate,
                required = updatePromptRequired,
                onUpdateNow = { onUpdateNow(visibleUpdate, updatePromptRequired) },
                onUpdateLater = onUpdateLater,
            )
        }

        // The subscription offer appears only for notices that set `offerSubscription`. Other
        // notices get a single acknowledge button.
        pendingNotice?.let {
            AppDialog(
                title = it.title,
                message = it.message,
                confirmText = if (it.offerSubscription) "Оформить подписку" else "Понятно",
                onConfirm = {
                    if (it.offerSubscription) openSubscription()
                },
                onDismiss = { pendingNotice = null },
                dismissText = if (it.offerSubscription) "Закрыть" else null,
            )
        }

        overageConsent?.let { consent ->
            val price = formatBalance(consent.price)
            // A parseable server `shortBy` is used first. If it is missing or unparseable, the
            // shortfall is computed locally from the balance and the price.
            val shortBy = consent.shortBy?.toBigDecimalOrNull()
                ?: overageShortBy(me.driver.balance, consent.price)
            // A positive shortfall leads to the top-up dialog. A null, zero or negative shortfall
            // leads to the consent dialog, which retries with `acceptOverage = true`.
            if (shortBy != null && shortBy > BigDecimal.ZERO) {
                val lead = price?.let {
                    "Медосмотр сверх пакета стоит $it, а на балансе не хватает ${formatMoney(shortBy)}."
                } ?: "Для медосмотра сверх пакета на балансе не хватает ${formatMoney(shortBy)}."
                AppDialog(
                    title = "Не хватает денег на медосмотр",
                    message = "$lead Пополните баланс и попробуйте снова.",
                    confirmText = "Пополнить",
                    onConfirm = openTopUp,
                    onDismiss = { overageConsent = null },
                    dismissText = "Закрыть",
                )
            } else {
                val priceText = price?.let { "по $it с баланса за каждый платный медосмотр" }
                    ?: "каждый платный медосмотр оплачивается с баланса"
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
                    onDismiss = { overageConsent = null },
                    dismissText = "Отмена",
                )
            }
        }

        if (showHistoryInfo) {
            AppDialog(
                title = "История",
                message = "Доступ к истории путевых листов предоставляется по запросу к контрагенту. Обратитесь в ваш парк или поддержку для получения дополнительной информации.",
                confirmText = "Понятно",
                onConfirm = {},
                onDismiss = { showHistoryInfo = false },
            )
        }

        // A notice pending while a required update is shown stays queued until the update prompt
        // goes away.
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
                onDismiss = { subscriptionNoticeViewModel.dismiss() },
                dismissText = content.dismissText,
            )
        }
    }
}
