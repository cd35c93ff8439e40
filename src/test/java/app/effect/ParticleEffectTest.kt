/*
 * Plays a level to its end and follows the first win spark from spawn to removal. The renderer's
 * quality monitor is forced to 1 so sparks spawn, and the girl is placed 1.5 units before the
 * path's end. On each frame her x is snapped onto the segment under her, which keeps her on the
 * path until the level is won.
 */
package app.effect

import app.game.GameMode
import app.game.PulsingButton
import app.scene.GameRenderer
import app.scene.MainRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The win sparks of a level: spawned around the girl once she has won, drawn, and removed when spent. */
@RunWith(RobolectricTestRunner::class)
class ParticleEffectTest {
    @Test
    fun winSparksAreSpawnedAndRemovedWhenSpent() {
        val harness = AppHarness()
        harness.untilMenu()
        val play = harness.scene.menu!!.widgets.first { it is PulsingButton }
        harness.tap(play.posX, play.posY)
        val scene = harness.app.getExecutor().getScene() as GameRenderer
        // A device that draws fast: spark chance follows the measured quality.
        (harness.app.getExecutor() as MainRenderer).qualityMonitor.quality = 1f
        val level = scene.level!!
        val girl = level.motion
        // Close to the end of the path, on it.
        girl.position.coords[1] = level.totalLength - 1.5f
        // The live particle list is read on every frame; the unchecked cast to List<*> only needs
        // contains.
        val sparks = scene.sparkParticles!!.particles as List<*>
        var first: Any? = null
        var frames = 0
        // Runs at most 300 frames, until a spark has been seen and has then left the list.
        while (frames < 300 && (first == null || first in sparks)) {
            // The segment is looked up by the girl's y truncated to an index; if there is no
            // segment there, her x is left as it was.
            level.segments.get(girl.y.toInt())?.let { girl.setX(it.x) }
            harness.frame()
            if (first == null) first = sparks.firstOrNull()
            frames++
        }
        assertEquals(GameMode.Win, level.state)
        assertTrue(first != null)
        assertFalse(first in sparks)
    }
}
