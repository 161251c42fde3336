package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

private val PanelShape = RoundedCornerShape(28.dp)

/**
 * CompositionLocal: когда `true`, [AppDialog] не рисуется.
 */
val LocalDialogsSuppressed = staticCompositionLocalOf { false }

/**
 * Единые анимации появления/скрытия диалога — применяются ко ВСЕМ [AppDialog].
 */
private const val ENTER_MS = 220
private const val EXIT_MS = 150

/**
 * Единая модалка приложения: центрированная панель + анимированное появление/скрытие.
 *
 * Два вида тапа по фону-вне-контента: если [dismissOnOutsideTap] = false, тап не закрывает модалку —
 * нужен для блокирующих диалогов, которые нельзя закрыть кроме как нажав
 * видимую кнопку. Кнопка «Назад» управляется отдельно через [dismissOnBackPress].
 *
 * [busy] — модалка «в работе»: её нельзя закрыть ни тапом вне карточки, ни «Назад»,
 * закрытие через кнопки тоже не срабатывает.
 */
@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    icon: (@Composable () -> Unit)? = null,
    dismissOnOutsideTap: Boolean = true,
    dismissOnBackPress: Boolean = true,
    busy: Boolean = false,
    buttons: (@Composable AppDialogScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Подавлен — модалку не рисуем вовсе.
    if (LocalDialogsSuppressed.current) return

    // MutableTransitionState создаётся скрытым; после первого фрейма переводим в true — так
    // однократно проигрывается анимация появления. Выход проигрывается до снятия диалога с композиции,
    // поэтому закрываем диалог ТОЛЬКО по завершении анимации (см. LaunchedEffect ниже) — иначе она оборвётся.
    val visible = remember { MutableTransitionState(false) }
    // Running after the first composition means AnimatedVisibility first sees false and then true,
    // so the enter animation plays even on the first show.
    LaunchedEffect(Unit) { visible.targetState = true }

    // Действие, которое выполняется ТОЛЬКО ПОСЛЕ закрытия анимацией.
    var pendingAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // true, когда currentState хоть раз дошло до true — чтобы начальное false не закрыло диалог.
    var wasShown by remember { mutableStateOf(false) }

    // Keyed on currentState rather than targetState, so this runs only once a transition has
    // actually settled. It fires once with false at creation; wasShown is still false then, so the
    // dialog is not closed before it ever appeared.
    LaunchedEffect(visible.currentState) {
        if (visible.currentState) {
            wasShown = true
        } else if (wasShown) {
            // Анимация скрытия завершилась (currentState стало false после true) — тогда снять диалог с композиции
            // и выполнить отложенное действие. На первом эффекте (целевое false сразу при создании) wasShown=false — пропуск.
            onDismissRequest()
            // onDismissRequest runs before the deferred action, so the caller removes the dialog
            // first and then the button's action runs. An action passed as an empty lambda does
            // nothing here.
            pendingAction?.invoke()
        }
    }

    // Единообразное закрытие: запомнить, что выполнить потом, запустить анимацию скрытия (если модалка не «busy»).
    val requestDismiss: (() -> Unit) -> Unit = { action ->
        if (!busy) {
            // A second tap during the exit animation replaces pendingAction, so only the last
            // requested action runs. While busy, the request is dropped entirely and the dialog
            // stays visible.
            pendingAction = action
            // Only the target state changes here; the dialog leaves composition later, from the
            // effect on currentState, once the exit animation has finished.
            visible.targetState = false
        }
    }

    // The window's own outside-tap dismissal is off, so this callback is reached by the Back key
    // only when dismissOnBackPress is true; it goes through the same animated close path as the
    // buttons.
    Dialog(
        onDismissRequest = { requestDismiss { } },
        // Назад блокируем через dismissOnBackPress, а tap-outside решаем сами через мягкое закрытие
        // (нужна анимация), поэтому dismissOnClickOutside = false.
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Окно диалога берём через DialogWindowProvider и настраиваем его отдельно от окна активности.
        val dialogProvider = (LocalView.current.parent as? DialogWindowProvider)
        // If the parent view is not a DialogWindowProvider, the window is null and
        // applyDialogDim receives null.
        val dialogWindow = dialogProvider?.window
        // Keyed on the window, so the setup runs again only if a different dialog window appears.
        LaunchedEffect(dialogWindow) {
            applyDialogDim(dialogWindow)
        }

        // Полноэкранный слой: тап вне панели закрывает диалог, если это разрешено.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (dismissOnOutsideTap) {
                        // This interaction source is remembered only while dismissOnOutsideTap
                        // stays true; switching the flag drops it from composition.
                        val noIndication = remember { MutableInteractionSource() }
                        Modifier.clickable(
                            interactionSource = noIndication,
                            indication = null,
                            onClick = { requestDismiss { } },
                        )
                    } else Modifier
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Анимируем содержимое: scale от центра (0.90→1.0) + fade.
            AnimatedVisibility(
                visibleState = visible,
                enter = fadeIn(animationSpec = tween(ENTER_MS)) +
                    scaleIn(animationSpec = tween(ENTER_MS), initialScale = 0.90f),
                exit = fadeOut(animationSpec = tween(EXIT_MS)) +
                    scaleOut(animationSpec = tween(EXIT_MS), targetScale = 0.95f),
            ) {
                // Padding is applied before widthIn, so the 400 dp limit applies to the area left
                // after system bars, keyboard and the 28 dp margins.
                Surface(
                    modifier = modifier
                        .systemBarsPadding()   // отступ от системных баров
                        .imePadding()          // панель поднимается над клавиатурой
                        .padding(horizontal = 28.dp, vertical = 24.dp)
                        .widthIn(max = 400.dp)
                        .fillMaxWidth()
                        // Тапы по самой панели не доходят до фона и не закрывают диалог.
                        .pointerInput(Unit) { detectTapGestures { } },
                    shape = PanelShape,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    shadowElevation = 8.dp,
                ) {
                    // Horizontal padding is 24 dp; the bottom padding is 20 dp, smaller than the
                    // top, because the 50–54 dp buttons have their own internal height.
                    Column(Modifier.padding(horizontal = 24.dp).padding(top = 24.dp, bottom = 20.dp)) {
                        icon?.let {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { it() }
                            Spacer(Modifier.height(14.dp))
                        }
                        title?.let {
                            Text(
                                text = it,
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = if (icon != null) TextAlign.Center else TextAlign.Start,
                                lineHeight = 26.sp,
                            )
                            Spacer(Modifier.height(10.dp))
                        }
                        // Контент прокручивается при нехватке высоты (клавиатура съедает окно), кнопки — нет.
                        Column(
                            Modifier
                                .weight(1f, fill = false)
                                .verticalScroll(rememberScrollState()),
                        ) { content() }
                        buttons?.let {
                            Spacer(Modifier.height(22.dp))
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // Buttons are handed requestDismiss, so close() in AppDialogScope
                                // goes through the same busy check and exit animation as a tap on
                                // the background.
                                it(AppDialogScopeImpl(this@Column, requestDismiss))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Подтверждающая модалка: центр, ОДНА или ДВЕ широкие full-width кнопки (основная сверху, второстепенная под ней).
 *
 * Цвета — из MaterialTheme, фон панели = colorScheme.surfaceContainerHigh.
 *
 * [destructive] — диалог «удалить/выйти/отключить»: основная кнопка становится красной ([AppDialogDangerButton]),
 * чтобы опасное действие было видно. [blocking] — блокирующий диалог: нельзя закрыть ни тапом
 * вне диалога, ни системной «Назад».
 *
 * [dismissText] не задан — одна кнопка (информационный диалог).
 */
@Composable
fun AppDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    dismissText: String? = null,
    onDismiss: (() -> Unit)? = null,
    destructive: Boolean = false,
    blocking: Boolean = false,
    // Диалог «в работе»: не закрыть ни тапом вне, ни «Назад»; кнопки заблокированы,
    // а на главной — крутилка.
    busy: Boolean = false,
) {
    // When blocking is true, both the background tap and Back are turned off; busy additionally
    // blocks the buttons' close().
    AppDialog(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        title = title,
        icon = icon,
        dismissOnOutsideTap = !blocking,
        dismissOnBackPress = !blocking,
        busy = busy,
        buttons = {
            if (destructive) {
                // The button is disabled while busy, and requestDismiss ignores calls while busy
                // as well, so onConfirm cannot run twice during work.
                AppDialogDangerButton(text = confirmText, onClick = { close(onConfirm) }, enabled = !busy, loading = busy)
            } else {
                PrimaryButton(confirmText, { close(onConfirm) }, enabled = !busy, loading = busy)
            }
            if (dismissText != null) AppDialogTextButton(dismissText, { close(onDismiss ?: {}) }, enabled = !busy)
        },
    ) {
        AppDialogMessage(message)
    }
}

@Composable
fun AppDialogMessage(text: String, textAlign: TextAlign? = null) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 15.sp,
        textAlign = textAlign,
        lineHeight = 21.sp,
    )
}

@Composable
fun AppDialogTextButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    TextButton(
        onClick = { AppLog.ui("кнопка: «$text»"); onClick() },
        modifier = modifier.fillMaxWidth().heightIn(min = 50.dp),
        enabled = enabled,
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (enabled) 1f else 0.5f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Опасная главная кнопка модалки — цвет ошибки (красная). */
@Composable
fun AppDialogDangerButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, loading: Boolean = false) {
    Button(
        onClick = { AppLog.ui("кнопка: «$text»"); onClick() },
        modifier = modifier.fillMaxWidth().heightIn(min = 54.dp),
        enabled = enabled && !loading,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
        ),
    ) {
        Text(text = text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
