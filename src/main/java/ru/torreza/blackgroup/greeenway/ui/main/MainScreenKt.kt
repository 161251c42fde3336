package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.data.remote.dto.EplFormationDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.SubscriptionLimitsDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillReadinessDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillsTodayDto
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection

/**
 * Hosts the selected tab page with an animated switch, plus a bottom overlay shown while
 * showDocumentNav is true. Reading showDocumentNav.value here means toggling it recomposes this
 * function and animates the overlay in or out.
 */
@Composable
internal fun MainTabsContent(
    selectedTab: MainTab,
    animateTabSwitch: Boolean,
    showDocumentNav: MutableState<Boolean>,
    savedStateHolder: SaveableStateHolder,
    waybill: WaybillDto?,
    statusText: String,
    isOnline: Boolean,
    carChecked: Boolean,
    limits: SubscriptionLimitsDto?,
    waybillsToday: WaybillsTodayDto?,
    pendingEpl: EplFormationDto?,
    inRouteDocumentMode: Boolean,
    houseStaleForList: Boolean,
    isDocumentFlow: Boolean,
    readiness: WaybillReadinessDto?,
    canStartRoute: Boolean,
    axesLoading: Boolean,
    onStartRoute: () -> Unit,
    onResumeRoute: () -> Unit,
    onRefreshInRouteRoute: () -> Unit,
    onSelectedTabChange: (MainTab) -> Unit,
    onAxesChange: (Any?) -> Unit,
    onState: (Any?) -> Unit,
    onRefreshReports: () -> Unit,
    onOpenWaybill: () -> Unit,
    onCloseWaybill: () -> Unit,
    onRetryReadiness: () -> Unit,
    onOpenEpl: () -> Unit,
    me: MeResponse?,
    loadingMe: Boolean,
    colorScheme: List<Any?>,
    isClearRoute: Boolean,
    hasActiveRoute: Boolean,
    onOpenTiles: () -> Unit,
    onBack: () -> Unit,
    currentLocation: DeviceLocation?,
    onCenterOnLocation: () -> Unit,
    walletSection: WalletSection,
    onWalletSection: (Any?) -> Unit,
    onTopUpClick: () -> Unit,
    onSelectShift: (Any?) -> Unit,
    showWalletQrButton: Boolean,
    onOperatorWaybillsRefresh: () -> Unit,
    onOpenQr: () -> Unit,
    reportsOnly2Smz: Boolean,
    onAddReport: () -> Unit,
    reportEmptyHint: String,
    onOpenReportFlow: () -> Unit,
    operatorQuickEnabled: Boolean,
) {
    // Full-size box, so the overlay's BottomCenter alignment is measured against the whole area,
    // not the padded tab content.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Fade with a slight scale-in when animateTabSwitch is set, a quick cross-fade otherwise.
        val transitionSpec = remember<AnimatedContentTransitionScope<MainTab>.() -> ContentTransform>(animateTabSwitch) {
            {
                // With animation, the incoming tab fades in over 180 ms while growing from 98% to
                // full size, and the outgoing tab fades out in 120 ms. For the last 60 ms only the
                // new tab is visible.
                if (animateTabSwitch) {
                    (fadeIn(tween(durationMillis = 180)) + scaleIn(tween(180), initialScale = 0.98f)) togetherWith
                        fadeOut(tween(120))
                } else {
                    // Without animation the timings are halved (90 ms in, 60 ms out), so the
                    // switch still cross-fades instead of cutting.
                    fadeIn(tween(90)) togetherWith fadeOut(tween(60))
                }
            }
        }
        // The content lambda renders its `tab` argument, not selectedTab, because during a switch
        // the outgoing and incoming tabs are composed together and each must draw its own page.
        // System-bar and IME padding apply only here, not to the bottom overlay below.
        AnimatedContent(
            targetState = selectedTab,
            label = "mainTabContent",
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding(),
            transitionSpec = transitionSpec,
        ) { tab ->
            tabSaveableContent(
                tab = tab,
                savedStateHolder = savedStateHolder,
                waybill = waybill,
                statusText = statusText,
                isOnline = isOnline,
                carChecked = carChecked,
                limits = limits,
                waybillsToday = waybillsToday,
                pendingEpl = pendingEpl,
                inRouteDocumentMode = inRouteDocumentMode,
                houseStaleForList = houseStaleForList,
                isDocumentFlow = isDocumentFlow,
                readiness = readiness,
                canStartRoute = canStartRoute,
                axesLoading = axesLoading,
                onStartRoute = onStartRoute,
                onResumeRoute = onResumeRoute,
                onRefreshInRouteRoute = onRefreshInRouteRoute,
                onSelectedTabChange = onSelectedTabChange,
                onAxesChange = onAxesChange,
                onState = onState,
                onRefreshReports = onRefreshReports,
                onOpenWaybill = onOpenWaybill,
                onCloseWaybill = onCloseWaybill,
                onRetryReadiness = onRetryReadiness,
                onOpenEpl = onOpenEpl,
                me = me,
                loadingMe = loadingMe,
                colorScheme = colorScheme,
                isClearRoute = isClearRoute,
                hasActiveRoute = hasActiveRoute,
                onOpenTiles = onOpenTiles,
                onBack = onBack,
                currentLocation = currentLocation,
                onCenterOnLocation = onCenterOnLocation,
                walletSection = walletSection,
                onWalletSection = onWalletSection,
                onTopUpClick = onTopUpClick,
                onSelectShift = onSelectShift,
                showWalletQrButton = showWalletQrButton,
                onOperatorWaybillsRefresh = onOperatorWaybillsRefresh,
                onOpenQr = onOpenQr,
                reportsOnly2Smz = reportsOnly2Smz,
                onAddReport = onAddReport,
                reportEmptyHint = reportEmptyHint,
                onOpenReportFlow = onOpenReportFlow,
            )
        }

        // Bottom overlay drawn over the tab content while showDocumentNav is set.
        AnimatedVisibility(
            visible = showDocumentNav.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(tween(160)) + slideInVertically(tween(200), ::enterSlideOffset),
            exit = fadeOut(tween(120)) + slideOutVertically(tween(200), ::exitSlideOffset),
        ) {
            // The overlay gets selectedTab, the target tab, so it shows the new selection as soon
            // as the switch starts. operatorQuickEnabled reaches only this overlay, never the tab
            // pages.
            animatedTabOverlay(selectedTab, onSelectedTabChange, operatorQuickEnabled)
        }
    }
}

/**
 * Wraps one tab page in its saveable-state scope and passes every value through unchanged.
 */
@Composable
private fun tabSaveableContent(
    tab: MainTab,
    savedStateHolder: SaveableStateHolder,
    waybill: WaybillDto?,
    statusText: String,
    isOnline: Boolean,
    carChecked: Boolean,
    limits: SubscriptionLimitsDto?,
    waybillsToday: WaybillsTodayDto?,
    pendingEpl: EplFormationDto?,
    inRouteDocumentMode: Boolean,
    houseStaleForList: Boolean,
    isDocumentFlow: Boolean,
    readiness: WaybillReadinessDto?,
    canStartRoute: Boolean,
    axesLoading: Boolean,
    onStartRoute: () -> Unit,
    onResumeRoute: () -> Unit,
    onRefreshInRouteRoute: () -> Unit,
    onSelectedTabChange: (MainTab) -> Unit,
    onAxesChange: (Any?) -> Unit,
    onState: (Any?) -> Unit,
    onRefreshReports: () -> Unit,
    onOpenWaybill: () -> Unit,
    onCloseWaybill: () -> Unit,
    onRetryReadiness: () -> Unit,
    onOpenEpl: () -> Unit,
    me: MeResponse?,
    loadingMe: Boolean,
    colorScheme: List<Any?>,
    isClearRoute: Boolean,
    hasActiveRoute: Boolean,
    onOpenTiles: () -> Unit,
    onBack: () -> Unit,
    currentLocation: DeviceLocation?,
    onCenterOnLocation: () -> Unit,
    walletSection: WalletSection,
    onWalletSection: (Any?) -> Unit,
    onTopUpClick: () -> Unit,
    onSelectShift: (Any?) -> Unit,
    showWalletQrButton: Boolean,
    onOperatorWaybillsRefresh: () -> Unit,
    onOpenQr: () -> Unit,
    reportsOnly2Smz: Boolean,
    onAddReport: () -> Unit,
    reportEmptyHint: String,
    onOpenReportFlow: () -> Unit,
) {
    // Each tab keeps its own rememberSaveable state under its own key, so switching away and back
    // restores things like scroll position. Two tabs with equal keys would share one state, and
    // the key must be a value the saved-state registry can store.
    savedStateHolder.SaveableStateProvider(key = tab) {
        // The arguments are positional, so their order must match TabPageContent's parameter list
        // exactly. Many neighbours share a type (Boolean flags, () -> Unit callbacks), so a swap
        // still compiles and silently wires the wrong value.
        TabPageContent(
            tab,
            waybill,
            statusText,
            isOnline,
            carChecked,
            limits,
            waybillsToday,
            pendingEpl,
            inRouteDocumentMode,
            houseStaleForList,
            isDocumentFlow,
            readiness,
            canStartRoute,
            axesLoading,
            onStartRoute,
            onResumeRoute,
            onRefreshInRouteRoute,
            onSelectedTabChange,
            onAxesChange,
            onState,
            onRefreshReports,
            onOpenWaybill,
            onCloseWaybill,
            onRetryReadiness,
            onOpenEpl,
            me,
            loadingMe,
            colorScheme,
            isClearRoute,
            hasActiveRoute,
            onOpenTiles,
            onBack,
            currentLocation,
            onCenterOnLocation,
            walletSection,
            onWalletSection,
            onTopUpClick,
            onSelectShift,
            showWalletQrButton,
            onOperatorWaybillsRefresh,
            onOpenQr,
            reportsOnly2Smz,
            onAddReport,
            reportEmptyHint,
            onOpenReportFlow,
        )
    }
}
