/*
 * Starts the live wallpaper through WallpaperHarness and prints what it shows, step by step. This
 * covers the control type, whether the GL view draws on the engine's holder, and sensor
 * registration when shown and hidden. It also prints frames until loaded, the camera yaw around a
 * drag, and the camera eye as gravity turns from the device's y axis to its z axis. Nothing is
 * asserted. ShadowEngine is listed in the config because the harness attaches the engine by hand
 * and needs isPreview to answer false.
 */
package velravan.alexey.princess2

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The live wallpaper start: the service created as the system creates it, its engine created on a
 * surface, made visible, the GL thread's part played for some frames while gravity sensor events
 * arrive, then hidden. Prints what the app logged. Not part of the default test run:
 * mvn -B test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperHarness.ShadowEngine::class])
class StartWallpaper {
    @Test
    fun start() {
        val harness = WallpaperHarness()
        println("control type: ${harness.app.controlType}, control modes: ${harness.app.controlModesByName.keys}")
        // === compares identity: it is true only if the GL view uses the very holder the harness
        // gave the engine.
        println("GL view draws on the engine's holder: ${harness.engine.glView?.holder === harness.engine.surfaceHolder}, renderer: wallpaper=${harness.engine.renderer.landscape} fps=${harness.engine.renderer.targetFps}")
        harness.visible(true)
        println("visible: sensors registered=${harness.sensorsRegistered()}, game state ${harness.app.getGame().state}")
        var frames = harness.untilLoaded()
        println("frames until loaded: $frames, allLoaded=${harness.app.allLoaded}, camera eye: ${harness.eye().joinToString()}")
        // A finger drawn across the wallpaper turns the camera (the wallpaper shows no pages).
        val yaw = harness.cameraYaw()
        harness.swipe(0.3f, 0.7f, 0.5f)
        // Counts the frame that swipe draws once the touch thread is done.
        frames++
        println("swipe: camera yaw ${yaw} -> ${harness.cameraYaw()}")
        // The phone tilts from upright to lying on its side while the frames are drawn.
        for (i in 0..60) {
            // i runs 0..60, so the angle goes from 0 to π/2 in 1.5° steps and gravity moves from
            // (0, 9.81, 0) to about (0, 0, 9.81); at i = 30 both parts are about 6.94.
            val angle = Math.PI / 2 * i / 60
            harness.gravity(0f, 9.81f * Math.cos(angle).toFloat(), 9.81f * Math.sin(angle).toFloat())
            harness.frame()
            frames++
            if (i % 20 == 0) println("tilt ${Math.toDegrees(angle).toInt()}deg: camera eye: ${harness.eye().joinToString()}")
        }
        harness.visible(false)
        println("hidden: sensors registered=${harness.sensorsRegistered()}, game state ${harness.app.getGame().state}")
        println("frames drawn: $frames, wallpaperNotFirstStart=${harness.app.getPreferences().getString("wallpaperNotFirstStart")}")
        harness.controller.destroy()
    }
}
