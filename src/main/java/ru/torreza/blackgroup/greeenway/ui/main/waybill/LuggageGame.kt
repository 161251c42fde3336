/*
 * A Compose mini-game in which luggage icons sit at step positions along four ramps and the player
 * moves a trunk-shaped catcher between those ramps, either with four corner buttons or by tapping
 * a quadrant of the field. LuggageGame owns a remembered LuggageGameState and drives it: a frame
 * loop calls advance with clamped elapsed milliseconds while the state reports running, and button
 * or field presses call press with a Slot. Composables here only read the state's score, misses,
 * phase, bags, catcher and dropped fields, and react to changes with haptics, logging and saving
 * the score. The best score comes from a Hilt view model, which also receives each final score.
 * Pure geometry helpers turn a slot, a step and the field size into pixel positions for drawing.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.Luggage
import androidx.compose.material.icons.rounded.NorthEast
import androidx.compose.material.icons.rounded.NorthWest
import androidx.compose.material.icons.rounded.SouthEast
import androidx.compose.material.icons.rounded.SouthWest
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ru.torreza.blackgroup.greeenway.core.haptic.hapticRefresh
import ru.torreza.blackgroup.greeenway.core.haptic.hapticTap
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

@Composable
fun LuggageGame(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The view model supplies the stored record as a lifecycle-aware flow and persists finished
    // scores through saveScore.
    val vm: LuggageGameViewModel = hiltViewModel()
    val best by vm.best.collectAsStateWithLifecycle()
    // Game state is kept with remember, so it survives recomposition but starts fresh whenever
    // LuggageGame leaves and re-enters composition.
    val state = remember { LuggageGameState() }
    val view = LocalView.current
    // Holds whether the last finished game beat the record; it is set when a game ends and cleared
    // when play starts.
    var newRecord by remember { mutableStateOf(false) }

    // Keyed on running: when running turns true a new loop starts, and when it turns false or the
    // composable leaves, the running loop's coroutine is cancelled.
    LaunchedEffect(state.running) {
        if (!state.running) return@LaunchedEffect
        // The first frame time only sets the baseline, so the first advance gets the gap between
        // two real frames rather than an absolute clock value.
        var last = withFrameMillis { it }
        while (true) {
            val now = withFrameMillis { it }
            // The delta is clamped to 0..MAX_FRAME_MS, so a 350 ms stall, for example after
            // returning to the app, advances the game by only 100 ms instead of jumping several
            // ticks at once.
            state.advance((now - last).coerceIn(0L, MAX_FRAME_MS))
            last = now
        }
    }
    // Fires on every score change; the > 0 check skips the initial 0 and any reset back to 0.
    LaunchedEffect(state.score) { if (state.score > 0) view.hapticTap() }
    LaunchedEffect(state.misses) { if (state.misses > 0) view.hapticRefresh() }
    // When a game ends, newRecord is compared against best before saveScore runs, so the previous
    // record is used. The check is strict: a score of 12 against a best of 12 is not a new record.
    // Later updates to best do not recompute the flag because only phase is the key.
    LaunchedEffect(state.phase) {
        when (state.phase) {
            Phase.PLAYING -> newRecord = false
            Phase.OVER -> {
                newRecord = state.score > best
                vm.saveScore(state.score)
                AppLog.ui("Багажник: игра окончена, счёт ${state.score}")
            }

            else -> Unit
        }
    }

    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Rounded.Luggage,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Багажник",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // Logs the close first and then hands control to the caller.
                IconButton(onClick = {
                    AppLog.ui("Багажник: закрыт")
                    onClose()
                }) {
                    Icon(imageVector = Icons.Rounded.Close, contentDescription = "Закрыть")
                }
            }
            Column(modifier = Modifier.padding(end = 8.dp)) {
                ScoreRow(score = state.score, best = best, misses = state.misses)
                Spacer(Modifier.height(8.dp))
                // The 1.6 aspect ratio fixes the field height from its width, for example 400 px
                // wide gives 250 px high. The Box then stacks the overlay over the canvas.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.6f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    GameField(state = state, modifier = Modifier.fillMaxSize())
                    // Composed after the field so it draws on top of it; for phases it does not
                    // handle, it emits nothing.
                    GameOverlay(phase = state.phase, score = state.score, best = best, newRecord = newRecord)
                }
                Spacer(Modifier.height(14.dp))
                // The bound reference is created once and stays stable across recompositions;
                // state is remembered too, so the reference never points at an old state.
                Controls(onPress = remember { state::press })
            }
        }
    }
}

@Composable
private fun ScoreRow(score: Int, best: Int, misses: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "Рекорд $best",
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = score.toString().padStart(3, '0'),
            fontSize = 26.sp,
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Bold,
        )
        // A single description on the row reports the miss count for accessibility, because each
        // icon inside has a null description.
        Row(
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = "Упущено $misses из $MAX_MISSES" },
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Draws MAX_MISSES icons and colours the first misses of them as errors: with 2
            // misses, two are red and one is faint; any count at or above the limit turns all of
            // them red.
            repeat(MAX_MISSES) { index ->
                Icon(
                    imageVector = Icons.Rounded.Luggage,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (index < misses) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                )
            }
        }
    }
}

@Composable
private fun GameOverlay(phase: Phase, score: Int, best: Int, newRecord: Boolean) {
    // Only the READY and OVER phases show a message; every other phase leaves the field uncovered.
    if (phase != Phase.READY && phase != Phase.OVER) return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.88f))
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (phase == Phase.READY) "Ловите чемоданы в багажник" else "Игра окончена",
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        if (phase == Phase.OVER) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = if (newRecord) "Счёт $score — новый рекорд!" else "Счёт $score · рекорд $best",
                fontSize = 15.sp,
                color = if (newRecord) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (newRecord) FontWeight.SemiBold else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (phase == Phase.READY) "Нажмите любую кнопку, чтобы начать" else "Нажмите любую кнопку, чтобы сыграть ещё",
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Ramp tops lie near the side edges, at 5% or 95% of the width, and at 15% or 50% of the height.
 */
private fun rampStart(slot: Slot, w: Float, h: Float): Offset =
    Offset(if (slot.left) w * 0.05f else w * 0.95f, if (slot.top) h * 0.15f else h * 0.5f)

private fun rampEnd(slot: Slot, w: Float, h: Float): Offset =
    Offset(if (slot.left) w * 0.3f else w * 0.7f, if (slot.top) h * 0.34f else h * 0.69f)

/**
 * Interpolates between the two ramp ends by step / LAST_STEP. For LEFT_TOP on a 400×250 field, the
 * ramp runs from (20, 37.5) to (120, 85), so step 2 of 4 lands at (70, 61.25).
 */
private fun bagCenter(slot: Slot, step: Int, w: Float, h: Float): Offset =
    lerp(rampStart(slot, w, h), rampEnd(slot, w, h), step / LAST_STEP.toFloat())

/**
 * Each trunk sits just inside and below its ramp's lower end; for LEFT_TOP on 400×250 it is at
 * (144, 122.5).
 */
private fun trunkCenter(slot: Slot, w: Float, h: Float): Offset =
    Offset(if (slot.left) w * 0.36f else w * 0.64f, if (slot.top) h * 0.49f else h * 0.84f)

/**
 * Maps a tap to the quadrant whose trunk it is nearest. The top/bottom split is at 55% of the
 * height, not half, so on a 250 px field y < 137.5 counts as top; a point exactly at x = w/2
 * counts as right.
 */
internal fun slotAt(point: Offset, w: Float, h: Float): Slot {
    val top = point.y < h * 0.55f
    val left = point.x < w / 2f
    return when {
        left && top -> Slot.LEFT_TOP
        left -> Slot.LEFT_BOTTOM
        top -> Slot.RIGHT_TOP
        else -> Slot.RIGHT_BOTTOM
    }
}

@Composable
private fun GameField(state: LuggageGameState, modifier: Modifier = Modifier) {
    val bagPainter = rememberVectorPainter(Icons.Rounded.Luggage)
    val carPainter = rememberVectorPainter(Icons.Rounded.LocalTaxi)
    val onSurface = MaterialTheme.colorScheme.onSurface
    // Faint tint for empty step positions and inactive trunks, so the whole layout stays visible.
    val ghost = onSurface.copy(alpha = GHOST_ALPHA)
    val trackColor = onSurface.copy(alpha = 0.22f)
    val carColor = MaterialTheme.colorScheme.primary
    val droppedColor = MaterialTheme.colorScheme.error
    // The blink transition is composed only while a bag is dropped; once dropped returns to null
    // it leaves composition and blinkAlpha becomes null. The alpha moves from 1 to 0.2 over 220 ms
    // and then back.
    val blinkAlpha: State<Float>? = if (state.dropped != null) {
        val blink = rememberInfiniteTransition(label = "luggageBlink")
        blink.animateFloat(
            initialValue = 1f,
            targetValue = 0.2f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 220),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "luggageBlinkAlpha",
        )
    } else {
        null
    }
    // Keyed on state, so the handler is rebuilt only if the state object changes. A press fires on
    // touch-down, and the rest of the gesture is ignored; size here is the node size, the same one
    // the Canvas draws into.
    val fieldModifier = modifier.pointerInput(state) {
        awaitEachGesture {
            val down = awaitFirstDown()
            state.press(slotAt(down.position, size.width.toFloat(), size.height.toFloat()))
        }
    }
    Canvas(fieldModifier) {
        val w = size.width
        val h = size.height
        // The icon edge is 8.5% of the field width and drives every icon, trunk and offset size.
        val side = w * 0.085f
        val stroke = 3.dp.toPx()
        Slot.entries.forEach { slot ->
            val shadow = Offset(0f, side * 0.5f)
            val start = rampStart(slot, w, h)
            val end = rampEnd(slot, w, h)
            // Extends the track by 8% of the ramp length past each end.
            val pad = (end - start) * 0.08f
            drawLine(
                color = trackColor,
                start = start - pad + shadow,
                end = end + pad + shadow,
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            // Every step position is drawn; it is lit if any bag in this slot is at this step, so
            // two bags on the same step look like one.
            for (step in 0..LAST_STEP) {
                val bag = state.bags.any { it.slot == slot && it.step == step }
                drawIcon(bagPainter, bagCenter(slot, step, w, h), side, if (bag) onSurface else ghost)
            }
            // Only the trunk of the current catcher slot is lit.
            drawTrunk(trunkCenter(slot, w, h), side, if (state.catcher == slot) onSurface else ghost)
        }
        drawIcon(carPainter, Offset(w * 0.5f, h * 0.62f), w * 0.17f, carColor)
        // One floor bag on each side; the side named by dropped blinks in the error colour, and
        // when no animation value is composed the alpha falls back to 1.
        listOf(true, false).forEach { left ->
            val isDropped = state.dropped?.left == left
            val color = if (isDropped) droppedColor.copy(alpha = blinkAlpha?.value ?: 1f) else ghost
            // The ±90° rotation lays the floor bags on their sides, facing opposite ways.
            drawIcon(bagPainter, floorCenter(left, w, h), side, color, rotation = if (left) -90f else 90f)
        }
    }
}

/**
 * Draws a vector icon as a square of edge side, centred on center and tinted with one colour. It
 * rotates about the centre first and then translates to the top-left corner, so the rotation
 * pivots on the icon's middle.
 */
private fun DrawScope.drawIcon(
    painter: VectorPainter,
    center: Offset,
    side: Float,
    color: Color,
    rotation: Float = 0f,
) {
    // The draw size is saved and restored in finally, so later drawing in the same Canvas sees the
    // full field size even if painting throws.
    val previousSize = drawContext.size
    val canvas = drawContext.canvas
    canvas.save()
    try {
        drawContext.transform.rotate(degrees = rotation, pivot = center)
        val left = center.x - side / 2f
        val top = center.y - side / 2f
        drawContext.transform.translate(left = left, top = top)
        try {
            with(painter) {
                draw(size = Size(side, side), colorFilter = ColorFilter.tint(color))
            }
        } finally {
            drawContext.transform.translate(left = -left, top = -top)
        }
    } finally {
        canvas.restore()
        drawContext.size = previousSize
    }
}

/**
 * Strokes an open U shape, 1.44×side wide and 0.84×side high, with rounded bottom corners made by
 * quadratic curves; the top is left open. For side 34, halfW is 24.48, halfH is 14.28 and corner
 * is 6.12.
 */
private fun DrawScope.drawTrunk(center: Offset, side: Float, color: Color) {
    val halfW = side * 0.72f
    val halfH = side * 0.42f
    val corner = side * 0.18f
    val path = Path().apply {
        moveTo(center.x - halfW, center.y - halfH)
        lineTo(center.x - halfW, center.y + halfH - corner)
        quadraticTo(center.x - halfW, center.y + halfH, center.x - halfW + corner, center.y + halfH)
        lineTo(center.x + halfW - corner, center.y + halfH)
        quadraticTo(center.x + halfW, center.y + halfH, center.x + halfW, center.y + halfH - corner)
        lineTo(center.x + halfW, center.y - halfH)
    }
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = 3.5f.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
}

/**
 * Floor bags sit at 15% or 85% of the width, near the bottom at 90% of the height.
 */
private fun floorCenter(left: Boolean, w: Float, h: Float): Offset =
    Offset(if (left) w * 0.15f else w * 0.85f, h * 0.9f)

/**
 * The left column holds the left slots and the right column the right slots, matching the
 * quadrants that slotAt uses for taps on the field.
 */
@Composable
private fun Controls(onPress: (Slot) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GameButton(Icons.Rounded.NorthWest, Slot.LEFT_TOP, onPress)
            GameButton(Icons.Rounded.SouthWest, Slot.LEFT_BOTTOM, onPress)
        }
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GameButton(Icons.Rounded.NorthEast, Slot.RIGHT_TOP, onPress)
            GameButton(Icons.Rounded.SouthEast, Slot.RIGHT_BOTTOM, onPress)
        }
    }
}

@Composable
private fun GameButton(icon: ImageVector, slot: Slot, onPress: (Slot) -> Unit) {
    // A local highlight flag, true only between touch-down and release or cancel.
    var pressed by remember { mutableStateOf(false) }
    val container = when {
        pressed -> MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
        else -> MaterialTheme.colorScheme.secondaryContainer
    }
    Box(
        modifier = Modifier
            .size(width = 76.dp, height = 52.dp)
            .clip(CircleShape)
            .background(container)
            .pointerInput(slot) {
                // As on the field, the press fires on touch-down rather than on release; the
                // highlight clears on up or cancel.
                awaitEachGesture {
                    awaitFirstDown()
                    pressed = true
                    onPress(slot)
                    waitForUpOrCancellation()
                    pressed = false
                }
            }
            .semantics {
                role = Role.Button
                contentDescription = slot.label
                onClick {
                    onPress(slot)
                    true
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}

/**
 * Five positions per ramp, indexed 0..LAST_STEP, with LAST_STEP being the ramp's lower end.
 */
private const val STEPS = 5
internal const val LAST_STEP = STEPS - 1
internal const val MAX_MISSES = 3
/**
 * Not read by the code in this file; internal visibility makes them available to the rest of the
 * module.
 */
internal const val START_TICK_MS = 700L
internal const val MIN_TICK_MS = 240L
internal const val TICK_SPEEDUP_MS = 6L
internal const val SPAWN_CHANCE = 0.5f
internal const val MIN_GAP_STEPS = 2
internal const val MAX_BAGS = 4
private const val GHOST_ALPHA = 0.08f
internal const val DROP_PAUSE_MS = 1_200L
internal const val RESTART_LOCK_MS = 800L
/**
 * Upper bound on one frame's delta passed to advance.
 */
private const val MAX_FRAME_MS = 100L
internal const val SCORE_PER_EXTRA_BAG = 10
