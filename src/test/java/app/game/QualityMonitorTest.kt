package app.game

import android.os.Looper
import app.scene.SpriteRenderer2
import app.scene.playLevel
import app.scene.world
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

/** The quality level follows the frame rate the renderer measures while a level runs. */
@RunWith(RobolectricTestRunner::class)
class QualityMonitorTest {

    @Test
    fun aFrameRateThatKeepsUpRaisesTheQualityLevel() {
        val harness = AppHarness()
        val level = harness.playLevel()
        // slowed so that the level stays in play while the frames are measured
        level.motion.speedFactor = 0.05f
        // A display paced at 30 frames a second, which this machine keeps up with.
        val display = SurfaceRenderer(harness.app.getExecutor(), false, 30)
        display.onSurfaceChanged(null, harness.width, harness.height)
        val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        val monitor = (harness.app.getExecutor() as SpriteRenderer2).textureLoader
        assertEquals(0, monitor.qualityLevel)
        var frames = 0
        while (monitor.qualityLevel == 0 && frames++ < 400) {
            display.onDrawFrame(gl)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, monitor.qualityLevel)
        assertTrue(monitor.quality > 0.3f)
        // the scene draws further at the higher quality
        assertTrue(harness.world().viewScale > 10f + 50f * 0.3f)
    }
}
