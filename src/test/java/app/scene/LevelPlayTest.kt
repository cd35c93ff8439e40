/*
 * Plays level 0 from the menu three ways and checks the game state, the renderer scene, the sounds
 * and the saved preferences. The sounds are fetched after PLAY, so their played list starts empty.
 * placeGirlOn puts the girl on chosen path cells, and for the win steerUntil steers her under
 * taptap. The win test destroys the activity and reads a fresh SettingsStore to show what the next
 * start will find.
 */
package app.scene

import app.game.ButtonType
import app.game.GameMode
import app.game.SettingsStore
import app.game.VboVertexBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.R

/** A level played from the menu: lost, won, and a bonus on the way. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayTest {

    @Test
    fun leavingThePathIsGameOverAndSheFallsIntoTheWater() {
        val harness = AppHarness()
        val level = harness.playLevel()
        val sounds = harness.loadedSounds()
        // Nobody turns her, so she runs straight on where the path of level 0 turns.
        assertTrue(harness.framesUntil(400) { level.state == GameMode.GameOver })
        assertFalse(level.results!!.isSuccess)
        // After game over her third coordinate drops below 0 as she falls.
        assertTrue(harness.framesUntil(400) { level.motion.position.coords[2] < 0f })
        // the splash: a full-strength ripple where she went in (falling tiles make weaker ones)
        @Suppress("UNCHECKED_CAST")
        val ripples = (harness.world().overlayUi!!.ripples as Array<List<FloatArray>>)[0]
        // Entries 0 and 1 of a ripple are its x and y, and entry 3 is its strength. One ripple
        // must lie within 0.1 of her position with a strength above 0.9.
        assertTrue(ripples.any { abs(it[0] - level.motion.x) < 0.1f && abs(it[1] - level.motion.y) < 0.1f && it[3] > 0.9f })
        assertTrue(sounds.wasResourcePlayed(R.raw.boom01))
        // After a while the results page shows the failure.
        assertTrue(harness.framesUntil(400) { harness.scene.currentPage === harness.scene.currentPanel })
        assertFalse(harness.scene.currentPanel!!.ready)
    }

    @Test
    fun aBonusWithinReachIsCollected() {
        val harness = AppHarness()
        val level = harness.playLevel()
        val sounds = harness.loadedSounds()
        // bonusPositions is keyed by path row, so the key at index 0 is the first bonus's row.
        val row = level.bonusPositions.keyAt(0)
        val bonuses = harness.world().bonusHolder.manager
        // She starts one row before the bonus, so she runs through it within a few frames.
        level.placeGirlOn(row - 1)
        // The bonus batch places it once its row comes into view.
        assertTrue(harness.framesUntil(10) { bonuses.opaqueNodes.get(row) != null })
        // She must get 0.2 past the bonus row, beyond where it is picked up.
        assertTrue(harness.framesUntil(100) { level.motion.y > row + 0.2f })
        assertEquals(1, level.collectedBonuses)
        assertTrue(level.motion.boostTime > 0f)
        // Collecting removes the bonus's position, zeroes entry 3 of its data and drops its drawn
        // node.
        assertNull(level.bonusPositions.get(row))
        assertEquals(0f, level.bonuses.get(row)[3])
        assertNull(bonuses.opaqueNodes.get(row))
        // sparkles round her and fireflies from the bonus; the sparkles' mesh is the whole ramp
        // of points, none left at the origin
        assertTrue(harness.world().particles!!.particles.isNotEmpty())
        val points = (harness.world().particles!!.model.meshes[0] as VboVertexBuffer).source.mVertexCoords
        // Vertices are packed three floats each, and none of them may be all zeros.
        assertTrue((0 until points.limit() / 3).none { points[it * 3] == 0f && points[it * 3 + 1] == 0f && points[it * 3 + 2] == 0f })
        assertTrue((harness.world().horizon!!.data as GirlEffects).particles.isNotEmpty())
        // The sound plays on another thread, so it is polled for instead of checked once.
        assertTrue(withinTwoSeconds { sounds.wasResourcePlayed(R.raw.storm) })
    }

    @Test
    fun aWinStoresTheBestScoreAndUnlocksTheNextLevel() {
        val harness = AppHarness()
        val level = harness.playLevel()
        // The control type is set after PLAY, so the saved type applied at the start does not
        // replace it.
        harness.app.controlType = ButtonType.taptap
        // From the cell before the last bonus, steered by taps to the end of the path.
        level.placeGirlOn(level.bonusPositions.keyAt(level.bonusPositions.size() - 1) - 1)
        // At half speed a frame on a busy machine moves her less than a tap takes to turn her.
        level.motion.speedFactor = 0.5f
        assertTrue(harness.steerUntil(1500) { level.state == GameMode.Win })
        assertEquals(1, level.collectedBonuses)
        assertTrue(level.results!!.isSuccess)
        // The score counts only this run's bonuses. She was placed past the first bonus, so she
        // scores 1 of the level's 2.
        assertEquals(1, level.results!!.levelScore)
        assertEquals(2, level.results!!.maxScore)
        // levelIndex moves on to 1, and level 0's count records the score of 1.
        assertEquals(1, harness.app.getConfig().levelIndex)
        assertEquals(1, harness.app.getLevelProgress().levelCounts.get(0))
        assertTrue(harness.framesUntil(400) { harness.scene.currentPage === harness.scene.currentPanel })
        assertTrue(harness.scene.currentPanel!!.ready)
        // The next start reads them from the saved preferences.
        harness.controller.pause().stop().destroy()
        Thread.sleep(300)
        val store = SettingsStore(harness.app)
        assertEquals(1, store.getInt("level_0"))
        // The saved values match the results: level_0 holds the score of 1 and bonusesCount_0 the
        // level's maximum of 2.
        assertEquals(2, store.getInt("bonusesCount_0"))
        assertEquals(1, store.getInt("levelId"))
        // The win line counts wins since the last loss.
        assertEquals(1, store.getInt("winsLine"))
    }
}
