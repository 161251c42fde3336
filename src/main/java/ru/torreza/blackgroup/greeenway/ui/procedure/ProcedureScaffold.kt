/*
 * Shared screens for procedure steps: a full-screen column with a close button and a title over a
 * content area, an upload screen, and an error screen with retry and close. rememberUploadStalled
 * supplies the stalled flag, which ProcedureUploading shows as a slow-connection hint. The caller
 * passes the current progress and a retry counter, so the timer restarts on each progress change
 * and on each new attempt. The uploading and error screens share Centered for their layout.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton

/** Progress that has not moved for this long counts as stalled. */
private const val STALL_MS = 20_000L

/** Экран шага процедуры: заголовок с крестиком закрытия и содержимое под ним. */
@Composable
fun ProcedureScaffold(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose) { Icon(Icons.Rounded.Close, contentDescription = "Закрыть") }
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
        }
        // weight(1f) gives the content all the height left under the header row, so content that
        // fills its parent fits between the header and the bottom system bar.
        Box(Modifier.fillMaxWidth().weight(1f)) { content() }
    }
}

/** Отправка осмотра: полоса прогресса (без числа — неопределённая) и подсказка при задержке. */
@Composable
fun ProcedureUploading(progress: Float?, title: String, detail: String, stalled: Boolean) {
    Centered {
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        // A known fraction draws a determinate bar; null draws the indeterminate animation
        // instead.
        if (progress != null) {
            LinearProgressIndicator({ progress }, Modifier.fillMaxWidth())
        } else {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        Text(detail, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        if (stalled) {
            Text(
                "Связь медленная — отправка продолжается, как только сеть позволит.",
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
fun ProcedureError(message: String, onClose: () -> Unit, onRetry: () -> Unit) {
    Centered {
        Text("Не получилось", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(message, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        PrimaryButton("Повторить", onRetry)
        TextButton(onClose) { Text("Закрыть") }
    }
}

/** True once [progress] has stayed the same for [STALL_MS] within the current [attempt]. */
@Composable
fun rememberUploadStalled(progress: Float?, attempt: Int): Boolean {
    // Keyed on attempt, so a new attempt starts from false even if the previous one had stalled.
    var stalled by remember(attempt) { mutableStateOf(false) }
    // The effect restarts whenever progress or attempt changes, which cancels the pending delay.
    // Example: progress sits at 0.4 for 20 s, so stalled turns true; a report of 0.45 then
    // restarts the effect and clears the flag.
    LaunchedEffect(progress, attempt) {
        stalled = false
        delay(STALL_MS)
        stalled = true
    }
    return stalled
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
    // Both blocks of content are centred vertically with 16 dp gaps, inside the system bars and 24
    // dp of padding.
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}
