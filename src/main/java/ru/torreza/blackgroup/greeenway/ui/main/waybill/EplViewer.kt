package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import java.io.File

/**
 * Keeps the scaled page column inside the viewport: with the content scaled about the top-left
 * corner, the offset may move it left or up only as far as its overhang.
 */
internal fun clampPdfPagerOffset(
    viewportW: Float,
    viewportH: Float,
    contentH: MutableState<Float>,
    offset: Offset,
    scale: Float,
): Offset {
    val minX = (viewportW - viewportW * scale).coerceAtMost(0f)
    val minY = (viewportH - contentH.value * scale).coerceAtMost(0f)
    return Offset(offset.x.coerceIn(minX, 0f), offset.y.coerceIn(minY, 0f))
}

/** Вьюер ЭПЛ поверх экрана: скачивание, готовый документ, страницы PDF, ошибка с повтором. */
@Composable
fun EplViewer(vm: EplViewModel, onRetry: () -> Unit) {
    val state = vm.state
    if (state == EplViewerState.Hidden) return
    BackHandler { vm.close() }
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(Unit, AwaitPointerEvents)
            .systemBarsPadding(),
    ) {
        when (state) {
            EplViewerState.Hidden -> Unit
            is EplViewerState.Downloading -> Centered {
                Text("Загружаем путевой лист…", color = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.height(16.dp))
                val progress = state.progress
                if (progress == null) LinearProgressIndicator(Modifier.fillMaxWidth())
                else LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            }
            is EplViewerState.Done -> Centered {
                Text("Путевой лист загружен", color = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.height(16.dp))
                PrimaryButton("Открыть", remember(vm) { { vm.revealViewer() } })
            }
            is EplViewerState.Viewing -> PdfPager(state.file, state.token)
            is EplViewerState.Failed -> Centered {
                Text(state.message, color = MaterialTheme.colorScheme.error)
                Spacer(Modifier.height(16.dp))
                PrimaryButton("Повторить", onRetry)
            }
        }
        IconButton(onClick = { vm.close() }, modifier = Modifier.align(Alignment.TopEnd)) {
            Icon(Icons.Rounded.Close, contentDescription = "Закрыть", tint = MaterialTheme.colorScheme.onBackground)
        }
    }
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

/** Страницы PDF столбцом на ширину экрана, с масштабом щипком и двойным тапом. */
@Composable
private fun PdfPager(file: File, token: Int) {
    BoxWithConstraints(Modifier.fillMaxSize().background(Color.White)) {
        val density = LocalDensity.current
        val viewportW = with(density) { maxWidth.toPx() }
        val viewportH = with(density) { maxHeight.toPx() }
        val pages by produceState<List<Bitmap>?>(null, file, token) {
            value = withContext(Dispatchers.IO) { PdfPagesLoader(file, viewportW.toInt())(this) }
        }
        val latestPages = rememberUpdatedState(pages)
        DisposableEffect(file, token) { RecycleBitmapsOnDispose(latestPages, this) }
        val scale = remember(file, token) { mutableFloatStateOf(1f) }
        val offset = remember(file, token) { mutableStateOf(Offset.Zero) }
        val contentH = remember(file, token) { mutableFloatStateOf(0f) }
        when (val shown = pages) {
            null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            else -> if (shown.isEmpty()) {
                Text("Не удалось открыть документ", Modifier.align(Alignment.Center), color = Color.Black)
            } else {
                Column(
                    Modifier
                        .fillMaxSize()
                        .pointerInput(file, token, TapGestureHandler(scale, offset, viewportW, viewportH, contentH))
                        .pointerInput(file, token, TransformGestureHandler(scale, offset, viewportW, viewportH, contentH))
                        .graphicsLayer {
                            transformOrigin = TransformOrigin(0f, 0f)
                            scaleX = scale.floatValue
                            scaleY = scale.floatValue
                            translationX = offset.value.x
                            translationY = offset.value.y
                        },
                ) {
                    Column(Modifier.onSizeChanged { contentH.floatValue = it.height.toFloat() }) {
                        shown.forEach { page ->
                            Image(page.asImageBitmap(), contentDescription = null, contentScale = ContentScale.FillWidth, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}
