/*
 * Holds a falling-bag catching game as Compose state and steps it forward from elapsed time. press
 * is the only input: it starts or restarts a round, or moves the catcher to a slot. advance must
 * be fed elapsed milliseconds. While PLAYING it runs one tick per tickMs, which moves and spawns
 * bags. A missed bag switches to DROPPED, which clears the bags and pauses, then resumes or ends
 * at OVER once misses reach MAX_MISSES.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.random.Random

internal class LuggageGameState(private val random: Random = Random.Default) {

    var phase by mutableStateOf(Phase.READY)
        private set
    var catcher by mutableStateOf(Slot.LEFT_BOTTOM)
        private set
    var bags by mutableStateOf(listOf<Bag>())
        private set
    var score by mutableIntStateOf(0)
        private set
    var misses by mutableIntStateOf(0)
        private set
    var dropped by mutableStateOf<Slot?>(null)
        private set

    private var sinceTick = 0L
    private var pauseLeft = 0L
    private var overAt = 0L

    // Интервал тика сокращается с ростом счёта, но не ниже 240 мс.
    private val tickMs: Long
        get() = (START_TICK_MS - score * TICK_SPEEDUP_MS).coerceAtLeast(MIN_TICK_MS)

    val running: Boolean get() = phase == Phase.PLAYING || phase == Phase.DROPPED

    fun press(slot: Slot) {
        when (phase) {
            Phase.READY -> start(slot)
            Phase.OVER -> { // перезапуск не раньше чем через 800 мс после конца игры.
                if (SystemClock.uptimeMillis() - overAt >= RESTART_LOCK_MS) start(slot)
            }
            Phase.PLAYING, Phase.DROPPED -> catcher = slot
        }
    }

    fun advance(dt: Long) {
        when (phase) {
            Phase.READY, Phase.OVER -> Unit
            Phase.PLAYING -> {
                sinceTick += dt
                // The loop catches up on several ticks after a long frame, and checking phase
                // stops it as soon as a tick drops a bag.
                while (phase == Phase.PLAYING && sinceTick >= tickMs) {
                    sinceTick -= tickMs
                    tick()
                }
            }
            Phase.DROPPED -> {
                pauseLeft -= dt
                if (pauseLeft <= 0) {
                    dropped = null
                    // The tick timer restarts from zero, so the first step after a drop waits a
                    // full interval.
                    sinceTick = 0L
                    if (misses >= MAX_MISSES) { phase = Phase.OVER; overAt = SystemClock.uptimeMillis() }
                    else phase = Phase.PLAYING
                }
            }
        }
    }

    private fun start(slot: Slot) {
        score = 0
        misses = 0
        bags = emptyList()
        dropped = null
        sinceTick = 0L
        catcher = slot
        phase = Phase.PLAYING
    }

    private fun tick() {
        // Каждая сумка сдвигается на шаг; на последнем шаге она поймана, если ловец в её слоте,
        // иначе — промах.
        val advanced = ArrayList<Bag>(bags.size + 1)
        for (bag in bags) {
            if (bag.step < LAST_STEP) { advanced += bag.copy(step = bag.step + 1); continue }
            // Each bag that reaches the last step in the catcher's slot adds one point. A miss
            // returns before bags is reassigned, so the bags already stepped are dropped, and drop
            // clears the list anyway.
            if (bag.slot == catcher) score++ else { drop(bag.slot); return }
        }
        bags = advanced
        spawn()
    }

    private fun spawn() {
        // Лимит одновременных сумок растёт каждые 10 очков, не больше 4.
        val maxBags = ((score / SCORE_PER_EXTRA_BAG) + 1).coerceAtMost(MAX_BAGS)
        if (bags.size >= maxBags) return
        // The first bag always spawns when a slot is free; later bags spawn only with chance
        // SPAWN_CHANCE.
        if (bags.isNotEmpty() && random.nextFloat() > SPAWN_CHANCE) return
        // A slot is free only if no bag in it is still below MIN_GAP_STEPS, which keeps successive
        // bags in one slot apart.
        val free = Slot.entries.filter { s -> bags.none { it.slot == s && it.step < MIN_GAP_STEPS } }
        if (free.isNotEmpty()) bags = bags + Bag(free.random(random), 0)
    }

    private fun drop(slot: Slot) {
        misses++
        dropped = slot
        bags = emptyList()
        pauseLeft = DROP_PAUSE_MS
        phase = Phase.DROPPED
    }
}
