/*
 * Renders the med-point tab as a pull-to-refresh list: a header, then a spinner, an empty or
 * failure message with a retry button, or one card per point. The cards are ordered by distance
 * from the device. Distances come from DeviceLocation.distanceTo and feed each card's check
 * against the point's radius. onOpened fires when the tab enters composition, onReload is the
 * retry for the empty states, and onRefresh handles the pull gesture.
 */
package ru.torreza.blackgroup.greeenway.ui.main.medpoints

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torreza.blackgroup.greeenway.core.location.DeviceLocation
import ru.torreza.blackgroup.greeenway.core.location.distanceTo
import ru.torreza.blackgroup.greeenway.data.remote.dto.MedPointDto
import ru.torreza.blackgroup.greeenway.ui.components.ScreenHeader
import ru.torreza.blackgroup.greeenway.ui.components.refreshShimmer
import ru.torreza.blackgroup.greeenway.ui.main.waybill.DEFAULT_POINT_RADIUS_M

/** Вкладка «Медпункты»: точки осмотра, расстояние до них и «вы на месте». */
@Composable
fun MedPointsTab(
    medPoints: List<MedPointDto>?,
    isLoading: Boolean,
    isRefreshing: Boolean,
    deviceLocation: DeviceLocation?,
    onReload: () -> Unit,
    onRefresh: () -> Unit,
    onOpened: () -> Unit,
) {
    // Keyed on Unit, so it runs once each time the tab enters composition, not on every data
    // change.
    LaunchedEffect(Unit) { onOpened() }
    // With a location the nearest points come first.
    val rows = medPoints.orEmpty()
        .map { it to deviceLocation?.distanceTo(it.latitude, it.longitude) }
        .sortedBy { it.second ?: Float.MAX_VALUE }
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        // Item keys are point ids, so ids must be unique within the list.
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { ScreenHeader("Медпункты", subtitle = "Где пройти медосмотр перед сменой.") }
            when {
                // The spinner shows only on the very first load; a list already on screen stays
                // visible during a reload.
                medPoints == null && isLoading -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // null without loading means the fetch failed, and an empty list means the server
                // has none. Both cases offer onReload.
                medPoints.isNullOrEmpty() -> item {
                    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            if (medPoints == null) "Не удалось загрузить медпункты." else "Медпунктов пока нет.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(12.dp))
                        OutlinedButton(onClick = onReload) { Text("Повторить") }
                    }
                }
                else -> items(rows, key = { it.first.id }) { (point, distance) ->
                    MedPointCard(point, distance, isRefreshing)
                }
            }
        }
    }
}

@Composable
private fun MedPointCard(point: MedPointDto, distanceM: Float?, refreshing: Boolean) {
    // The device is inside when the distance is within the point's radius, or within
    // DEFAULT_POINT_RADIUS_M when the server gives none. No location never counts as inside.
    // Example: 80 m with a radius of 100 shows "Вы на месте".
    val inside = distanceM != null && distanceM <= (point.radiusM ?: DEFAULT_POINT_RADIUS_M)
    Column(
        Modifier
            .fillMaxWidth()
            .refreshShimmer(refreshing, cornerRadius = 18.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) {
        Text(point.name ?: "Медпункт", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
        // When the address is null, both the address line and its spacer are skipped.
        point.address?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(8.dp))
        // Distances go through formatDistance. Below 1000 it truncates to whole metres (999.9
        // gives "999 м"); above that it shows one decimal in kilometres with a comma, whatever the
        // locale's separator.
        Text(
            when {
                distanceM == null -> "Расстояние неизвестно: нет геопозиции"
                inside -> "Вы на месте"
                else -> "До точки ${formatDistance(distanceM)}"
            },
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = if (inside) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** 850 → "850 м", 12 345 → "12,3 км". */
internal fun formatDistance(meters: Float): String =
    if (meters < 1000f) "${meters.toInt()} м" else "%.1f км".format(meters / 1000f).replace('.', ',')
