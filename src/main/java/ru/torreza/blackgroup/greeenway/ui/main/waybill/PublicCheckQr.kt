/*
 * Shows a driver's page link as a QR code: a tall button opens a dialog that draws the code,
 * explains it and offers to open the link in a browser. While the dialog content is on screen, its
 * window runs at full brightness and keeps the screen on, and both are put back when that content
 * leaves. The image comes from the cache of QrCodes right away, or is built in a coroutine with a
 * spinner and then a failure message. It is drawn at a whole-number scale without filtering.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowProvider
import kotlin.math.floor
import ru.torreza.blackgroup.greeenway.core.logging.AppLog
import ru.torreza.blackgroup.greeenway.core.qr.QrCodes
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.components.AppDialogMessage
import ru.torreza.blackgroup.greeenway.ui.components.AppDialogTextButton
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.components.openIntent

/**
 * Fixed height of the entry button, so it stays a large tap target whatever its text.
 */
private val BlockHeight = 96.dp

@Composable
fun PublicCheckButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The tap is logged first, then the caller's onClick runs.
    Surface(
        onClick = {
            AppLog.ui("кнопка: «Показать QR-код»")
            onClick()
        },
        modifier = modifier.fillMaxWidth().height(BlockHeight),
        shape = RoundedCornerShape(32.dp),
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text("Показать QR-код", fontSize = 18.sp)
        }
    }
}

@Composable
fun PublicCheckQrDialog(url: String, onDismissRequest: () -> Unit) {
    val context = LocalContext.current
    // Both buttons call close, and the second passes it the step that opens the link, using the
    // context read above.
    AppDialog(
        onDismissRequest = onDismissRequest,
        title = "QR-код",
        buttons = {
            PrimaryButton("Закрыть", { close() })
            AppDialogTextButton("Перейти", { close { openWebLink(context, url) } })
        },
    ) {
        // Placed inside the dialog content, so the brightness effect lasts exactly as long as this
        // content is composed.
        ScreenBrightnessBoost()
        QrCodeImage(url)
        Spacer(Modifier.height(14.dp))
        AppDialogMessage(
            "Покажите код пассажиру или инспектору: по нему откроется страница с допуском вашего рейса.",
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Пока показан QR, окно диалога максимально яркое; при закрытии
 * возвращаем прежнюю яркость окна.
 */
@Composable
private fun ScreenBrightnessBoost() {
    // Outside a dialog window there is nothing to change, so the function returns early and has no
    // effect.
    val window = (LocalView.current.parent as? DialogWindowProvider)?.window ?: return
    // Keyed on the window, so a different window gets its own boost and its own restore.
    DisposableEffect(window) {
        // The old value is read before it is overwritten. It may be BRIGHTNESS_OVERRIDE_NONE, and
        // restoring that hands brightness back to the system setting.
        val previous = window.attributes.screenBrightness
        // Assigning the attributes back to the window is what makes it apply the change; editing
        // the object alone does not.
        window.attributes = window.attributes.apply {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
        // Экран не гаснет, пока открыто окно QR.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Restores both the brightness and the keep-on flag when the dialog content leaves
        // composition.
        onDispose {
            window.attributes = window.attributes.apply { screenBrightness = previous }
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * Показывает QR-код ссылки: берёт готовый из кэша или строит его,
 * пока идёт построение — индикатор, при неудаче — пояснение.
 */
@Composable
private fun QrCodeImage(url: String) {
    // Both state values are keyed on url, so a new link starts over, and a cache hit shows the
    // image without a spinner.
    var prepared by remember(url) { mutableStateOf(QrCodes.cached(url)) }
    var failed by remember(url) { mutableStateOf(false) }
    // Runs only when the cache missed. A null result from prepare counts as failure, which swaps
    // the spinner for the message.
    LaunchedEffect(url) {
        if (prepared == null) {
            prepared = QrCodes.prepare(url)
            failed = prepared == null
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // Copied to a local val so the delegated state can be smart-cast in the when below.
        val bitmap = prepared
        // Order matters: a bitmap wins, then the failure text, and otherwise the build is still
        // running.
        when {
            bitmap != null -> QrCanvas(bitmap)
            failed -> Text(
                "Не удалось построить QR-код. Страницу можно открыть кнопкой «Перейти».",
                modifier = Modifier.padding(24.dp),
                color = Color(0xFF5F6368),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
            else -> CircularProgressIndicator(color = Color.Black, strokeWidth = 3.dp)
        }
    }
}

@Composable
private fun QrCanvas(bitmap: ImageBitmap) {
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .semantics { contentDescription = "QR-код страницы водителя" },
    ) {
        // Только целые масштабы и без сглаживания, чтобы модули оставались чёткими.
        val scale = floor(size.minDimension / bitmap.width).toInt().coerceAtLeast(1)
        // Example: a 29-pixel bitmap on a 300-pixel canvas gets scale floor(10.34) = 10 and a
        // drawn side of 290. If the bitmap is larger than the canvas, the scale stays at 1.
        val side = bitmap.width * scale
        // Centers the square, cut down to whole pixels; with the example above the offset is (5,
        // 5).
        val offset = IntOffset(((size.width - side) / 2f).toInt(), ((size.height - side) / 2f).toInt())
        drawImage(
            image = bitmap,
            dstOffset = offset,
            dstSize = IntSize(side, side),
            filterQuality = FilterQuality.None,
        )
    }
}

/** Открывает веб-ссылку во внешнем браузере; открываются только адреса http(s). */
private fun openWebLink(context: Context, url: String) {
    // A failed parse is treated the same as a link that is not a web link.
    val uri = runCatching { Uri.parse(url) }.getOrNull()
    // The scheme must be exactly "http" or "https"; anything else, including a missing scheme, is
    // only logged.
    if (uri == null || (uri.scheme != "https" && uri.scheme != "http")) {
        AppLog.warn("UI", "QR: адрес страницы не похож на веб-ссылку, не открываем")
        return
    }
    // CATEGORY_BROWSABLE limits the match to activities that accept links from a browser.
    context.openIntent(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
}
