/*
 * Renders a developer screen with a header, a two-tab switcher and a scrollable body that shows
 * either the shimmer-delay settings or manual API checks, all backed by one DevPanelViewModel
 * obtained through Hilt. Only the selected tab is kept in this composable. Every other value shown
 * comes from the view model, and every button or control calls back into it, so the UI keeps no
 * copy of settings or results. The settings tab reads the delay flag and duration as collected
 * state. The API tab reads the ping time and per-request results that the view model stores under
 * the request label, and both tabs wrap their content in the same rounded card.
 */
package ru.torreza.blackgroup.greeenway.ui.dev

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Панель для разработчика: локальные настройки + проверка API.
 */
@Composable
fun DevPanelScreen(
    onBack: () -> Unit,
    model: DevPanelViewModel = hiltViewModel(),
) {
    // rememberSaveable keeps the chosen tab across recreation such as rotation, and an enum value
    // can be saved by the default saver because enums are Serializable.
    var tab by rememberSaveable { mutableStateOf(DevTab.SETTINGS) }

    Column(modifier = Modifier.fillMaxSize()) {
        // ---- Шапка ----
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Назад",
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Панель разработчика",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // ---- Переключатель вкладок ----
        TabRow(
            selectedTabIndex = tab.ordinal,
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.primary,
        ) {
            // Tabs are drawn in DevTab.entries order while selectedTabIndex uses tab.ordinal, so
            // the indicator sits under the right tab only because both follow declaration order.
            DevTab.entries.forEach { t ->
                Tab(
                    selected = tab == t,
                    onClick = { tab = t },
                    text = {
                        Text(
                            t.title,
                            fontWeight = if (tab == t) FontWeight.SemiBold else FontWeight.Normal,
                            fontSize = 13.sp,
                        )
                    },
                    selectedContentColor = MaterialTheme.colorScheme.primary,
                    unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // ---- Контент вкладки ----
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp, bottom = 110.dp),
        ) {
            // The surrounding column takes weight 1, so the header and tabs stay fixed and only
            // this part scrolls, with 110 dp of bottom padding below the last card. Only the
            // selected tab's section is in composition.
            when (tab) {
                DevTab.SETTINGS -> LocalSettingsSection(model)
                DevTab.API -> ApiCheckSection(model)
            }
        }
    }
}

// =====================================================================================
// Вкладка 1: локальные настройки
// =====================================================================================

@Composable
private fun LocalSettingsSection(model: DevPanelViewModel) {
    // Both values are collected as Compose state, so a change in the view model recomposes this
    // section, and the slider block disappears as soon as the flag turns off.
    val delayEnabled by model.shimmerDelayEnabled.collectAsState()
    val delayMs by model.shimmerDelayMs.collectAsState()

    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Задержка обновления",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Искусственная пауза в pull-to-refresh для просмотра эффекта волны",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
            Switch(
                checked = delayEnabled,
                onCheckedChange = model::setShimmerDelayEnabled,
            )
        }
        if (delayEnabled) {
            Spacer(Modifier.height(8.dp))
            // Example: a delayMs of 2500 gives 2.5f, printed as "2.5". String.format uses the
            // default locale, so the separator may be a comma.
            val sec = (delayMs / 1000f)
            Text(
                "Длительность: ${"%.1f".format(sec)} с",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
            )
            // The range 500..10000 with 18 steps gives 20 stops, 19 gaps of 500 ms each. The
            // callback truncates the value down to a multiple of 500, for example 2600f → 5 → 2500
            // ms, before passing it on. The thumb follows delayMs, so it moves only once the view
            // model's state changes.
            Slider(
                value = delayMs.toFloat(),
                onValueChange = { model.setShimmerDelayMs((it / 500f).toInt() * 500L) },
                valueRange = 500f..10_000f,
                steps = 18,   // шаг 500 мс
            )
        }
    }
}

// =====================================================================================
// Вкладка 2: проверка API
// =====================================================================================

@Composable
private fun ApiCheckSection(model: DevPanelViewModel) {
    SectionCard {
        // --- Пинг ---
        Row(verticalAlignment = Alignment.Top) {
            OutlinedButton(
                onClick = model::ping,
                modifier = Modifier.weight(1f),
            ) { Text("GET /ping") }
            Spacer(Modifier.width(10.dp))
            Text(
                text = when (model.lastPingMs) {
                    // A null value shows a dash, -1 shows the error word, and any other value is
                    // printed as milliseconds.
                    null -> "—"
                    -1L -> "ошибка"
                    else -> "${model.lastPingMs} мс"
                },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.align(Alignment.CenterVertically),
            )
        }

        Spacer(Modifier.height(12.dp))

        // --- GET /me ---
        val meResult = model.apiResults["GET /me"]
        // Results are looked up by the same string used as the button label. If the map has no
        // entry, the row gets null and shows only the button.
        ApiCheckRow(
            name = "GET /me",
            result = meResult,
            onRun = model::checkMe,
        )
        Spacer(Modifier.height(10.dp))
        val vehicleResult = model.apiResults["GET /me/vehicle"]
        ApiCheckRow(
            name = "GET /me/vehicle",
            result = vehicleResult,
            onRun = model::checkVehicle,
        )
    }
}

/**
 * Shows one API check as a button with a status beside it, plus the response or error text below.
 * A null result means nothing is recorded for this row yet, so only the button is drawn.
 */
@Composable
private fun ApiCheckRow(name: String, result: ApiCheckResult?, onRun: () -> Unit) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The button is disabled only while result.running is true. A null or finished result
            // leaves it enabled, so the check can be run again.
            Button(
                onClick = onRun,
                enabled = !(result?.running == true),
            ) { Text(name) }
            Spacer(Modifier.width(10.dp))
            when {
                result == null -> Unit
                result.running -> CircularProgressIndicator(
                    modifier = Modifier.width(18.dp).height(18.dp),
                    strokeWidth = 2.dp,
                )
                else -> {
                    // The status joins only the parts that are present; for example, code 200 and
                    // 143 ms give "HTTP 200 · 143 мс".
                    val status = buildString {
                        result.code?.let { append("HTTP $it") }
                        result.durationMs?.let { append(" · $it мс") }
                    }
                    // A null code is not in 200..299, so a result without a code is drawn in the
                    // error colour, just like a 404.
                    val color = if (result.code in 200..299)
                        MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.error
                    Text(
                        status,
                        color = color,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        // Тело ответа или текст ошибки тем же блоком.
        val text = result?.error ?: result?.body
        // The error takes precedence over the body when both are set. The block is hidden while
        // the check runs, so a rerun hides the previous output until the new result arrives, and
        // blank text is never shown.
        if (!text.isNullOrBlank() && result?.running != true) {
            Spacer(Modifier.height(6.dp))
            // The colour depends only on whether error is non-null, so a body is shown in the
            // muted colour even when the code is not 2xx.
            val isError = result?.error != null
            // With horizontalScroll last in the chain, the text gets unbounded width. Long
            // response lines therefore stay unwrapped and scroll sideways inside the padded,
            // rounded background.
            Text(
                text = text,
                color = if (isError) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 15.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background, RoundedCornerShape(10.dp))
                    .padding(10.dp)
                    .horizontalScroll(rememberScrollState()),
            )
        }
    }
}

// =====================================================================================
// Общий каркас секции
// =====================================================================================

@Composable
private fun SectionCard(content: @Composable () -> Unit) {
    // Each section sits on a full-width surface with 16 dp corners and 14 dp inner padding, and
    // the Column stacks the caller's children vertically.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(14.dp)) { content() }
    }
}
