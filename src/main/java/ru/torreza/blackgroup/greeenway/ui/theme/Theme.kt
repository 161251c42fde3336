package ru.torreza.blackgroup.greeenway.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ru.torreza.blackgroup.greeenway.R

/** Светлая ли сейчас тема: по ней выбираются варианты логотипа. */
val LocalIsLightTheme = staticCompositionLocalOf { false }

private val DarkColors = darkColorScheme(
    primary = GreenPrimary,
    onPrimary = OnGreen,
    primaryContainer = GreenContainer,
    onPrimaryContainer = OnGreenContainer,
    secondaryContainer = GreenContainer,
    onSecondaryContainer = OnGreenContainer,
    background = NearBlack,
    onBackground = TextPrimary,
    surface = LightBlackSurface,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = TextSecondary,
    surfaceContainerHigh = SurfaceElevated,
    outline = Outline,
    outlineVariant = OutlineVariant,
    error = ErrorRed,
    onError = OnError,
    errorContainer = ErrorContainer,
    onErrorContainer = OnErrorContainer,
)

private val LightColors = lightColorScheme(
    primary = GreenPrimaryLight,
    onPrimary = OnGreenLight,
    primaryContainer = GreenContainerLight,
    onPrimaryContainer = OnGreenContainerLight,
    secondaryContainer = GreenContainerLight,
    onSecondaryContainer = OnGreenContainerLight,
    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,
    surfaceContainerHigh = LightSurfaceElevated,
    outline = LightOutline,
    outlineVariant = LightOutlineVariant,
    error = ErrorRedLight,
    onError = OnErrorLight,
    errorContainer = ErrorContainerLight,
    onErrorContainer = OnErrorContainerLight,
)

private val Brand = FontFamily(
    Font(R.font.brand_regular, FontWeight.Normal),
    Font(R.font.brand_medium, FontWeight.Medium),
    Font(R.font.brand_medium, FontWeight.SemiBold),
    Font(R.font.brand_bold, FontWeight.Bold),
)

private val BrandTypography = Typography().let { t ->
    Typography(
        displayLarge = t.displayLarge.copy(fontFamily = Brand),
        displayMedium = t.displayMedium.copy(fontFamily = Brand),
        displaySmall = t.displaySmall.copy(fontFamily = Brand),
        headlineLarge = t.headlineLarge.copy(fontFamily = Brand),
        headlineMedium = t.headlineMedium.copy(fontFamily = Brand),
        headlineSmall = t.headlineSmall.copy(fontFamily = Brand),
        titleLarge = t.titleLarge.copy(fontFamily = Brand),
        titleMedium = t.titleMedium.copy(fontFamily = Brand),
        titleSmall = t.titleSmall.copy(fontFamily = Brand),
        bodyLarge = t.bodyLarge.copy(fontFamily = Brand),
        bodyMedium = t.bodyMedium.copy(fontFamily = Brand),
        bodySmall = t.bodySmall.copy(fontFamily = Brand),
        labelLarge = t.labelLarge.copy(fontFamily = Brand),
        labelMedium = t.labelMedium.copy(fontFamily = Brand),
        labelSmall = t.labelSmall.copy(fontFamily = Brand),
    )
}

@Composable
fun GreeenWayTheme(lightTheme: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalIsLightTheme provides lightTheme) {
        MaterialTheme(
            colorScheme = if (lightTheme) LightColors else DarkColors,
            typography = BrandTypography,
            content = content,
        )
    }
}
