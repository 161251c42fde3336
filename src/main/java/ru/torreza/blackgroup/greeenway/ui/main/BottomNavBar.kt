/*
 * Draws a bottom navigation bar with four side tabs and a round WAYBILL button floating over a
 * circular cut-out in the bar's background. One spring-driven progress value controls the
 * cut-out's size and height, and the button's size, vertical offset and icon size, so the cut-out
 * and the button move together. On HIGH-tier devices with glow enabled, a radial gradient is drawn
 * behind the tabs. Its X position comes from the measured bar width and follows the selection
 * through an Animatable. Each side tab animates its own tint, lift and dot by comparing itself
 * with the selected tab, and every tap gives haptic feedback before calling onSelect.
 */
package ru.torreza.blackgroup.greeenway.ui.main

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp

import ru.torreza.blackgroup.greeenway.core.device.LocalPerformanceTier
import ru.torreza.blackgroup.greeenway.core.device.PerformanceTier
import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap
import ru.torreza.blackgroup.greeenway.ui.components.DevAccent
import ru.torreza.blackgroup.greeenway.ui.components.DevOnAccent
import ru.torreza.blackgroup.greeenway.ui.components.isDevBuild

// Позволяет отключить подсветку активной вкладки.
val LocalMenuGlowEnabled = compositionLocalOf { true }

private val BarHeight = 64.dp
private val FabSizeIdle = 50.dp
private val FabSizeActive = 58.dp
private val FabRingGap = 4.dp
/**
 * 58 / 2 + 4 = 33dp, which leaves a 4dp ring of empty space around the fully grown button.
 */
private val NotchRadiusActive = FabSizeActive / 2f + FabRingGap

// Подъём центральной кнопки над центром бара, когда она выбрана.
private val RiseAmount = BarHeight / 4f
/**
 * Extra height above the bar inside the outer Box, so the raised button is not clipped.
 */
private val TopOverlap = 16.dp
private val BarCorner = 32.dp
/**
 * 58 + 20 = 78dp. This is both the Spacer width in the row and the width subtracted in the glow
 * cell math, so the two must stay equal.
 */
private val CenterGap = FabSizeActive + 20.dp

// Нижняя панель: Surface с вырезом (NotchedBarShape) под центральную кнопку,
// четыре вкладки по бокам и круглая кнопка WAYBILL поверх выреза.
@Composable
fun BottomNavBar(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
    profileBadge: Boolean = false,
) {
    // Прогресс центральной кнопки: 0 — покой, 1 — выбрана вкладка WAYBILL.
    val fabProgress by animateFloatAsState(
        if (selected == MainTab.WAYBILL) 1f else 0f,
        spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMedium),
        label = "fabProgress",
    )
    // Высота с запасом TopOverlap, чтобы поднятая кнопка помещалась над баром.
    Box(
        modifier
            .fillMaxWidth()
            .height(BarHeight + TopOverlap),
    ) {
        // At fabProgress 0 the shape gets radius 0dp and centre 32dp, the middle of the 64dp bar.
        // At 1 it gets 33dp and 16dp, raised by RiseAmount. At 0.5 it gets 16.5dp and 24dp.
        Surface(
            Modifier
                .fillMaxWidth()
                .height(BarHeight)
                .align(Alignment.BottomCenter),
            shape = NotchedBarShape(BarCorner, lerp(0.dp, NotchRadiusActive, fabProgress), lerp(BarHeight / 2f, BarHeight / 2f - RiseAmount, fabProgress)),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 10.dp,
        ) {
            // Подсветка активной вкладки рисуется только на мощных устройствах.
            val performanceTier = LocalPerformanceTier.current
            // Both conditions must hold. Otherwise the plain Modifier below is used, and no width
            // tracking, effect or drawing happens.
            val glowEnabled = performanceTier == PerformanceTier.HIGH && LocalMenuGlowEnabled.current
            val barContent: Modifier = if (glowEnabled) {
                val gapPx = with(LocalDensity.current) { CenterGap.toPx() }
                // Stays 0 until the first onSizeChanged call, and targetX is NaN until then.
                var barWidthPx by remember { mutableFloatStateOf(0f) }
                // Центр подсветки по X: ширина бара без центрального зазора делится на четыре ячейки.
                val targetX = if (barWidthPx > 0f) {
                    // This matches the row, where four equal weights share the width left after
                    // the gap. At 1080px wide and a 214.5px gap, cell ≈ 216.4, so MED_POINTS ≈
                    // 108, WALLET ≈ 325, WAYBILL 540, SETTINGS ≈ 755 and PROFILE ≈ 972.
                    val cell = (barWidthPx - gapPx) / 4f
                    when (selected) {
                        MainTab.MED_POINTS -> cell * 0.5f
                        MainTab.WALLET -> cell * 1.5f
                        MainTab.WAYBILL -> barWidthPx / 2f
                        MainTab.SETTINGS -> barWidthPx - cell * 1.5f
                        MainTab.PROFILE -> barWidthPx - cell * 0.5f
                    }
                } else {
                    Float.NaN
                }
                // Первая позиция ставится сразу, дальнейшие анимируются пружиной.
                val glowX = remember { Animatable(Float.NaN) }
                // A new targetX restarts the effect, which cancels any running animateTo so the
                // glow heads for the latest tab.
                LaunchedEffect(targetX) {
                    if (!targetX.isNaN()) {
                        // Snapping on the first real value keeps the glow from animating from NaN.
                        // Later changes spring from wherever it currently is.
                        if (glowX.value.isNaN()) glowX.snapTo(targetX) else glowX.animateTo(targetX, spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 400f))
                    }
                }
                // Вертикальная позиция подсветки как доля высоты бара.
                val yFrac by animateFloatAsState(
                    targetValue = if (selected == MainTab.WAYBILL) 0.08f else 0.95f,
                    animationSpec = tween(260),
                    label = "glowY",
                )
                val glowColor = MaterialTheme.colorScheme.primary
                // Keyed on the colour, so the gradient list is rebuilt only when the theme primary
                // changes.
                val glowColors = remember(glowColor) {
                    listOf(
                        glowColor.copy(alpha = 0.30f),
                        glowColor.copy(alpha = 0.10f),
                        glowColor.copy(alpha = 0f),
                    )
                }
                Modifier
                    .onSizeChanged { barWidthPx = it.width.toFloat() }
                    .drawBehind {
                        // Nothing is drawn until a first position has been set.
                        if (!glowX.value.isNaN()) {
                            val center = Offset(glowX.value, size.height * yFrac)
                            // Radius is 32% of the bar width, for example 345.6px on a 1080px bar.
                            val radius = size.width * 0.32f
                            drawCircle(
                                brush = Brush.radialGradient(glowColors, center, radius),
                                radius = radius,
                                center = center,
                            )
                        }
                    }
            } else {
                Modifier
            }
            // The glow modifier sits on a full-size Box, so onSizeChanged reports the bar's full
            // width and the glow paints behind the row.
            Box(Modifier.fillMaxSize().then(barContent)) {
                // По две вкладки с каждой стороны, посередине зазор под центральную кнопку.
                Row(
                    Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BarItem(MainTab.MED_POINTS, selected, onSelect, Modifier.weight(1f))
                    BarItem(MainTab.WALLET, selected, onSelect, Modifier.weight(1f))
                    // Keeps the middle of the row empty where the button and cut-out sit.
                    Spacer(Modifier.width(CenterGap))
                    BarItem(MainTab.SETTINGS, selected, onSelect, Modifier.weight(1f))
                    BarItem(MainTab.PROFILE, selected, onSelect, Modifier.weight(1f), badge = profileBadge)
                }
            }
        }
        // Центральная кнопка WAYBILL: растёт и поднимается вместе с вырезом бара.
        val view = LocalView.current
        // This Surface comes after the bar in the same Box, so it draws on top. The outer Box is
        // 80dp high with its centre at 40dp, and the bar's middle is at 48dp. An offset of +8dp at
        // rest puts the button there, and −8dp when active lifts it 16dp, the same rise as the
        // cut-out centre.
        Surface(
            onClick = { view.hapticTap(); onSelect(MainTab.WAYBILL) },
            modifier = Modifier.size(lerp(FabSizeIdle, FabSizeActive, fabProgress)).align(Alignment.Center)
                .offset(y = lerp(TopOverlap / 2f, TopOverlap / 2f - RiseAmount, fabProgress)),
            shape = CircleShape,
            color = if (isDevBuild()) DevAccent else MaterialTheme.colorScheme.primary,
            shadowElevation = 8.dp,
        ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The icon grows from 24dp to 28dp along with the button.
                Icon(
                    MainTab.WAYBILL.icon,
                    MainTab.WAYBILL.title,
                    Modifier.size(lerp(24.dp, 28.dp, fabProgress)),
                    if (isDevBuild()) DevOnAccent else MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
    }
}

// Вкладка бара: иконка, подсвеченная цветом и приподнятая при выборе,
// необязательный бейдж и точка-индикатор под иконкой.
@Composable
private fun BarItem(
    tab: MainTab,
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
    badge: Boolean = false,
) {
    val isSelected = tab == selected
    val targetTint = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // The tint fades over 200ms instead of switching at once.
    val tint by animateColorAsState(targetTint, tween(200), label = "barItemTint")
    // Выбранная иконка приподнимается с пружиной.
    val lift by animateDpAsState(
        if (isSelected) (-7).dp else 0.dp,
        spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMedium),
        label = "barItemLift",
    )
    // The interaction source is remembered and the indication is passed as null, so taps show no
    // ripple.
    val interaction = remember { MutableInteractionSource() }
    val view = LocalView.current
    // The whole weighted cell fills its space and is clickable, not just the icon.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(interaction, null) { view.hapticTap(); onSelect(tab) },
    ) {
        // The badge sits inside this lifted Box, so it rises together with the icon by 7dp.
        Box(Modifier.align(Alignment.Center).offset(y = lift)) {
            Icon(tab.icon, tab.title, Modifier.size(24.dp), tint)
            if (badge) {
                // An 8dp dot in the icon's top-end corner, pushed 3dp right and 2dp up.
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 3.dp, y = (-2).dp)
                        .size(8.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                )
            }
        }
        // Placed outside the lifted Box, so the dot stays 14dp below the centre while the icon
        // rises.
        SelectionDot(isSelected, Modifier.align(Alignment.Center).offset(y = 14.dp))
    }
}

// Точка-индикатор выбранной вкладки, появляется и исчезает масштабированием.
@Composable
private fun SelectionDot(visible: Boolean, modifier: Modifier = Modifier) {
    // Scaling to 0 hides the dot but keeps its 5dp layout slot. The low-bouncy spring briefly
    // overshoots 1 as the dot appears.
    val scale by animateFloatAsState(
        if (visible) 1f else 0f,
        spring(dampingRatio = Spring.DampingRatioLowBouncy),
        label = "dotScale",
    )
    Box(
        modifier
            .size(5.dp)
            .scale(scale)
            .background(MaterialTheme.colorScheme.primary, CircleShape),
    )
}
