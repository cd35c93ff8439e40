/*
 * Shows the wallpaper and waits until it is loaded, then feeds an upright gravity reading followed
 * by one tilted back. It requires the camera eye's third coordinate to rise by more than 1. After
 * hiding, the sensor manager must have no listeners.
 */
package velravan.alexey.princess2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The live wallpaper: tilting the visible wallpaper turns the camera; hiding it stops the sensors. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperHarness.ShadowEngine::class])
class WallpaperTest {
    @Test
    fun gravityTurnsTheCameraAndHidingUnregistersTheSensors() {
        val harness = WallpaperHarness()
        harness.visible(true)
        harness.untilLoaded()
        // The phone upright (the gravity sensor reads +y), then tilted back by 60 degrees.
        harness.gravity(0f, 9.81f, 0f)
        // Three frames are drawn after each reading, so the eye is read from a drawn camera.
        harness.frames(3)
        val upright = harness.eye()
        // (0, 4.9, 8.5) has about the same 9.81 length as the upright reading (4.9² + 8.5² ≈ 96.3)
        // and lies 60° from the y axis, since atan(8.5 / 4.9) ≈ 60°.
        harness.gravity(0f, 4.9f, 8.5f)
        harness.frames(3)
        val tilted = harness.eye()
        // The eye rises over the girl as the phone tilts back.
        assertTrue("${upright.joinToString()} -> ${tilted.joinToString()}", tilted[2] > upright[2] + 1f)
        assertTrue(harness.sensorsRegistered())
        harness.visible(false)
        assertFalse(harness.sensorsRegistered())
    }
}
