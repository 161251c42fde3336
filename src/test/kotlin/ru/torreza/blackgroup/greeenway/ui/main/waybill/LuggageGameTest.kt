package ru.torreza.blackgroup.greeenway.ui.main.waybill

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.random.Random

/** The «Багажник» game: a bag caught scores, a bag missed counts, the third miss ends it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LuggageGameTest {
    @Test
    fun catchesScoreAndTheThirdMissEndsTheGame() {
        // The fixed seed gives the same run of bags every time, so the score and miss counts are
        // repeatable.
        val game = LuggageGameState(Random(7))
        // The first press starts the game.
        game.press(Slot.LEFT_TOP)
        assertEquals(Phase.PLAYING, game.phase)

        // The catcher follows every bag about to land.
        repeat(1_000) {
            // A bag at step 4 is the one about to land; pressing its slot puts the catcher under
            // it before the next advance.
            game.bags.firstOrNull { it.step == 4 }?.let { game.press(it.slot) }
            game.advance(50)
        }
        assertTrue(game.score > 5)
        assertEquals(0, game.misses)

        // Then it stays away from them.
        val caught = game.score
        var guard = 0
        // The guard stops the loop after 5 000 steps, so a game that never ends fails the asserts
        // instead of hanging.
        while (game.phase != Phase.OVER && guard++ < 5_000) {
            // Any slot but the bag's, so every landing bag is missed.
            game.bags.firstOrNull { it.step == 4 }?.let { bag ->
                game.press(Slot.entries.first { it != bag.slot })
            }
            game.advance(50)
        }
        assertEquals(Phase.OVER, game.phase)
        assertEquals(3, game.misses)
        // Misses must not take away points already scored.
        assertEquals(caught, game.score)
    }
}
