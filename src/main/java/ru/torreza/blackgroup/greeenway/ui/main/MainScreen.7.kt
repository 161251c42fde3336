package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.data.remote.dto.EplFormationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.PublicMedicalPointDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionLimitsDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillsTodayDto
import ru.torreza.blackgroup.greeenway.ui.main.medpoints.MedPointsTab
import ru.torreza.blackgroup.greeenway.ui.main2.ProfileTab
import ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsTab
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletTab
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillTab

@Composable
private fun MainTabs(
    response: MeResponse,
    tab: MainTab,
    onTabSelected: (MainTab) -> Unit,
    isBarVisible: Boolean,
    isBusy: Boolean,
    onRefresh: () -> Unit,
    isEplEnabled: Boolean,
    onCreate: () -> Unit,
    onSwitchTab: () -> Unit,
    medPoints: List<PublicMedicalPointDto>,
    isMedLoading: Boolean,
    isMedEmpty: Boolean,
    onMedSelect: () -> Unit,
    onMedRetry: () -> Unit,
    location: DeviceLocation?,
    onLocate: () -> Unit,
    isWalletEnabled: Boolean,
    isProfileEnabled: Boolean,
    onProfileOpen: () -> Unit,
    profileName: String?,
    onProfileEdit: () -> Unit,
    waybill: WaybillDto?,
    waybillNote: String?,
    isHidden: Boolean,
    isRefreshing: Boolean,
    limits: SubscriptionLimitsDto?,
    waybillsToday: WaybillsTodayDto?,
    eplFormation: EplFormationDto?,
    isEplRequired: Boolean,
    isWaybillReady: Boolean,
    isWaybillSent: Boolean,
    readiness: WaybillReadinessDto?,
    isReadinessShown: Boolean,
    section: WalletSection,
    onSectionSelect: (WalletSection) -> Unit,
    isWalletLoading: Boolean,
    onWalletRefresh: () -> Unit,
    onWalletAction: (String) -> Unit,
    onWalletTopUp: () -> Unit,
    onWalletBack: () -> Unit,
    onWalletSelect: (String) -> Unit,
    onWalletFilter: (String) -> Unit,
    onProfileSave: () -> Unit,
    onProfileLogout: () -> Unit,
    onProfileDelete: () -> Unit,
    onSettingsOpen: () -> Unit,
    onSettingsSave: () -> Unit,
) {
    // The bottom bar is overlaid on the tab body inside this Box rather than stacked below it, so
    // content can run underneath it.
    Box(modifier = Modifier.fillMaxSize()) {
        when (tab) {
            MainTab.WAYBILL -> {
                // Remembered per onTabSelected so the same lambda instance is handed to WaybillTab
                // on every recomposition until that callback changes.
                val onOpenMedPoints = remember(onTabSelected) {
                    { onTabSelected(MainTab.MED_POINTS) }
                }
                // canReplace uses != false, so a missing subscription or a null replaceAllowed
                // both count as allowed; history autoscroll is off while isBusy is true.
                WaybillTab(
                    waybill = waybill,
                    note = waybillNote,
                    isLoading = isHidden,
                    isRefreshing = isRefreshing,
                    limits = limits,
                    waybillsToday = waybillsToday,
                    eplFormation = eplFormation,
                    isEplEnabled = isEplRequired,
                    isReadonly = isWaybillReady,
                    isSubmitted = isWaybillSent,
                    readiness = readiness,
                    isReadyForSend = isReadinessShown,
                    isDraft = isWalletLoading,
                    onOpen = onWalletRefresh,
                    onRefresh = onWalletTopUp,
                    onCreate = onWalletBack,
                    onOpenMedPoints = onOpenMedPoints,
                    onSelect = onWalletSelect,
                    onFilter = onWalletFilter,
                    onScan = onProfileSave,
                    onSend = onProfileLogout,
                    onPrint = onProfileDelete,
                    onClose = onSettingsOpen,
                    onRetry = onSettingsSave,
                    publicCheckUrl = response.publicCheck?.activeUrl,
                    canReplace = response.subscription?.replaceAllowed != false,
                    eplReplaceBlockedUntil = response.subscription?.endAt,
                    autoscrollHistory = !isBusy,
                )
            }
            MainTab.MED_POINTS -> {
                MedPointsTab(
                    points = medPoints,
                    isLoading = isMedLoading,
                    isEmpty = isMedEmpty,
                    onSelect = onMedSelect,
                    onRefresh = onMedRetry,
                    location = location,
                    onLocate = onLocate,
                )
            }
            MainTab.WALLET -> {
                // Arguments are positional, so their order must follow WalletTab's parameter list;
                // several are () -> Unit and would still compile if swapped.
                WalletTab(
                    response,
                    section,
                    onSectionSelect,
                    onProfileSave,
                    isWalletLoading,
                    onWalletRefresh,
                    onRefresh,
                    onWalletAction,
                    Modifier,
                    isWalletEnabled,
                    onCreate,
                )
            }
            MainTab.SETTINGS -> {
                SettingsTab(
                    userId = waybill?.id,
                )
            }
            MainTab.PROFILE -> {
                // An unready waybill points the profile at the section that still needs data.
                val isMissingField = readiness != null && !readiness.ready
                val target = readiness?.target
                // Only the exact lowercase targets "vehicle" and "carrier" go to the vehicle/owner
                // section.
                val autoScrollVehicleOrOwner = isMissingField && (target == "vehicle" || target == "carrier")
                // Any other target, including null, falls back to the company section, so at most
                // one of the two flags is ever true.
                val autoScrollCompany = isMissingField && !autoScrollVehicleOrOwner
                // Keyed on both callbacks so the combined action is rebuilt whenever either of
                // them changes.
                val onProfileOpenWallet = remember(onSectionSelect, onTabSelected) {
                    {
                        // The section is set before the tab switch, so the wallet opens on BALANCE
                        // instead of the last selected section.
                        onSectionSelect(WalletSection.BALANCE)
                        onTabSelected(MainTab.WALLET)
                    }
                }
                // Positional arguments again: the two trailing Booleans are the company flag, then
                // the vehicle/owner flag, in that order.
                ProfileTab(
                    response,
                    onSwitchTab,
                    onProfileOpenWallet,
                    isWalletLoading,
                    onWalletRefresh,
                    onProfileSave,
                    isProfileEnabled,
                    onProfileOpen,
                    profileName,
                    onProfileEdit,
                    onSettingsOpen,
                    autoScrollCompany,
                    autoScrollVehicleOrOwner,
                )
            }
        }
        // The slide offset equals the bar's full height, so it enters from just below the bottom
        // edge and leaves the same way.
        AnimatedVisibility(
            visible = isBarVisible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it },
            exit = slideOutVertically { it },
        ) {
            // System navigation insets are applied first, and the 10dp gap is added on top of
            // them.
            BottomNavBar(
                current = tab,
                onSelect = onTabSelected,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 10.dp),
                isVisible = isBarVisible,
            )
        }
    }
}
