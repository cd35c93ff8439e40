/*
 * Wraps an earlier frame callback. Each call sets every prize node's z rotation from the frame
 * count, then runs previous and returns its result, or null when there is none.
 */
package render

import app.scene.MainRenderer

/**
 * Frame callback of the executor's rendered prize texture: it turns the prize nodes one degree
 * per frame about z, then renders through the callback it wraps and returns that result.
 */
class FrameInterceptor(val renderer: MainRenderer, val previous: (() -> Any?)?) : () -> Any? {
    override fun invoke(): Any? {
        val texture = renderer.renderedTexture
        if (texture != null) {
            // The angle is set, not added: frame 725 gives 5 degrees, so the turn repeats every
            // 360 frames. applyTransform also puts each node back at the origin with unit scale.
            val angle = (renderer.frameCount % 360).toFloat()
            for (node in texture.nodes) {
                node.applyTransform(0f, 0f, 0f, 1f, 1f, 1f, 0f, angle)
            }
        }
        return previous?.invoke()
    }
}
