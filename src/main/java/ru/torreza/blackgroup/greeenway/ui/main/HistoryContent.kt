/*
 * Stacks the waybill history list and the EPL viewer in one Box; the viewer is drawn last, so it
 * sits above the list. Opening an entry both remembers the waybill and asks the EPL view model to
 * load it. Retry replays that remembered waybill and does nothing if no entry has been opened yet.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel
import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewer
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryScreen
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel

/** История путевых листов; запись с готовым ЭПЛ открывает его во вьюере. */
@Composable
fun HistoryContent(vm: WaybillHistoryViewModel, eplViewModel: EplViewModel, onBack: () -> Unit) {
    // Plain remember, not saveable: after recreation, retry has no waybill until one is opened
    // again.
    var opened by remember { mutableStateOf<WaybillDto?>(null) }
    Box(Modifier.fillMaxSize()) {
        WaybillHistoryScreen(
            vm = vm,
            onBack = onBack,
            onOpenEpl = { waybill ->
                opened = waybill
                eplViewModel.open(waybill)
            },
        )
        EplViewer(eplViewModel, onRetry = { opened?.let(eplViewModel::retry) })
    }
}
