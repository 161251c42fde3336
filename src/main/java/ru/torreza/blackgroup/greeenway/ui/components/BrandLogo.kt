/*
 * Draws the brand logo, choosing the light or dark drawable from the current theme and sizing the
 * image by its height alone, with the width following the asset's aspect ratio.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.torreza.blackgroup.greeenway.R
import ru.torreza.blackgroup.greeenway.ui.theme.LocalIsLightTheme

// Соотношение сторон ассета logo_greenway (ширина / высота).
private const val LOGO_ASPECT = 3.372428f
/**
 * This is the default height, and the width follows from LOGO_ASPECT: a height of 56 dp gives a
 * width of about 188.9 dp.
 */
private val LOGO_HEIGHT = 56.dp

/**
 * Логотип «Зелёный Рейс».
 * Цветовой вариант выбирается по текущей теме (LocalIsLightTheme).
 */
@Composable
fun BrandLogo(
    modifier: Modifier = Modifier,
    height: Dp = LOGO_HEIGHT,
) {
    // Reading this CompositionLocal makes the logo recompose with the other variant when the theme
    // changes.
    val isLight = LocalIsLightTheme.current
    // The height is set before aspectRatio so the width is derived from it, and ContentScale.Fit
    // keeps the whole image inside that box.
    Image(
        painter = painterResource(
            if (isLight) R.drawable.logo_greenway_light else R.drawable.logo_greenway_dark
        ),
        contentDescription = "Зелёный Рейс",
        modifier = modifier
            .height(height)
            .aspectRatio(LOGO_ASPECT),
        contentScale = ContentScale.Fit,
    )
}
