/*
 * Wraps a RenderTexture that draws a ModelPreview's nodes offscreen into a square of tintResId
 * pixels per side. Its frame callback throttles real redraws by the quality monitor's progress,
 * with random jitter. On a redraw it rebuilds the figure, orbits the eye when the view projection
 * is not dirty, and calls the base callback. It returns true only when that callback does.
 */
package app.avatar

import android.opengl.GLES20
import app.game.ColoredTexturedShader
import app.game.GameRenderer
import app.game.RenderTexture
import app.game.UpdateMode
import app.game.ViewProjection
import app.scene.MainRenderer
import app.scene.viewProjection
import random.RandomProvider
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class PreviewTexture(
    cameras: ViewTintHelper,
    modelPreview: ModelPreview,
    viewProjectionControl: ViewProjection,
) {
    /**
     * These casts require cameras.view to be a GameRenderer and tintResolver to be a
     * ColoredTexturedShader; other types throw ClassCastException. The callback below also casts
     * view to MainRenderer.
     */
    val renderTexture = RenderTexture(
        threadBinder = (cameras.view as GameRenderer).uiFactory,
        nodes = modelPreview.nodes,
        fallbackProgram = cameras.tintResolver as ColoredTexturedShader,
        vertexData = floatArrayOf(1f, 1f, 1f, 0f),
        magFilter = GLES20.GL_NEAREST,
        minFilter = GLES20.GL_NEAREST,
        targetWidth = cameras.tintResId,
        targetHeight = cameras.tintResId,
        wrapS = GLES20.GL_REPEAT,
        wrapT = GLES20.GL_REPEAT,
        useDepth = true,
        viewProjection = viewProjectionControl
    )
    init {
        renderTexture.updateQuality = UpdateMode.eachFrame
        // The base callback is kept so the replacement can still do the actual render.
        val baseFrame = renderTexture.frameCallback
        // Starting a second back makes the first frame draw at once, since the period is at most
        // 300 ms. The period is 300 ms less 300×progress, minus 0–29 ms of jitter; progress 0.5
        // gives 121–150 ms.
        var prevUpdate = System.nanoTime() - 1_000_000_000
        // Redraws at a randomized interval that shrinks with loading progress; while the view is idle the eye orbits the model.
        renderTexture.frameCallback = {
            val progress = (cameras.view as MainRenderer).qualityMonitor.progress
            var targetPeriod = 300
            targetPeriod = minOf(300, targetPeriod - (targetPeriod*progress).toInt())
            val nextFrameTime = (targetPeriod - RandomProvider.source.random().nextInt(30)) * 1_000_000
            if (System.nanoTime() > prevUpdate + nextFrameTime) {
                // This branch runs once the jittered period, converted from milliseconds to
                // nanoseconds, has passed since prevUpdate. With progress 1 the period is 0 less
                // the jitter, so every frame qualifies. The figure is rebuilt first so the redraw
                // shows the current selections.
                modelPreview.refresh()
                val eyePosition = viewProjectionControl.transform.position
                // Orbits only while nothing else has marked the view projection dirty.
                if (!viewProjectionControl.dirty) {
                    // One full orbit every 10 s, because 2500 ms maps to a quarter turn.
                    val orbitAngle = (System.currentTimeMillis() % 10_000) / 2500f*1.5707964f
                    val transform = eyePosition.owner
                    val eyePos = eyePosition.vector
                    // Keeps the current xy distance from the axis; z is untouched.
                    val radius = hypot(eyePos[0].toDouble(), eyePos[1].toDouble()).toFloat()
                    // vector forwards to Vector3.values, so these writes change the eye position
                    // in place. For example, radius 2 at 2500 ms gives angle π/2, which makes x =
                    // 2 and y ≈ 0.
                    eyePos[0] = sin(orbitAngle) * radius
                    transform.dirty = true
                    transform.viewProjection.dirty = true
                    eyePos[1] = radius * cos(orbitAngle)
                    transform.dirty = true
                    transform.viewProjection.dirty = true
                }

                // prevUpdate advances only when baseFrame reports a flush, so a missed flush
                // retries on the next frame.
                val frameFlushed = baseFrame() as Boolean
                if (frameFlushed) {
                    prevUpdate = System.nanoTime()
                }
                // The lambda's last expression is its result. true makes flushGlQueue remove this
                // texture from the pending list.
                frameFlushed
            } else {
                // false keeps the texture pending, so the callback runs again on the next flush.
                false
            }
        }
    }
}
