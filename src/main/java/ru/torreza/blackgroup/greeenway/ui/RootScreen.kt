package ru.torreza.blackgroup.greeenway.ui

import ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsViewModel
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.core.settings.SettingToggle
import ru.torreza.blackgroup.greeenway.core.notifications.WaybillExpiryScheduler
import ru.torreza.blackgroup.greeenway.core.notifications.SubscriptionExpiryScheduler
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.ui.auth.AppScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthScreen
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.components.AppErrorDialog
import ru.torreza.blackgroup.greeenway.ui.components.BannerType
import ru.torreza.blackgroup.greeenway.ui.components.BrandLogo
import ru.torreza.blackgroup.greeenway.ui.components.TopBanner
import ru.torreza.blackgroup.greeenway.ui.components.TopBannerData
import ru.torreza.blackgroup.greeenway.ui.main.MainScreen
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel
import ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel
import ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel
import ru.torreza.blackgroup.greeenway.ui.update.UpdateScreen
import kotlin.jvm.internal.Ref

/**
 * Корневой экран: маршрут из [AuthViewModel.state] (заставка, обновление, вход, права, главный
 * экран), фоновые опросы и события, и слои поверх: ошибка, сервисное сообщение, выход, «Нет
 * соединения».
 */
@Composable
fun RootScreen(
    viewModel: AuthViewModel = hiltViewModel(),
    serviceMessagesVm: ServiceMessagesViewModel = hiltViewModel(),
    realtimeVm: RealtimeViewModel = hiltViewModel(),
    notificationsVm: NotificationsViewModel = hiltViewModel(),
    waybillVm: WaybillViewModel = hiltViewModel(),
    historyVm: WaybillHistoryViewModel = hiltViewModel(),
    supportVm: SupportViewModel = hiltViewModel(),
    settingsVm: SettingsViewModel = hiltViewModel(),
) {
    val stateHolder = viewModel.state.collectAsState()
    val state = stateHolder.value

    // System reminders follow what the app sees of the subscription and the waybill, and the
    // notification switches; logging out (back to AUTH) cancels them.
    val context = LocalContext.current
    val toggles = settingsVm.toggles.collectAsState().value
    LaunchedEffect(state.screen, state.me, toggles) {
        when (state.screen) {
            AppScreen.MAIN -> scheduleReminders(context, state.me, toggles)
            AppScreen.AUTH -> {
                SubscriptionExpiryScheduler.cancel(context)
                WaybillExpiryScheduler.cancel(context)
            }
            else -> Unit
        }
    }

    LaunchedEffect(Unit) {
        launch { periodicUpdateCheck(viewModel, serviceMessagesVm) }
        launch { observeRealtimeConnection(stateHolder, realtimeVm) }
        launch { collectRealtimeEvents(realtimeVm, viewModel, notificationsVm, waybillVm, historyVm, supportVm, stateHolder) }
        launch {
            realtimeVm.connected.collect(
                ReconnectCollector(Ref.BooleanRef(), viewModel, notificationsVm, waybillVm, supportVm, stateHolder),
            )
        }
        runRootScreenPolling(viewModel, serviceMessagesVm, realtimeVm, notificationsVm, waybillVm, stateHolder, historyVm, supportVm)
    }
    // Вернувшись в приложение (например, из системных настроек), снова проверяем права.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.ensurePermissionsGate()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RootScreenOnDispose(lifecycleOwner, observer)
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        when (state.screen) {
            AppScreen.SPLASH -> Splash()
            AppScreen.UPDATE -> state.pendingUpdate?.let { version ->
                UpdateScreen(
                    version = version,
                    required = state.updateRequired,
                    onSkip = remember(viewModel) { SkipUpdateAction(viewModel) },
                    onBackToWaybill = if (state.me?.activeWaybill != null) BackToWaybillAction(viewModel) else null,
                )
            } ?: Splash()
            AppScreen.AUTH -> AuthScreen(
                state = state,
                onPhoneChanged = remember(viewModel) { OnPhoneChangedAction(viewModel) },
                onSubmitPhone = remember(viewModel) { SubmitPhoneAction(viewModel) },
                onPinDigit = remember(viewModel) { OnPinDigitAction(viewModel) },
                onPinBackspace = remember(viewModel) { OnPinBackspaceAction(viewModel) },
                onBackToPhone = remember(viewModel) { BackToPhoneAction(viewModel) },
                onAcceptPolicy = remember(viewModel) { AcceptPolicyAction(viewModel) },
                onOpenSupport = remember(viewModel) { OpenSupportAction(viewModel) },
                onCloseSupport = remember(viewModel) { CloseSupportAction(viewModel) },
            )
            AppScreen.PERMISSIONS -> PermissionsScreen(remember(viewModel) { OnPermissionsSatisfiedAction(viewModel) })
            AppScreen.MAIN -> state.me?.let { me ->
                MainScreen(
                    me = me,
                    isOnline = state.isOnline,
                    openProfileRequested = false,
                    onOpenProfileConsumed = {},
                    // With a required update the driver keeps working only on the active waybill.
                    locked = state.updateRequired,
                    onLogout = remember(viewModel) { LogoutAction(viewModel) },
                    refreshing = state.refreshing,
                    onRefresh = remember(viewModel) { RefreshMeAction(viewModel) },
                    onReloadMe = remember(viewModel) { ReloadMeAction(viewModel) },
                    medPoints = state.medPoints,
                    medPointsLoading = state.medPointsLoading,
                    medPointsRefreshing = state.medPointsRefreshing,
                    onReloadMedPoints = remember(viewModel) { ReloadMedPointsAction(viewModel) },
                    onRefreshMedPoints = remember(viewModel) { RefreshMedPointsAction(viewModel) },
                    deviceLocation = state.location,
                    onMedPointsOpened = remember(viewModel) { RefreshDeviceLocationAction(viewModel) },
                    updatePrompt = state.updatePrompt,
                    updatePromptRequired = state.updatePromptRequired,
                    onUpdateNow = remember(viewModel) { StartUpdateAction(viewModel) },
                    onUpdateLater = remember(viewModel) { DismissUpdatePromptAction(viewModel) },
                    onAutoRenewChanged = remember(viewModel) { ApplyAutoRenewAction(viewModel) },
                )
            } ?: Splash()
        }

        TopBanner(
            data = if (!state.isOnline || state.serverUnreachable) {
                TopBannerData(BannerType.WARNING, "Нет соединения", remember(viewModel) { RefreshMeAction(viewModel) })
            } else null,
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
        )

        serviceMessagesVm.current?.takeIf { state.screen == AppScreen.MAIN }?.let { message ->
            // Each message gets its own dialog, so the next one doesn't inherit the closed state.
            key(message.id) {
                AppDialog(
                    title = message.title ?: "Сообщение",
                    message = message.body,
                    confirmText = "Понятно",
                    onConfirm = remember(serviceMessagesVm) { AcknowledgeAction(serviceMessagesVm) },
                    onDismissRequest = {},
                    blocking = true,
                )
            }
        }

        state.error?.let { error ->
            AppErrorDialog(error.title, error.message, onDismiss = remember(viewModel) { DismissErrorAction(viewModel) })
        }

        if (state.loggingOut) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.5f))
                    .pointerInput(Unit, LogoutOverlayPointerHandler),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/** Plans the subscription and waybill reminders from [me] under the notification switches. */
internal fun scheduleReminders(context: Context, me: MeResponse?, toggles: Map<SettingToggle, Boolean>) {
    fun on(toggle: SettingToggle) = toggles[toggle] ?: toggle.default
    val user = on(SettingToggle.NOTIF_USER)
    val sound = on(SettingToggle.NOTIF_SOUND)
    SubscriptionExpiryScheduler.plan(context, me, enabled = user && on(SettingToggle.NOTIF_USER_SUBSCRIPTION), soundOn = sound)
    val waybill = me?.activeWaybill
    val expiresAt = waybill?.expiresAt
    val warn = user && on(SettingToggle.NOTIF_USER_EPL)
    val end = user && on(SettingToggle.NOTIF_USER_WAYBILL)
    when {
        expiresAt == null -> WaybillExpiryScheduler.cancel(context)
        waybill.status == "formed" -> WaybillExpiryScheduler.schedule(context, expiresAt, warn, end, sound)
        else -> WaybillExpiryScheduler.scheduleAwaitingExams(context, expiresAt, warn, end, sound)
    }
}

@Composable
private fun Splash() {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandLogo()
        Spacer(Modifier.height(32.dp))
        CircularProgressIndicator()
    }
}
