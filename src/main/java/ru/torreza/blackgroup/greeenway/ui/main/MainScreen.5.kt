package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import ru.torreza.blackgroup.greeenway.data.remote.dto.AppVersionDto
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog

private val DailyResetFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Tells the user when the daily limit resets, in local time.
 * Empty if [resetAt] is missing/unparseable.
 */
private fun dailyLimitResetSuffix(resetAt: String?): String {
    // Instant.parse accepts only an ISO-8601 instant ending in Z or an offset. Any other text
    // throws, and runCatching turns that into an empty suffix instead of a failure while building
    // the message.
    val time = resetAt?.let {
        runCatching {
            Instant.parse(it).atZone(ZoneId.systemDefault()).format(DailyResetFormatter)
        }.getOrNull()
    } ?: return ""
    // The two leading newlines set the reset time apart from the message text it is appended to.
    return "\n\nЛимит обновится в $time."
}

@Composable
private fun UpdatePromptDialog(
    version: AppVersionDto,
    required: Boolean,
    onUpdateNow: () -> Unit,
    onLater: () -> Unit,
) {
    val title = if (required) "Требуется обновление" else "Доступно обновление"
    val body = buildString {
        // Show the download size when it is known.
        val sizeBits = buildList {
            add("Версия ${version.versionName} уже вышла")
            updateSizeLabel(version.sizeBytes)?.let { add(it) }
        }
        // When the size is unknown, only the version sentence remains and no separator is added.
        append(sizeBits.joinToString(" · "))
        append(".\n\n")
        append(
            if (required) "Эта версия обязательна — без неё работа в приложении продолжится некорректно."
            else "Можно обновиться сейчас или вернуться к этому позже.",
        )
    }
    // A required update gets no dismiss label and is passed as blocking, so "Позже" is offered
    // only for optional updates.
    AppDialog(
        title = title,
        message = body,
        confirmText = "Обновить",
        onConfirm = onUpdateNow,
        onDismiss = onLater,
        icon = { Icon(Icons.Filled.Refresh, contentDescription = null) },
        dismissText = if (required) null else "Позже",
        blocking = required,
    )
}

/** Human-readable download size for the update dialog: "8 МБ" / "512 КБ", or null when unknown. */
private fun updateSizeLabel(bytes: Long): String? {
    // Zero or a negative byte count is treated as an unknown size.
    if (bytes <= 0) return null
    val mb = bytes / (1024.0 * 1024.0)
    // 8,388,608 bytes gives "8 МБ", and 524,288 bytes (0.5 MB) gives "512 КБ". 1,572,864 bytes is
    // 1.5 MB, which rounds to "2 МБ".
    return if (mb >= 1) "${mb.roundToInt()} МБ" else "${(bytes / 1024.0).roundToInt()} КБ"
}

// ---------------------------------------------------------------------------
// Closing overlay
// ---------------------------------------------------------------------------

/**
 * "Закрываемся…" veil with a spinner. Takes the whole screen and swallows taps,
 * so nothing underneath can be used while it is shown.
 */
@Composable
private fun ClosingOverlay() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.55f))
            .pointerInput(Unit) { /* swallow all pointer input — nothing underneath can be tapped */ },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(strokeWidth = 3.dp)
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Закрываемся…",
                fontSize = 15.sp,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
