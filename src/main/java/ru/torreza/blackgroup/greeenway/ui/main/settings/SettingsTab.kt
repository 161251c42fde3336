/*
 * Builds the settings screen as a scrolling column of expandable cards: interface and notification
 * switches, a storage section and an about section. Switch states come from the view model's
 * toggles map, and every change goes back through vm.set with the toggle key, so the UI keeps no
 * copy of its own. Child notification switches are enabled only while their parent switch is on.
 * The storage card asks the view model to refresh sizes whenever the active waybill id changes,
 * and it clears the downloaded waybill cache after a confirmation dialog, passing that id along.
 * The about section starts a reinstall flow on its own view model when its button is tapped and
 * closes that flow when the dialog is dismissed.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForwardIos
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap
import ru.torreza.blackgroup.greeenway.core.settings.SettingToggle
import ru.torreza.blackgroup.greeenway.core.storage.formatBytes
import ru.torreza.blackgroup.greeenway.ui.components.AppDialog
import ru.torreza.blackgroup.greeenway.ui.components.BrandLogo
import ru.torreza.blackgroup.greeenway.ui.components.ExpandableCard
import ru.torreza.blackgroup.greeenway.ui.components.ScreenHeader

/** Вкладка «Настройки». */
@Composable
fun SettingsTab(
    modifier: Modifier = Modifier,
    activeWaybillId: String? = null,
    vm: SettingsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so toggle values are only read while
    // the screen is visible. The map may lack keys, which on() covers.
    val toggles by vm.toggles.collectAsStateWithLifecycle()
    // Returns the stored value for a toggle or, if the map has no entry for it (for instance
    // before anything was saved), the toggle's own default. Every switch row below reads its state
    // through this.
    fun on(toggle: SettingToggle): Boolean = toggles[toggle] ?: toggle.default
    // The whole stack scrolls, so expanded cards may grow past the screen height.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenHeader("Настройки", subtitle = "Внешний вид, уведомления и сведения о приложении.")

        ExpandableCard("Интерфейс", Icons.Rounded.Palette) {
            // Each row only shows the current value and forwards the new one to vm.set. The switch
            // flips only after the toggles flow emits the updated map.
            SettingsSwitchRow(
                title = "Использовать светлую тему",
                checked = on(SettingToggle.UI_LIGHT_THEME),
                onCheckedChange = { vm.set(SettingToggle.UI_LIGHT_THEME, it) },
                subtitle = "Светлое оформление приложения",
            )
            SettingsSwitchRow(
                title = "Свечение внутри меню",
                checked = on(SettingToggle.UI_MENU_GLOW),
                onCheckedChange = { vm.set(SettingToggle.UI_MENU_GLOW, it) },
                subtitle = "Подсветка активного пункта в нижнем меню",
            )
        }

        ExpandableCard("Уведомления", Icons.Rounded.Notifications) {
            // Parent states are read once here and passed as enabled to their child rows.
            // Switching a parent off greys out and locks the children without changing their
            // stored values; for example, NOTIF_SYSTEM false leaves NOTIF_SYS_VERIFICATION at
            // whatever it was.
            val system = on(SettingToggle.NOTIF_SYSTEM)
            val user = on(SettingToggle.NOTIF_USER)
            SettingsSwitchRow(
                title = "Звук",
                checked = on(SettingToggle.NOTIF_SOUND),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_SOUND, it) },
                subtitle = "Звуковое сопровождение уведомлений",
            )
            // Dividers split the card into sound, system and user groups.
            GroupDivider()
            SettingsSwitchRow(
                title = "Системные уведомления",
                checked = system,
                onCheckedChange = { vm.set(SettingToggle.NOTIF_SYSTEM, it) },
                subtitle = "Важные события сервиса",
            )
            // Indented child of the system switch; it keeps showing its stored value even while
            // disabled.
            SettingsSwitchRow(
                title = "Итоги верификации",
                checked = on(SettingToggle.NOTIF_SYS_VERIFICATION),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_SYS_VERIFICATION, it) },
                enabled = system,
                indent = true,
            )
            SettingsSwitchRow(
                title = "Итоги ДМО и ДТО",
                checked = on(SettingToggle.NOTIF_SYS_INSPECTION),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_SYS_INSPECTION, it) },
                enabled = system,
                indent = true,
            )
            GroupDivider()
            SettingsSwitchRow(
                title = "Пользовательские уведомления",
                checked = user,
                onCheckedChange = { vm.set(SettingToggle.NOTIF_USER, it) },
                subtitle = "Напоминания по вашим документам и рейсам",
            )
            // The user group's children follow the same rule, gated by the user flag instead of
            // the system flag.
            SettingsSwitchRow(
                title = "За час до конца ЭПЛ",
                checked = on(SettingToggle.NOTIF_USER_EPL),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_USER_EPL, it) },
                enabled = user,
                indent = true,
            )
            SettingsSwitchRow(
                title = "Закрытие путевого листа",
                checked = on(SettingToggle.NOTIF_USER_WAYBILL),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_USER_WAYBILL, it) },
                subtitle = "За час и в момент закрытия",
                enabled = user,
                indent = true,
            )
            SettingsSwitchRow(
                title = "Окончание подписки",
                checked = on(SettingToggle.NOTIF_USER_SUBSCRIPTION),
                onCheckedChange = { vm.set(SettingToggle.NOTIF_USER_SUBSCRIPTION, it) },
                subtitle = "За 3 дня, за сутки, за час и в момент",
                enabled = user,
                indent = true,
            )
        }

        ExpandableCard("Хранилище", Icons.Rounded.Storage) {
            // The active waybill id is passed down so that both the size refresh and the cache
            // clearing can take it into account.
            StorageContent(vm, activeWaybillId)
        }

        ExpandableCard("О приложении", Icons.Rounded.Info, content = ComposableSingletonsSettingsTabKt.aboutContent)
    }
}

/** Контентная часть блока «Хранилище»: заполнение памяти + очистка кэша сохранённых путевых. */
@Composable
private fun StorageContent(model: SettingsViewModel, activeWaybillId: String?) {
    // confirm is local state for the dialog and is lost with the composition, while the storage
    // figures and the clearing flag come from the model.
    val storage = model.storage
    var confirm by remember { mutableStateOf(false) }
    val view = LocalView.current
    // Runs on first composition and again whenever activeWaybillId changes, cancelling the
    // previous run, so sizes are requested for the current waybill.
    LaunchedEffect(activeWaybillId) { model.refreshStorage(activeWaybillId) }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // While loading, only a small spinner is shown and the clear button is absent, so the
        // dialog cannot be opened from here until sizes are known.
        if (storage.loading) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Память устройства", color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                // usedFraction is passed as a lambda so only the indicator reads it; the indicator
                // expects a value from 0 to 1.
                LinearProgressIndicator(progress = { storage.device.usedFraction }, modifier = Modifier.fillMaxWidth())
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // formatBytes turns the raw byte counts into readable text for both labels.
                    Text("Занято ${formatBytes(storage.device.usedBytes)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    Text("Всего ${formatBytes(storage.device.totalBytes)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
            // Device memory figures come from storage.device. The rows below are the app's own cache
            // and log sizes.
            GroupDivider() // разделитель между блоком памяти устройства и следующими строками хранилища
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Скачанные путевые", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(formatBytes(storage.eplCacheBytes), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Журнал работы", Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(formatBytes(storage.logsBytes), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            // Clearing is offered only when there is something to remove and no clear is running;
            // for example, clearableBytes 0 or clearing true disables the button.
            val canClear = storage.clearableBytes > 0L && !model.clearing
            // A tap gives haptic feedback and only raises the confirmation flag; nothing is
            // deleted until the dialog is confirmed.
            OutlinedButton(
                onClick = { view.hapticTap(); confirm = true },
                enabled = canClear,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsSettingsTabKt.clearStorageButtonContent,
            )
        }
    }
    // The dialog sits outside the column, so once confirm is set it is composed independently of
    // the loading branch.
    if (confirm) {
        // The message quotes clearableBytes and adds the note about keeping the active waybill
        // document only when activeWaybillId is not null; the same id goes to clearEplCache.
        AppDialog(
            title = "Очистить хранилище?",
            message = "Ранее скачанные путевые листы (${formatBytes(storage.clearableBytes)}) будут удалены с устройства — при следующем просмотре их придётся загрузить заново." +
                if (activeWaybillId != null) "\n\nДокумент действующего путевого листа сохраним — он останется доступен без интернета." else "",
            confirmText = "Очистить",
            destructive = true,
            dismissText = "Отмена",
            onConfirm = { model.clearEplCache(activeWaybillId) },
            onDismissRequest = { confirm = false },
            onDismiss = { confirm = false },
        )
    }
}

/**
 * Draws one labelled switch row. When enabled is false, the text dims to 40% alpha and the Switch
 * is disabled; indent shifts the row right for child options.
 */
@Composable
private fun SettingsSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    indent: Boolean = false,
) {
    val view = LocalView.current
    // The alpha is applied to both the title and subtitle colours, while the Switch draws its own
    // disabled look.
    val textAlpha = if (enabled) 1f else 0.4f
    Row(
        modifier
            .fillMaxWidth()
            .padding(start = if (indent) 14.dp else 0.dp)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Текстовая часть получает вес, чтобы длинный подзаголовок переносился.
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface.copy(alpha = textAlpha), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp)) // зазор между заголовком и подзаголовком
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = textAlpha), fontSize = 12.sp, lineHeight = 16.sp)
            }
        }
        Spacer(Modifier.width(12.dp)) // зазор между текстом и переключателем
        // Haptic feedback fires before the new value is forwarded, and a disabled Switch does not
        // call this handler.
        Switch(
            checked = checked,
            onCheckedChange = { view.hapticTap(); onCheckedChange(it) },
            enabled = enabled,
        )
    }
}

/** Тонкий разделитель между группами внутри карточки. */
@Composable
private fun GroupDivider() {
    // The 6 dp vertical padding adds space above and below the line, on top of the card's own
    // spacing.
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/** Содержимое блока «О приложении». */
@Composable
internal fun AboutContent() {
    // hiltViewModel resolves the reinstall model from the nearest ViewModel owner, separately from
    // SettingsViewModel.
    val reinstallModel: ReinstallViewModel = hiltViewModel()
    var confirm by remember { mutableStateOf(false) }
    val view = LocalView.current
    Column(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandLogo(height = 44.dp)
        Spacer(Modifier.height(10.dp))
        Text(
            text = "Версия 1.4.0 (261001)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(14.dp))
        // One tap raises the dialog flag and calls start on the reinstall model, so the dialog
        // opens with the flow already begun.
        OutlinedButton(
            onClick = { view.hapticTap(); confirm = true; reinstallModel.start() },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            content = ComposableSingletonsSettingsTabKt.reinstallButtonContent,
        )
    }
    if (confirm) {
        // Dismissing both hides the dialog and calls close, so each start from the button is
        // paired with a close.
        ReinstallDialog(model = reinstallModel, onDismiss = { confirm = false; reinstallModel.close() })
    }
    // These elements follow the Column rather than sit inside it, so they are laid out by the
    // caller's container and are not centred.
    Spacer(Modifier.height(10.dp))
    AboutLinkRow("Пользовательское соглашение")
    AboutLinkRow("Политика конфиденциальности")
    Spacer(Modifier.height(4.dp))
}

@Composable
private fun AboutLinkRow(title: String) {
    // context is needed for the Toast, and view is needed for the haptic tap.
    val context = LocalContext.current
    val view = LocalView.current
    Row(
        Modifier
            .fillMaxWidth()
            .clickable {
                view.hapticTap()
                // Every link row shows the same short toast regardless of its title.
                Toast.makeText(context, "Скоро будет опубликовано!", Toast.LENGTH_SHORT).show()
            }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
        // The arrow is decorative, so it has no content description, and the auto-mirrored icon
        // flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Rounded.ArrowForwardIos, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
