/*
 * Plays a level slowed to 5 % speed and draws up to 600 frames until the renderer's quality
 * monitor leaves level 0. It then checks for level 1, a quality above 0.3 and a view scale above
 * the bound for that quality.
 */
package app.game

import app.scene.MainRenderer
import app.scene.playLevel
import app.scene.world
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The quality level follows the frame rate the renderer measures while a level runs. */
@RunWith(RobolectricTestRunner::class)
class QualityMonitorTest {

    @Test
    fun aFrameRateThatKeepsUpRaisesTheQualityLevel() {
        val harness = AppHarness()
        val level = harness.playLevel()
        // slowed so that the level stays in play while the frames are measured
        level.motion.speedFactor = 0.05f
        // The activity's renderer, paced at 60 frames a second, which this machine keeps up with.
        val monitor = (harness.app.getExecutor() as MainRenderer).qualityMonitor
        assertEquals(0, monitor.qualityLevel)
        var frames = 0
        // frames++ < 600 caps the wait at 600 frames; the next assertion fails if the level never
        // rose.
        while (monitor.qualityLevel == 0 && frames++ < 600) harness.frame()
        assertEquals(1, monitor.qualityLevel)
        assertTrue(monitor.quality > 0.3f)
        // the scene draws further at the higher quality
        assertTrue(harness.world().viewScale > 10f + 50f * 0.3f)
    }
}
