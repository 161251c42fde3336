/*
 * Shows the driver's past waybills as a pull-to-refresh list backed by WaybillHistoryViewModel,
 * whose items, loading, refreshing and error fields decide between a spinner, an error with retry,
 * an empty message or the list. Each row derives a status from the waybill's EPL first and its own
 * status second. Only rows with a ready EPL are enabled, and a tap on one hands the waybill to
 * onOpenEpl. Small helpers build the title, date, vehicle line and close-reason label, and return
 * null where a line should be hidden.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.torreza.blackgroup.greeenway.core.haptic.hapticRefresh
import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto
import ru.torreza.blackgroup.greeenway.ui.components.ScreenHeader
import ru.torreza.blackgroup.greeenway.ui.util.formatBalance

private val HistoryAmber = Color(0xFFFFA000)

/**
 * withZone is required here because an Instant carries no calendar fields, so formatting the day
 * and hour fields needs a zone. Times therefore appear in the device's current default zone.
 */
private val historyDateFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm").withZone(ZoneId.systemDefault())

/**
 * ИСТОРИЯ путевых листов ([WaybillHistoryViewModel]) с обновлением жестом. Строка → ЭПЛ через [onOpenEpl];
 * открываются только записи с готовым ЭПЛ.
 */
@Composable
fun WaybillHistoryScreen(
    vm: WaybillHistoryViewModel,
    onBack: () -> Unit,
    onOpenEpl: (WaybillDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The host view is the target for the haptic feedback on pull-to-refresh, since the extension
    // functions are called on it.
    val view = LocalView.current
    // Стартовая загрузка.
    LaunchedEffect(Unit) { vm.ensureLoaded() }

    // The LaunchedEffect above is keyed on Unit, so ensureLoaded runs when the screen enters
    // composition and is not re-launched on recomposition.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            IconButton(onClick = onBack, modifier = Modifier.padding(start = 4.dp, top = 4.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
            }
            ScreenHeader(
                title = "История путевых листов",
                modifier = Modifier.padding(horizontal = 16.dp),
                subtitle = "Просмотр и скачивание прошлых путевых листов.",
            )
            // The pull indicator follows vm.refreshing, which is separate from vm.loading, so a
            // pull gesture does not swap the list for the full-screen spinner.
            PullToRefreshBox(
                isRefreshing = vm.refreshing,
                onRefresh = { view.hapticRefresh()
                    vm.refresh() },  // pull-to-refresh — тактильный отклик
                modifier = Modifier.fillMaxSize(),
            ) {
                // Branch order matters. The spinner and the error view appear only while there are
                // no items, so a failed refresh with items already loaded keeps the list visible.
                // For example, 3 items with error set fall through to the list.
                when {
                    vm.loading && vm.items.isEmpty() -> CenterBox { CircularProgressIndicator() }
                    vm.items.isEmpty() && vm.error != null -> CenterBox {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // vm.error is read again here rather than smart-cast, so the fallback
                            // text covers it being null on this second read.
                            Text(
                                vm.error ?: "Не удалось загрузить историю.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp,
                                modifier = Modifier.padding(horizontal = 32.dp),
                            )
                            Spacer(Modifier.height(16.dp))
                            // Retry calls refresh directly, without the haptic pulse that the pull
                            // gesture gives.
                            OutlinedButton(onClick = { vm.refresh() }) { Text("Повторить") }
                        }
                    }
                    vm.items.isEmpty() -> CenterBox {
                        Text("Путевых листов пока нет.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Rows are keyed by waybill id so they keep their identity across
                        // refreshes. LazyColumn requires these keys to be unique.
                        items(vm.items, key = { it.id }) { wb -> WaybillHistoryRow(wb, onOpenEpl) }
                    }
                }
            }
        }
    }
}

/**
 * One card per waybill. Surface ignores clicks while enabled is false, so only a waybill whose
 * status allows opening reaches onOpenEpl. The trailing text is "Открыть" for openable rows and
 * the status label for the rest.
 */
@Composable
private fun WaybillHistoryRow(wb: WaybillDto, onOpenEpl: (WaybillDto) -> Unit) {
    val ui = waybillHistoryStatus(wb)
    val view = LocalView.current
    Surface(
        onClick = { view.hapticTap()
            onOpenEpl(wb) },
        enabled = ui.canOpen,
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and tint repeat openability, with a PDF icon in the primary color only when
            // the EPL is ready.
            IconChip(
                icon = if (ui.canOpen) Icons.Rounded.PictureAsPdf else Icons.Rounded.Description,
                tint = if (ui.canOpen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(waybillHistoryTitle(wb), color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // The date, vehicle and overage lines each appear only when their helper returns a
                // value, and each brings its own 2 dp spacer.
                waybillHistoryDate(wb)?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
                waybillHistoryVehicle(wb)?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // formatBalance yields null when there is nothing to show, so the medical-exam
                // overage line is skipped for those waybills.
                formatBalance(wb.medOveragePrice)?.let {
                    Spacer(Modifier.height(2.dp))
                    Text("Сверх пакета: медосмотр $it", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
            }
            if (ui.canOpen) {
                Text("Открыть", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            } else {
                Text(ui.text, color = ui.color, fontSize = 12.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.End)
            }
        }
    }
}

/**
 * A 48 dp rounded square filled with surfaceVariant, holding a 26 dp centered icon.
 */
@Composable
private fun IconChip(icon: ImageVector, tint: Color) {
    Box(
        modifier = Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, modifier = Modifier.size(26.dp), tint = tint) }
}

/**
 * Fills the space under the header and centers its content. It is shared by the loading, error and
 * empty states.
 */
@Composable
private fun CenterBox(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}

// ————————— Статус записи истории —————————

/**
 * Статус строки истории. Открываемая ([canOpen]) — только запись с готовым ЭПЛ.
 * Остальные — неактивны с меткой статуса или причины закрытия.
 */
private data class WaybillHistoryStatusUi(
    val text: String,
    val color: Color,
    val canOpen: Boolean,
)

/**
 * EPL state is checked before the waybill's own status, so a cancelled waybill whose EPL is ready
 * still opens. A missing EPL makes every safe-call check false and falls through to wb.status.
 * Example: EPL status "failed" with waybill status "closed" gives "ЭПЛ не сформирован". An unknown
 * status pair gives a dash.
 */
@Composable
private fun waybillHistoryStatus(wb: WaybillDto): WaybillHistoryStatusUi {
    val epl = wb.epl
    when {
        epl?.ready == true -> return WaybillHistoryStatusUi("Открыть", MaterialTheme.colorScheme.primary, true)
        epl?.status == "queued" || epl?.status == "processing" ->
            return WaybillHistoryStatusUi("ЭПЛ формируется…", HistoryAmber, false)
        epl?.status == "failed" -> return WaybillHistoryStatusUi("ЭПЛ не сформирован", MaterialTheme.colorScheme.error, false)
        wb.status == "cancelled" -> return WaybillHistoryStatusUi("Отменён", MaterialTheme.colorScheme.onSurfaceVariant, false)
        wb.status == "closed" -> return WaybillHistoryStatusUi(closeReasonLabel(wb.closeReason, wb.closeCause), MaterialTheme.colorScheme.onSurfaceVariant, false)
        wb.status == "awaiting_exams" -> return WaybillHistoryStatusUi("Оформляется", HistoryAmber, false)
        else -> return WaybillHistoryStatusUi("—", MaterialTheme.colorScheme.onSurfaceVariant, false)
    }
}

/**
 * The cause is consulted only when the reason is "exams_failed". Example: reason "exams_failed"
 * with a null cause gives "Осмотры не пройдены". A null or unknown reason gives the generic
 * "Закрыт".
 */
private fun closeReasonLabel(reason: String?, cause: String?): String = when (reason) {
    "driver" -> "Закрыт вами"
    "expired" -> "Истёк срок"
    "exams_failed" -> when (cause) {
        "vehicle_damage" -> "Автомобиль не выпущен"
        "med_retries" -> "Не пройден медосмотр"
        "tech_retries" -> "Не пройден техосмотр"
        else -> "Осмотры не пройдены"
    }
    else -> "Закрыт"
}

/**
 * A null seqNumber drops the number and leaves the bare title.
 */
private fun waybillHistoryTitle(wb: WaybillDto): String = wb.seqNumber?.let { "Путевой лист № $it" } ?: "Путевой лист"

/**
 * Brand and model are joined by a space, then the plate and that result are joined by " · ".
 * Example: plate only gives just the plate. When every part is null, the empty join becomes null
 * and the line is hidden.
 */
private fun waybillHistoryVehicle(wb: WaybillDto): String? {
    val v = wb.vehicle ?: return null
    val model = listOfNotNull(v.brand, v.model).joinToString(" ").takeIf { it.isNotBlank() }
    return listOfNotNull(v.licensePlate, model).joinToString(" · ").takeIf { it.isNotBlank() }
}

/**
 * The timestamp is chosen in order: formedAt, then closedAt, then createdAt. If none is present,
 * or the string is not an ISO instant, the failure is caught and null hides the date line instead
 * of breaking the row.
 */
private fun waybillHistoryDate(wb: WaybillDto): String? {
    val iso = wb.formedAt ?: wb.closedAt ?: wb.createdAt
    return runCatching { historyDateFormatter.format(Instant.parse(iso)) }.getOrNull()
}
