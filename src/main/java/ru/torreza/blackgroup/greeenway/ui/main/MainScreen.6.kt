package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.EplFormationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionLimitsDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillsTodayDto
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection

/**
 * Флаг видимости bottom bar таб-бара, общий для всех вкладок.
 */
val LocalBottomBarVisible: ProvidableCompositionLocal<MutableState<Boolean>> =
    staticCompositionLocalOf<MutableState<Boolean>> {
        // Reading this local outside the provider in MainTabs throws. It can be static because the
        // provided MutableState instance is remembered and never replaced. Tabs change only its
        // value, and reads of that value still recompose.
        error("LocalBottomBarVisible не предоставлен")
    }

@Composable
private fun MainTabs(
    me: MeResponse,
    selectedTab: MainTab,
    onSelectTab: (MainTab) -> Unit,
    locked: Boolean,
    highPerf: Boolean,
    onLogout: () -> Unit,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onReloadMe: () -> Unit,
    medPoints: List<MedPointDto>,
    medPointsLoading: Boolean,
    medPointsRefreshing: Boolean,
    onReloadMedPoints: () -> Unit,
    onRefreshMedPoints: () -> Unit,
    deviceLocation: DeviceLocation?,
    onMedPointsOpened: () -> Unit,
    profileBadge: Boolean,
    openNotifications: Boolean,
    onNotificationsConsumed: () -> Unit,
    openProfileSection: String?,
    onProfileSectionConsumed: () -> Unit,
    activeWaybill: WaybillDto?,
    vehicleTitle: String?,
    hasVehicle: Boolean,
    hasSubscription: Boolean,
    subscriptionLimits: SubscriptionLimitsDto?,
    waybillsToday: WaybillsTodayDto?,
    eplFormation: EplFormationDto?,
    outsidePointsBlocked: Boolean,
    locationUnavailable: Boolean,
    pendingVerification: Boolean,
    readiness: WaybillReadinessDto?,
    initiating: Boolean,
    walletSection: WalletSection,
    onWalletSectionChange: (WalletSection) -> Unit,
    openTopUp: Boolean,
    onTopUpConsumed: () -> Unit,
    onAutoRenewChanged: (AutoRenewDto) -> Unit,
    onOpenSubscription: () -> Unit,
    onInitiateWaybill: () -> Unit,
    onReshootMed: (String) -> Unit,
    onReshootTech: (String) -> Unit,
    onCloseWaybill: () -> Unit,
    onDownloadPdf: () -> Unit,
    onOpenWaybillHistory: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenSupportChat: () -> Unit,
) {
    // Remembered at this level so the same holder is handed to the pager on every recomposition.
    val saveableStateHolder = rememberSaveableStateHolder()
    // One state is shared by every tab, so any tab can hide the bar by setting it to false. A
    // plain remember means it starts visible again after the activity is recreated.
    val bottomBarVisible = remember { mutableStateOf(true) }
    CompositionLocalProvider(LocalBottomBarVisible provides bottomBarVisible) {
        // While locked, the bar is not shown whatever bottomBarVisible says. The wallet badge is
        // on whenever the wallet section is anything other than WALLET.
        MainScreenScaffold(
            selectedTab = selectedTab,
            showBottomBar = !locked,
            bottomBarVisible = bottomBarVisible.value,
            profileBadge = profileBadge,
            walletBadge = walletSection != WalletSection.WALLET,
            onSelectTab = onSelectTab,
        ) { modifier ->
        AuthorizedTabsPager(
            selectedTab = selectedTab,
            onSelectTab = onSelectTab,
            saveableStateHolder = saveableStateHolder,
            highPerf = highPerf,
            modifier = modifier,
        ) { current ->
            when (current) {
                // Only the last EPL formation error is passed down. It is null when no formation
                // data has loaded.
                MainTab.Waybill ->
                    WaybillTab(
                        me = me,
                        activeWaybill = activeWaybill,
                        vehicleTitle = vehicleTitle,
                        hasVehicle = hasVehicle,
                        hasSubscription = hasSubscription,
                        subscriptionLimits = subscriptionLimits,
                        waybillsToday = waybillsToday,
                        eplFormationError = eplFormation?.lastError,
                        outsidePointsBlocked = outsidePointsBlocked,
                        locationUnavailable = locationUnavailable,
                        pendingVerification = pendingVerification,
                        readiness = readiness,
                        initiating = initiating,
                        onInitiate = onInitiateWaybill,
                        onReshootMed = onReshootMed,
                        onReshootTech = onReshootTech,
                        onClose = onCloseWaybill,
                        onDownloadPdf = onDownloadPdf,
                        onOpenSubscription = onOpenSubscription,
                        onOpenChat = null,
                        onManage = {},
                        refreshing = refreshing,
                        onRefresh = onRefresh,
                        onReloadMe = onReloadMe,
                    )
                MainTab.History ->
                    HistoryTab(
                        me = me,
                        vehicleTitle = vehicleTitle,
                        refreshing = refreshing,
                        onRefresh = onRefresh,
                        onDownloadPdf = onDownloadPdf,
                        onOpenSubscription = onOpenSubscription,
                        onOpenWaybillHistory = onOpenWaybillHistory,
                    )
                // openNotifications is passed as a signal together with the callback the tab calls
                // once it has acted on it.
                MainTab.Inboxes ->
                    InboxTab(
                        me = me,
                        openNotificationsSignal = openNotifications,
                        onNotificationsConsumed = onNotificationsConsumed,
                        onOpenSupportChat = onOpenSupportChat,
                    )
                // The mic button is shown only on the practice plan. openProfileSection is passed
                // on as the vehicle photo signal, and its consumed callback goes with it.
                MainTab.Wallet ->
                    WalletTab(
                        me = me,
                        refreshing = refreshing,
                        onRefresh = onRefresh,
                        onReloadMe = onReloadMe,
                        onAutoRenewChanged = onAutoRenewChanged,
                        onOpenSubscription = onOpenSubscription,
                        walletSection = walletSection,
                        onWalletSectionChange = onWalletSectionChange,
                        openTopUpSignal = openTopUp,
                        onTopUpConsumed = onTopUpConsumed,
                        onLogout = onLogout,
                        openVehiclePhotoSignal = openProfileSection,
                        onVehiclePhotoSignalConsumed = onProfileSectionConsumed,
                        showMicButton = me.subscription.plan == SUBSCRIPTION_PLAN_PRACTICE,
                    )
                // Med points use their own loading and refresh flags and reload callbacks, not the
                // shared refreshing state used by the other tabs.
                MainTab.MedPoints ->
                    MedPointsTab(
                        medPoints = medPoints,
                        isLoading = medPointsLoading,
                        isRefreshing = medPointsRefreshing,
                        onReload = onReloadMedPoints,
                        onRefresh = onRefreshMedPoints,
                        deviceLocation = deviceLocation,
                        onOpened = onMedPointsOpened,
                    )
            }
        }
    }
    }
}
