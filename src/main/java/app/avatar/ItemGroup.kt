/*
 * Builds the node list for one catalogue piece. ModelPreview does not draw these nodes; it draws
 * its own copies of them on each figure.
 */
package app.avatar

import app.game.GlTexture
import app.game.Model3D
import app.game.PropertyKey
import app.game.SceneNode
import app.game.GlProgram

/**
 * One outfit piece of the catalogue: a node per part, each drawn by its own program. The color
 * array is kept by reference, so a change of a shared array (the palette colour) recolours the
 * part.
 */
class ItemGroup {
    val items = ArrayList<SceneNode>()

    fun add(model: Model3D, texture: GlTexture, program: GlProgram, color: FloatArray) {
        // Each node is placed at the origin with unit scale; a figure's copies use that figure's
        // model matrix instead.
        val node = SceneNode(model, texture, 0f, 0f, 0f, 1f, 1f, 1f, 0f)
        node.setProperty(PropertyKey.Program, program)
        node.color = color
        items.add(node)
    }
}
