package app.scene

import app.game.GameRenderer
import app.game.PointSpriteProgram
import app.game.SceneNode

class ScaledValueMapper(surface: GameRenderer) :
    PointSpriteProgram(surface) {
    /**
     * Scales the base point count by the node's progress, truncating. For example, 10 × 0.75
     * gives 7. Null stays null.
     */
    override fun computeCount(node: SceneNode): Int? {
        val count = super.computeCount(node)
        if (count != null) {
            return (count * node.progress).toInt()
        }
        return null
    }
}
