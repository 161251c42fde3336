package ru.torreza.blackgroup.greeenway.ui.main

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.AutoRenewDto
import ru.torreza.blackgroup.greeenway.data.remote.dto.MeResponse
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.ui.main.wallet.WalletSection
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel

internal fun onAppVersion(version: AppVersionDto, required: Boolean) {}

internal fun noAction() {}

internal fun onAutoRenew(autoRenew: AutoRenewDto) {}

internal fun createMainTabState() = mutableStateOf(MainTab.WAYBILL)

private fun readMainTab(state: MutableState<MainTab>) = state.value

internal fun createWalletSectionState() = mutableStateOf(WalletSection.BALANCE)

private fun readWalletSection(state: MutableState<WalletSection>) = state.value

private fun readPanelVisible(state: MutableState<Boolean>) = state.value

private fun writePanelVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun openSubscriptionWallet(
    walletSection: MutableState<WalletSection>,
    mainTab: MutableState<MainTab>
) {
    // The section is set before the tab, so the wallet opens on the subscription section rather
    // than the one left from before.
    setWalletSection(walletSection, WalletSection.SUBSCRIPTION)
    setMainTab(mainTab, MainTab.WALLET)
}

private fun readDialogVisible(state: MutableState<Boolean>) = state.value

private fun writeDialogVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun openBalanceWallet(
    walletSection: MutableState<WalletSection>,
    mainTab: MutableState<MainTab>,
    balanceDialogVisible: MutableState<Boolean>
) {
    // The same order as openSubscriptionWallet applies here. The balance dialog is raised only
    // after the wallet tab is selected.
    setWalletSection(walletSection, WalletSection.BALANCE)
    setMainTab(mainTab, MainTab.WALLET)
    writeDialogVisible(balanceDialogVisible, true)
}

private fun readBannerVisible(state: MutableState<Boolean>) = state.value

internal fun writeBannerVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readSheetVisible(state: MutableState<Boolean>) = state.value

private fun writeSheetVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readWaybillNotice(state: MutableState<WaybillNoticeUi?>) = state.value

private fun readNoticeVisible(state: MutableState<Boolean>) = state.value

private fun writeNoticeVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readProgressVisible(state: MutableState<Boolean>) = state.value

private fun writeProgressVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readConfirmVisible(state: MutableState<Boolean>) = state.value

private fun writeConfirmVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readMessage(state: MutableState<String?>) = state.value

private fun readOverageConsent(state: MutableState<OverageConsent?>) = state.value

/**
 * forceRefresh is passed through unchanged to startFullProcedure.
 */
private fun startWaybill(
    vm: WaybillViewModel,
    medPoints: List<MedPointDto>,
    onActiveWaybill: () -> Unit,
    context: Context,
    sheetVisible: MutableState<Boolean>,
    confirmVisible: MutableState<Boolean>,
    progressVisible: MutableState<Boolean>,
    me: MeResponse,
    waybillNotice: MutableState<WaybillNoticeUi?>,
    overageConsent: MutableState<OverageConsent?>,
    forceRefresh: Boolean
) {
    // An already-active waybill both switches to the active view and shows a toast. A connected
    // transport only switches the view. Errors go only to a toast, and visibility state is left
    // unchanged.
    vm.startFullProcedure(
        medPoints = medPoints,
        forceRefresh = forceRefresh,
        onAlreadyActive = {
            onActiveWaybill()
            Toast.makeText(context, "У вас уже есть активный путевой лист.", Toast.LENGTH_LONG).show()
        },
        onTransportConnected = { onActiveWaybill() },
        onStartTransport = { sheetVisible.showSheet() },
        onProgressStart = { confirmVisible.startProgress(progressVisible) },
        onProgressDone = { progressVisible.finishProgress(confirmVisible) },
        onLimitReached = { description -> waybillNotice.showLimitNotice(me, description) },
        onDailyLimitReached = { description, resetAt ->
            waybillNotice.showDailyLimitNotice(description, resetAt)
        },
        onWaybillNotice = { title, description -> waybillNotice.showNotice(title, description) },
        onRequestOverageConsent = { pending -> overageConsent.showOverageConsent(pending) },
        onRequestOverageConsentWithDetails = { pending, details ->
            overageConsent.showOverageConsentDetails(pending, details)
        },
        onError = { str -> showToast(context, str) }
    )
}

internal fun MutableState<Boolean>.showSheet() {
    writeSheetVisible(this, true)
}

/**
 * The receiver is the confirm-dialog state and the argument is the progress state. The confirm
 * dialog is hidden before progress is shown, so the two never appear together.
 */
internal fun MutableState<Boolean>.startProgress(progressVisible: MutableState<Boolean>) {
    writeConfirmVisible(this, false)
    writeProgressVisible(progressVisible, true)
}

/**
 * The roles are swapped from startProgress: the receiver here is the progress state. Swapping the
 * arguments would leave both the confirm dialog and the progress indicator visible.
 */
internal fun MutableState<Boolean>.finishProgress(confirmVisible: MutableState<Boolean>) {
    writeProgressVisible(this, false)
    writeConfirmVisible(confirmVisible, true)
}

internal fun MutableState<WaybillNoticeUi?>.showLimitNotice(me: MeResponse, description: String) {
    setWaybillNotice(
        this,
        WaybillNoticeUi(
            title = "Лимит осмотров исчерпан",
            description = description,
            // Replacement is offered unless the subscription explicitly forbids it
            showReplaceConfirm = me.subscription?.replaceAllowed != false
        )
    )
}

/**
 * The reset suffix is appended to the description. Whatever it yields for a null resetAt ends up
 * in the shown text.
 */
internal fun MutableState<WaybillNoticeUi?>.showDailyLimitNotice(description: String, resetAt: String?) {
    setWaybillNotice(
        this,
        WaybillNoticeUi(
            title = "Лимит на сегодня исчерпан",
            description = description + dailyLimitResetSuffix(resetAt)
        )
    )
}

internal fun MutableState<WaybillNoticeUi?>.showNotice(title: String, description: String) {
    setWaybillNotice(this, WaybillNoticeUi(title, description))
}

/**
 * pending may be null and is stored as given. Any non-null consent value replaces an earlier one.
 */
internal fun MutableState<OverageConsent?>.showOverageConsent(pending: String?) {
    setOverageConsent(this, OverageConsent(pending))
}

internal fun MutableState<OverageConsent?>.showOverageConsentDetails(pending: String?, details: String?) {
    setOverageConsent(this, OverageConsent(pending, details))
}

internal fun showToast(context: Context, str: String) {
    Toast.makeText(context, str, Toast.LENGTH_LONG).show()
}

/**
 * Fade-in runs 250 ms and fade-out 200 ms, so the old content is fully gone 50 ms before the new
 * content is fully opaque.
 */
internal fun AnimatedContentTransitionScope<*>.contentTransform(): ContentTransform =
    fadeIn(tween(250)) togetherWith fadeOut(tween(200))
