package app.scene

import app.game.GameSurface
import app.game.PointSpriteProgram
import app.game.SceneNode

class ScaledValueMapper(surface: GameSurface) :
    PointSpriteProgram(surface) {
    /**
     * Scales the base point size by sizeFactor, truncating. For example, 10 × 0.75 gives 7. Null
     * stays null.
     */
    override fun pointSize(node: SceneNode): Int? {
        val integer = super.pointSize(node)
        if (integer != null) {
            return (integer * node.sizeFactor).toInt()
        }
        return null
    }
}
