/*
 * Shows a waiting-for-review card that, for each waybillId, randomly picks either LuggageGame or a
 * rotating list of taxi facts, and lets a long press on the facts switch to the game.
 * WaitingForReviewBlock owns the saved showGame flag and crossfades between the two versions.
 * TaxiFacts keeps a saved seed and deck position, rebuilds the shuffled deck from the seed, and
 * moves forward on a timer, a tap or an accessibility click, all through nextFact. Each change
 * nextFact makes to the seed or position restarts the rotation timer, because both are keys of its
 * effect.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.torreza.blackgroup.greeenway.R
import ru.torreza.blackgroup.greeenway.core.haptic.hapticRefresh
import ru.torreza.blackgroup.greeenway.core.logging.AppLog

private const val SECRET_HOLD_MS = 3000L
/**
 * The hold is split in two parts: the progress bar waits this long, then fills over the remaining
 * 2600 ms, so it is full exactly when SECRET_HOLD_MS runs out.
 */
private const val HOLD_HINT_DELAY_MS = 400L
/**
 * Compared against Random.nextInt(100), which yields 0..99, so only the values 0..4 (5 out of 100)
 * pick the game.
 */
private const val GAME_CHANCE_PERCENT = 5
private const val FACT_ROTATION_MS = 15_000L

/**
 * Блок «ожидание проверки». Обычно показывает факты о такси из строковых ресурсов
 * (`R.array.taxi_facts`), но с шансом [GAME_CHANCE_PERCENT] % — игру «Багажник».
 * Выбор делается случайно и запоминается для данного `waybillId`.
 *
 * Удержание блока с фактами в течение [SECRET_HOLD_MS] тоже открывает игру.
 */
@Composable
fun WaitingForReviewBlock(
    waybillId: String,
    modifier: Modifier = Modifier,
) {
    // Keyed by waybillId, so a different waybill rolls again, while the same one keeps its choice
    // across recreation because the flag is saved.
    val showGame = rememberSaveable(waybillId) {
        mutableStateOf(Random.nextInt(100) < GAME_CHANCE_PERCENT)
    }

    // Смена версии блока: кроссфейд с анимацией размера без обрезки.
    AnimatedContent(
        targetState = showGame.value,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(tween(220, delayMillis = 90)) togetherWith fadeOut(tween(90))).using(
                SizeTransform(clip = false)
            )
        },
        label = "waitingBlock",
    ) { game ->
        when {
            // The game receives a callback that clears the flag, which crossfades back to the
            // facts.
            game -> LuggageGame({ showGame.value = false })
            else -> TaxiFacts(
                onSecretHold = {
                    AppLog.ui("Багажник: открыт удержанием факта")
                    showGame.value = true
                }
            )
        }
    }
}

@Composable
private fun TaxiFacts(
    onSecretHold: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val facts = stringArrayResource(R.array.taxi_facts)
    // With no facts nothing is drawn; going on would make deck.lastIndex equal -1 and break the
    // coerceIn bound below.
    if (facts.isEmpty()) return

    // Факты идут по перемешанной колоде (seed → Random): без повторов до конца круга.
    // Новый seed (новая колода) выбирается только когда текущая исчерпана.
    val seed = rememberSaveable { mutableLongStateOf(Random.nextLong()) }
    // Position inside the current deck, saved together with the seed so that after restore the
    // same order continues from the same card.
    val deckIndex = rememberSaveable { mutableIntStateOf(0) }
    // The same seed always gives the same permutation, so the deck never has to be saved itself; a
    // change in the array length also reshuffles.
    val deck = remember(seed.longValue, facts.size) {
        facts.indices.shuffled(Random(seed.longValue))
    }
    // The clamp covers a saved position past a shorter array: for example, a saved deckIndex of 7
    // with 5 facts shows deck[4].
    val index = deck[deckIndex.intValue.coerceIn(0, deck.lastIndex)]

    val advance = { nextFact(facts, deckIndex, seed) }

    // Each advance, whether by timer, tap or accessibility click, changes one of these keys, so
    // the 15-second countdown starts over after any manual flip.
    LaunchedEffect(seed.longValue, deckIndex.intValue) {
        delay(FACT_ROTATION_MS)
        advance()
    }

    val holdProgress = remember { Animatable(0f) }
    // The animations run in this composition scope, because the gesture block can only suspend on
    // its own pointer-event calls and must keep waiting for the finger meanwhile.
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    val progressColor = MaterialTheme.colorScheme.primary

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                // Короткий тап листает факт, удержание SECRET_HOLD_MS открывает игру.
                .pointerInput(Unit) {
                    awaitEachGesture {
                        awaitFirstDown()
                        // A tap shorter than HOLD_HINT_DELAY_MS never shows the bar; a longer
                        // press fills it linearly until the timeout.
                        val hint = scope.launch {
                            delay(HOLD_HINT_DELAY_MS)
                            holdProgress.animateTo(
                                1f,
                                tween(
                                    (SECRET_HOLD_MS - HOLD_HINT_DELAY_MS).toInt(),
                                    easing = LinearEasing,
                                ),
                            )
                        }
                        var cancelled = false
                        // Two different nulls are possible here: a timeout (the finger was held
                        // for SECRET_HOLD_MS) or a cancelled or consumed pointer, marked by the
                        // cancelled flag so that both cases can be told apart.
                        val up = withTimeoutOrNull(SECRET_HOLD_MS) {
                            val result = waitForUpOrCancellation()
                            if (result == null) cancelled = true
                            result
                        }
                        // The hint is stopped and the bar reset whatever the outcome, so a
                        // released or cancelled press leaves no partial bar.
                        hint.cancel()
                        scope.launch { holdProgress.snapTo(0f) }
                        when {
                            // Короткий тап — можно листнуть.
                            up != null -> advance()
                            // Скроллинг или уехавший палец — жеста нет вообще.
                            cancelled -> Unit
                            else -> {
                                // Only a full hold that was not cancelled reaches here, giving
                                // haptic feedback before the game is opened.
                                view.hapticRefresh()
                                onSecretHold()
                            }
                        }
                    }
                }
                .semantics {
                    // Для экранного чтеца доступно только листание фактов.
                    onClick(label = "Следующий факт") {
                        advance()
                        // Returning true reports the action as handled.
                        true
                    }
                }
                .drawWithContent {
                    // The bar is drawn after the content so it lies on top of it, and since this
                    // modifier comes before the padding it spans the full card width.
                    drawContent()
                    val fraction = holdProgress.value
                    if (fraction > 0f) {
                        val barHeight = 3.dp.toPx()
                        // Anchored to the bottom edge; for example, a 300 px wide card at fraction
                        // 0.5 gets a 150 px bar, 3 dp high.
                        drawRect(
                            color = progressColor,
                            topLeft = Offset(0f, size.height - barHeight),
                            size = Size(size.width * fraction, barHeight),
                        )
                    }
                }
                .padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.HourglassTop,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "Идёт проверка осмотров",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                "А пока — немного о такси",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(10.dp))
            // Keyed by the fact's index, not the deck position; with a single fact the index stays
            // 0 and no crossfade runs.
            AnimatedContent(
                targetState = index,
                transitionSpec = {
                    (fadeIn(tween(300, delayMillis = 120)) togetherWith fadeOut(tween(150)))
                        .using(SizeTransform(clip = false))
                },
                label = "taxiFact",
            ) { current ->
                Text(
                    facts[current],
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Moves to the next card in the deck, or, after the last one, picks a fresh seed and starts again
 * from position 0.
 */
private fun nextFact(facts: Array<String>, deckIndex: MutableIntState, seed: MutableLongState) {
    if (deckIndex.intValue < facts.lastIndex) {
        deckIndex.intValue++
    } else {
        // Колода исчерпана — перетасовать заново, но так, чтобы первый факт новой колоды
        // не совпал с последним показанным.
        // A saved position past a shorter deck counts as its last card.
        val lastPlayed =
            facts.indices.shuffled(Random(seed.longValue))[deckIndex.intValue.coerceAtMost(facts.lastIndex)]
        var nextSeed = Random.nextLong()
        // Draws new seeds until the new deck starts with a different fact; for example, with 3
        // facts where the last shown was 2, any seed whose shuffle starts with 2 is dropped. With
        // one fact no such seed exists, so the loop is skipped.
        while (facts.size > 1 && facts.indices.shuffled(Random(nextSeed)).first() == lastPlayed) {
            nextSeed = Random.nextLong()
        }
        // Writing both states makes the deck rebuild and the rotation effect restart from the
        // first card.
        seed.longValue = nextSeed
        deckIndex.intValue = 0
    }
}
