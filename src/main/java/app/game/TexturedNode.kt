/*
 * Ties a scene node to its owning Sprite and always passes the renderer's hud to SceneNode.
 * Without needsTransform, the node's matrix is the owner's transformMatrix array itself. With it,
 * the node gets its own array, which Sprite.updateMatrices fills.
 */
package app.game

import kotlin.math.min

class TexturedNode(val owner: Sprite, texture: GlTexture, val needsTransform: Boolean) : SceneNode(
    if (needsTransform) owner.myRenderer.hud else owner.myRenderer.hud,
    texture,
    if (needsTransform) FloatArray(16) else owner.transformMatrix
) {
    @JvmField
    var maxScale = 1.0f
    /**
     * Requires a TextTexture, otherwise the cast throws. When the sprite's pixel aspect exceeds
     * padding, the height stays at maxScale and the width shrinks. For example, 1000×500 px with
     * scales 0.4×0.2 gives ratio 4, and padding 2 then gives x = 0.5·maxScale.
     */
    fun computeFitScale(): Pair<Float, Float> {
        val tx = texture as TextTexture
        val p = owner
        val xScale = p.scaleX
        val yScale = p.scaleY
        val extScale = maxScale
        val padding = tx.shadowOffset.toFloat()
        val letterSpaced = tx.letterSpacing

        val screenRatio =
            (tx.ctx.owner.getWidth() * xScale) / (tx.ctx.owner.getHeight() * yScale)
        val normalizeRatio = padding / letterSpaced
        val newScaleY: Float
        val newScaleX: Float
        if (screenRatio > padding) {
            newScaleY = extScale
            newScaleX = padding / screenRatio * extScale
        } else {
            val safeScale = screenRatio / padding
            val selectedScale = min(1.0f / safeScale, normalizeRatio)
            newScaleX = extScale * selectedScale
            newScaleY = extScale * safeScale * selectedScale
        }
        return Pair(newScaleX, newScaleY)
    }


}

typealias ColoredSprite = TexturedNode
typealias SpriteNode = TexturedNode
