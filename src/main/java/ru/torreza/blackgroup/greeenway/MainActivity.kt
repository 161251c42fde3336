/*
 * Builds the activity's Compose UI from injected device and settings data. On first creation it
 * may show a low-performance toast, then resolves the starting light/dark theme before any frame
 * is composed. The content collects the theme and menu-glow setting flows for the lifetime of the
 * UI. It also provides the fixed density, performance tier and glow flag as composition locals
 * around RootScreen.
 */
package ru.torreza.blackgroup.greeenway

import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import ru.torreza.blackgroup.greeenway.core.device.PerformanceProfileProvider
import ru.torreza.blackgroup.greeenway.core.device.PerformanceTier
import ru.torreza.blackgroup.greeenway.core.device.LocalPerformanceTier
import ru.torreza.blackgroup.greeenway.core.settings.SettingToggle
import ru.torreza.blackgroup.greeenway.core.settings.SettingsStore
import ru.torreza.blackgroup.greeenway.ui.RootScreen
import ru.torreza.blackgroup.greeenway.ui.main.LocalMenuGlowEnabled
import ru.torreza.blackgroup.greeenway.ui.theme.GreeenWayTheme

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills these fields during super.onCreate, so they must not be read before that call.
     */
    @Inject lateinit var performanceProfile: PerformanceProfileProvider
    @Inject lateinit var settingsStore: SettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A null bundle means a fresh launch rather than a recreation such as rotation, so the
        // toast shows once per launch.
        if (savedInstanceState == null && performanceProfile.tier == PerformanceTier.LOW) {
            Toast.makeText(this, "Низкая производительность", Toast.LENGTH_SHORT).show()
        }
        // Тема читается синхронно до первой композиции: сначала из кэша, иначе из
        // настроек (при ошибке — значение по умолчанию) с сохранением в кэш.
        val initialLightTheme = settingsStore.cachedLightTheme() ?: runBlocking {
            runCatching { settingsStore.lightTheme.first() }
                .getOrDefault(SettingToggle.UI_LIGHT_THEME.default)
        }.also { settingsStore.cacheLightTheme(it) }
        // The stable density ignores the user's display-size setting, so with a stable density of
        // 420 dpi the scale is 420 / 160 = 2.625.
        setContent {
            // Seeding with the pre-resolved value keeps the first frame on the correct theme until
            // the flow emits.
            val lightTheme by settingsStore.lightTheme.collectAsStateWithLifecycle(
                initialValue = initialLightTheme,
            )
            // Glow starts at its declared default and switches once the stored value arrives.
            val menuGlow by settingsStore.menuGlow.collectAsStateWithLifecycle(
                initialValue = SettingToggle.UI_MENU_GLOW.default,
            )
            // Плотность берётся из стабильной плотности устройства, масштаб шрифта — 1.
            Density(DisplayMetrics.DENSITY_DEVICE_STABLE / DisplayMetrics.DENSITY_DEFAULT.toFloat()).let { baseDensity ->
            CompositionLocalProvider(
                LocalDensity provides baseDensity,
                LocalPerformanceTier provides performanceProfile.tier,
                LocalMenuGlowEnabled provides menuGlow,
            ) {
                GreeenWayTheme(lightTheme = lightTheme) {
                    RootScreen()
                }
            }
            }
        }
    }
}
