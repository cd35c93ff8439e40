/*
 * Called once per frame to adapt a quality level to the measured frame rate. Frame timestamps are
 * collected in batches; each full batch gives an fps value, which is remapped against the
 * surface's target fps and blended slowly into quality (0..1). qualityLevel then moves one step up
 * or down only after the estimate stays outside a hysteresis band for about 90 frames, and each
 * level can be raised from only once, recorded in qualityLocked. Being on the menu page resets the
 * delay.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import java.util.LinkedList
import kotlin.math.abs

class QualityMonitor(val app: GameApplicationSDK16) {

    var frameCounter = 0
    var qualityLevel = 0
    var quality = 0.1f
    val frameTimes = LinkedList<Long>()
    val sampleSize = 50
    var fps = -1
    val maxQuality = 3
    val qualityStep = 0.05f

    val qualityLocked = BooleanArray(3)

    fun updateQuality(myRenderer: GameRenderer, surface: SurfaceRenderer) {

        var measuredFps = -1
        synchronized(frameTimes) {
            frameTimes.add(System.nanoTime())
            // After 51 adds the oldest is dropped, leaving 50 stamps spanning 49 intervals; the
            // batch is then cleared, so fps updates once per batch.
            if (frameTimes.size > sampleSize) {
                frameTimes.removeFirst()
                // average frame time over the sample window, in nanoseconds
                val meanInterval = abs((frameTimes.first - frameTimes.last) / (frameTimes.size - 1))
                var frameNanos = meanInterval.toInt()
                if (frameNanos <= 0) {
                    frameNanos = 1
                }
                frameTimes.clear()
                // E.g. a mean interval of 20,000,000 ns gives 50 fps; the guard above avoids
                // division by zero.
                measuredFps = 1000000000 / frameNanos
            }
        }

        if (measuredFps > 0) {
            fps = measuredFps
        }


        val fps=fps
        if (fps >= 0) {

            val threshold = surface.targetFps

            // Maps fps from 70 % of the target up to the target onto 0..1; e.g. target 60 gives
            // the range 42..60, so 51 fps maps to 9 / 18 = 0.5.
            val remapped = ((fps - (threshold * 0.7).toInt()) * 1.0f / (threshold - (threshold * 0.7).toInt())).coerceIn(0.0f,1.0f)
            // move the quality estimate slowly toward the measured value
            quality = (remapped - quality) * 0.005f + quality
        }


        val currentPage = myRenderer.getGameState().currentPage

        if (currentPage === myRenderer.getGameState().menu) {
            // The negative counter makes changes wait roughly 290 frames after leaving the menu.
            frameCounter = -200
            return
        }


        var raiseLevel=(maxQuality - 1)
        // raiseLevel = min(maxQuality - 1, (int)((quality - 0.05) * 3)) and lowerLevel = max(0,
        // (int)((quality + 0.05) * 3)); for quality 0.7 these are 1 and 2, so level 1 stays, and
        // the 0.05 margin on both sides forms the hysteresis band.
        if (raiseLevel > (((quality - qualityStep) * maxQuality).toInt())) raiseLevel=(((quality - qualityStep) * maxQuality).toInt())

        var lowerLevel=(((quality + qualityStep) * maxQuality).toInt())
        if (lowerLevel <= 0) lowerLevel=(0)

        val level=qualityLevel

        if (raiseLevel > level) {
            // The counter must pass 90 while the condition keeps holding; any frame inside the
            // band resets it to 0.
            if (frameCounter++ > 90) {
                val locked=qualityLocked[level]
                // A level that has once been raised from is locked and never raised from again.
                if (!locked) {
                    qualityLocked[level] = (true)
                    qualityLevel ++
                    frameCounter = (0)
                    app.logger.print("quality", "quality change  quality=$quality trigger =$qualityLevel")
                }
            }
        } else {
            if (lowerLevel < level) {
                if (frameCounter++ > 90) {
                    qualityLevel = level - 1
                    frameCounter = (0)
                    app.logger.print("quality", "quality change  quality=$quality trigger =$qualityLevel")
                }
            } else {
                // Inside the band the delay restarts.
                frameCounter = (0)
                return
            }
        }
    }
}
