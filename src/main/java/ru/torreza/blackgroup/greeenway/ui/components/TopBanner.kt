/*
 * Shows a full-width banner that slides down from the top of the screen while data is non-null,
 * and slides back up when data becomes null. The last non-null data is kept in remembered state,
 * so the exit animation still draws the old text, icon and colors instead of an empty box.
 * bannerStyle maps the banner's type to its background color, content color and icon. A non-null
 * onClick makes the whole banner clickable and taller, and adds a second underlined hint line.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content height for a banner without onClick. It is applied after statusBarsPadding, so the
 * banner's total height is the status bar inset plus 34 dp.
 */
val TopBannerHeight = 34.dp
/**
 * Used instead of TopBannerHeight when onClick is set, which gives room for the extra hint line
 * under the main text.
 */
val TopBannerHeightTappable = 52.dp


@Composable
fun TopBanner(
    data: TopBannerData?,
    modifier: Modifier = Modifier
) {
    // запоминаем последнее НЕ-null значение, чтобы плавно уехать без пустого контента
    val saved = remember { mutableStateOf<TopBannerData?>(null) }
    // Saved state is overwritten only by non-null data, so when data turns null, shown still holds
    // the previous banner.
    if (data != null) saved.value = data
    val shown = saved.value
    // Visibility follows the incoming argument, not the saved value, so a null argument starts the
    // exit animation while shown still has content to draw.
    val showWithLast = data != null

    // An offset of -it moves the content up by its own full height, so the banner enters from
    // above the top edge and leaves the same way.
    AnimatedVisibility(
        visible = showWithLast,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
        modifier = modifier
    ) {
        // если по какой-то причине вообще не было данных — просто выходим
        val banner = shown ?: return@AnimatedVisibility

        val style = bannerStyle(banner.type)
        val onClick = banner.onClick
        // clickable comes before statusBarsPadding in the chain, so the tap area also covers the
        // status bar inset, not just the text.
        val baseMod = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = style.bg,
            contentColor = style.content,
        ) {
            Column(
                modifier = baseMod
                    .statusBarsPadding()
                    .height(if (onClick != null) TopBannerHeightTappable else TopBannerHeight)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        imageVector = style.icon,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = banner.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The hint line appears only when the banner is tappable, in step with the taller
                // height chosen above.
                if (onClick != null) {
                    Text(
                        text = "нажмите для перехода",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        textDecoration = TextDecoration.Underline
                    )
                }
            }

        }
    }
}

/**
 * The when has no else branch, so it must cover every BannerType. A new type will not compile
 * until a style for it is added here.
 */
private fun bannerStyle(type: BannerType): BannerStyle = when (type) {
    BannerType.INFO -> BannerStyle(
        bg = Color(0xFF2F6FED),
        content = Color.White,
        icon = Icons.Rounded.Info
    )
    // This is the only style whose content color is not Color.White.
    BannerType.WARNING -> BannerStyle(
        bg = Color(0xFFFFB020),
        content = Color(0xFF241A00), // dark
        icon = Icons.Rounded.WarningAmber
    )
    BannerType.ERROR -> BannerStyle(
        bg = Color(0xFFE5484D),
        content = Color.White,
        icon = Icons.Rounded.ErrorOutline
    )
}
