package ru.torreza.blackgroup.greeenway.ui.main

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.VehicleDto
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection
import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.ProcedureSession
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel
import ru.torreza.blackgroup.greeenway.ui.procedure.ProcedureHost

// Main screen content: the procedure host while a procedure session runs, otherwise the tabs.
@Composable
fun AnimatedContentScope.mainScreenContent(waybillViewModel: WaybillViewModel, onOpenWaybill: () -> Unit, waybillHistoryViewModel: WaybillHistoryViewModel, selectedTab: MutableState<MainTab>, context: Context, response: MeResponse, tabsLocked: Boolean, isRefreshing: Boolean, onRefresh: () -> Unit, isLoggingOut: Boolean, onLogout: () -> Unit, vehicles: List<VehicleDto>, isLocationPermissionGranted: Boolean, isLocationEnabled: Boolean, onRequestLocationPermission: () -> Unit, onOpenLocationSettings: () -> Unit, location: DeviceLocation?, onRefreshLocation: () -> Unit, notificationsViewModel: NotificationsViewModel, driverFio: String, vehicle: VehicleDto?, walletSection: MutableState<WalletSection>, onSelectVehicle: (VehicleDto) -> Unit, onOpenVehicles: () -> Unit, eplViewModel: EplViewModel, showNotifications: MutableState<Boolean>, sheetTitleState: MutableState<String>, showWaybillPanel: MutableState<Boolean>, showMiscPanel: MutableState<Boolean>, showDrawerMenu: MutableState<Boolean>, showChangeRequestList: MutableState<Boolean>, changeRequestPending: MutableState<Boolean>, showChangeRequestEditor: MutableState<Boolean>, refreshPending: MutableState<Boolean>, refreshFailed: MutableState<Boolean>, procedureSession: ProcedureSession?): Unit {
    // While a session exists, the procedure host replaces the tabs entirely. Anything MainTabs
    // holds in remember is dropped when it leaves composition and starts fresh when the session
    // ends.
    if (procedureSession != null) {
        // Both callback arguments are ignored. Retry restarts through startWaybillProcedure with
        // the same dependencies rather than resuming, and cancel goes through clearWaybillSession.
        ProcedureHost(onProcedureStarted = { _, _ -> waybillViewModel.onProcedureStarted() }, onProcedureSucceeded = { _, _ -> waybillViewModel.onProcedureSucceeded() }, onRetry = { startWaybillProcedure(waybillViewModel, onOpenWaybill, waybillHistoryViewModel, context, selectedTab) }, onCancel = { clearWaybillSession(waybillViewModel) }, mode = procedureSession.mode, mileagePolicy = waybillViewModel.mileagePolicy)
    } else {
        // Arguments are positional, so their order must match the MainTabs parameter list exactly.
        // Many neighbours share a type (Boolean, () -> Unit), so a swap still compiles. The badge
        // flag comes from unreadCount > 0: 0 gives false and 3 gives true. The subscription flag
        // and its limits both come from response.subscription, so limits is null whenever there is
        // no subscription. An empty openChangeRequests list gives false.
        MainTabs(response, currentTab(selectedTab), { onTabSelected(tabsLocked, selectedTab, it) }, tabsLocked, isRefreshing, onRefresh, isLoggingOut, onLogout, onOpenWaybill, vehicles, isLocationPermissionGranted, isLocationEnabled, onRequestLocationPermission, onOpenLocationSettings, location, onRefreshLocation, notificationsViewModel.unreadCount > 0, isNotificationsShown(showNotifications), { hideNotifications(showNotifications) }, sheetTitle(sheetTitleState), { clearSheetTitle(sheetTitleState) }, response.activeWaybill, driverFio, vehicle != null, response.subscription != null, response.subscription?.limits, response.waybillsToday, response.eplFormation, isPanelOneOpen(showWaybillPanel), isPanelTwoOpen(showMiscPanel), response.openChangeRequests.isNotEmpty(), waybillViewModel.readiness, waybillViewModel.initiating, currentWalletSection(walletSection), { onWalletSectionSelected(walletSection, it) }, isDrawerOpen(showDrawerMenu), { hideDrawer(showDrawerMenu) }, onSelectVehicle, onOpenVehicles, { onChangeRequestsClicked(response, showChangeRequestList, waybillViewModel, vehicles, onOpenWaybill, context, changeRequestPending, showMiscPanel, showWaybillPanel, showChangeRequestEditor) }, { examId -> openExam(waybillViewModel, examId) }, { photoControlId -> openPhotoControl(waybillViewModel, photoControlId) }, { openActiveWaybill(response, waybillViewModel, onOpenWaybill, waybillHistoryViewModel, context) }, { openEpl(response, eplViewModel) }, { refreshResponse(response, refreshPending, refreshFailed) }, { openSheet(selectedTab, sheetTitleState) }, { closeSheet(selectedTab, sheetTitleState) })
    }
}
