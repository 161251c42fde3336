/*
 * Shows a screen title and optional subtitle that fade in while sliding from 64 px left over 420
 * ms; one remembered Animatable, started by a LaunchedEffect on entry, drives both alpha and
 * offset.
 */
package ru.torreza.blackgroup.greeenway.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Смещение заголовка на входе слева, px */
private const val ENTER_SHIFT_PX = 64f

@Composable
fun ScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    var shown by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so the entry animation replays from 0 whenever the header re-enters
    // composition.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        shown = true
        progress.animateTo(1f, tween(420))
    }
    Column(
        modifier = modifier.graphicsLayer {
            alpha = progress.value
            // Progress 0 gives -64 px, 0.5 gives -32 px, and 1 leaves the column at its place.
            translationX = (progress.value - 1f) * ENTER_SHIFT_PX
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        // A null subtitle skips both the gap and the second text, so only the title and trailing
        // gap remain.
        if (subtitle != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
        // This trailing gap is always added, below the subtitle or directly below the title.
        Spacer(Modifier.height(6.dp))
    }
}
