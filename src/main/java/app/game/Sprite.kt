/*
 * Base for on-screen widgets placed in normalized screen coordinates, with (0,0) at the top left
 * and y growing downward, each owning a list of textured nodes. Construction adds the sprite to
 * scene.widgets. register adds two image nodes and subscribes the sprite to touch and key lists,
 * and dispose removes it from all three lists. updateMatrices rebuilds transformMatrix from posX,
 * posY, scaleX and scaleY. Nodes without needsTransform share that matrix directly, and flushNodes
 * queues every node for drawing.
 */
package app.game

import android.opengl.Matrix
import listeners.FloatsListener
import app.game.input.GestureDispatcher
import kotlin.math.abs
import kotlin.math.max

abstract class Sprite(val scene: Scene, val myRenderer: SceneContext) {
    init {
        scene.widgets.add(this)
    }

    @JvmField
    var posX = 0f
    @JvmField
    var posY = 0f
    @JvmField
    var scaleX = 0f
    @JvmField
    var scaleY = 0f

    val transformMatrix = FloatArray(16)

    @JvmField
    val nodes = ArrayList<TexturedNode>()

    open var listener: FloatsListener = GestureDispatcher(5, this)

    fun register() {
        addBackgroundNode()
        nodes.add(TexturedNode(this, myRenderer.backgroundImage, false))
        scene.touchables.add(this)
        scene.keyListeners.add(this)
    }

    fun addTexture(texture: GlTexture) {
        nodes.add(TexturedNode(this, texture, false))
    }

    fun addFlippedTexture(texture: GlTexture, flipX: Boolean) {
        nodes.add(TexturedNode(this, texture, flipX))
    }

    fun addBackgroundNode() {
        nodes.add(TexturedNode(this, myRenderer.logoImage, false))
        // Colours nodes[0], which is the node just added only when the list was empty beforehand.
        nodes[0].setColor(myRenderer.highlightColor.clone())
    }

    open fun onInit() {}

    open fun flushNodes() {
        for (index in 0..nodes.size - 1) {
            myRenderer.drawables.add(nodes[index])
        }
    }

    open fun updateMatrices() {
        if (nodes.isNotEmpty()) {
            val transformMatrix = transformMatrix
            Matrix.setIdentityM(transformMatrix, 0)
            // Maps posX 0..1 to x -1..1 and posY 0..1 to y 1..-1. For example, posX 0.25 and posY
            // 0.25 give (-0.5, 0.5).
            Matrix.translateM(
                transformMatrix,
                0,
                2 * posX - 1f,
                2 * (-posY) + 1f,
                0f
            )
            // Doubling turns a screen fraction into clip-space size, so scaleX 0.5 spans half the
            // width.
            val drawWidth = scaleX * 2
            val scaleY = scaleY * 2

            if (drawWidth != 1f || scaleY != 1f) {
                Matrix.scaleM(transformMatrix, 0, drawWidth, scaleY, 1f)
            }
            nodes.forEach { node->
                if (node.needsTransform){
                    val p = node.owner
                    var drawWidth: Float
                    var drawHeight: Float
                    val modelMatrix = node.modelMatrix
                    // A node without a texture is skipped and keeps its previous model matrix.
                    val texture = node.texture ?: return@forEach
                    if (texture is TextTexture) {
                        val tx = node.computeFitScale()
                        System.arraycopy(p.transformMatrix, 0, modelMatrix, 0, 16)
                        drawWidth = tx.first
                        drawHeight = tx.second
                        if (drawWidth != 1f || drawHeight != 1f) {
                            Matrix.scaleM(modelMatrix, 0, drawWidth, drawHeight, 1f)
                        }
                    } else {
                        // The larger of the screen height/width ratio and the sprite's
                        // scaleX/scaleY ratio becomes maxScale, and the other axis shrinks
                        // proportionally. For example, on a 1080×1920 screen with scaleX 0.5,
                        // scaleY 0.25 and maxScale 1, the ratios 1.78 and 2 give scales 0.89 and
                        // 1.
                        val imgRatio = p.myRenderer.getHeight().toFloat() / p.myRenderer.getWidth()
                        val parentRatio: Float = p.scaleX / p.scaleY
                        val childRatio = max(abs(imgRatio), abs(parentRatio))
                        val norm: Float = childRatio / node.maxScale
                        val maxX: Float = abs(imgRatio / norm)
                        val maxY: Float = abs(parentRatio / norm)
                        System.arraycopy(p.transformMatrix, 0, modelMatrix, 0, 16)
                        if (maxX != 1f || maxY != 1f) {
                            Matrix.scaleM(modelMatrix, 0, maxX, maxY, 1f)
                        }
                    }
                }
            }
        }
    }

    open fun containsPoint(x: Float, y: Float): Boolean {
        // The test is strict, so a point exactly on the edge is outside. For example, posX 0.5
        // with scaleX 0.2 accepts x only in (0.4, 0.6).
        return Math.abs(x - posX) < scaleX / 2 && Math.abs(y - posY) < scaleY / 2
    }

    fun dispose() {
        // Only the last node's texture is released.
        nodes.lastOrNull()?.texture?.release()
        scene.widgets.remove(this)
        scene.touchables.remove(this)
        scene.keyListeners.remove(this)
    }

}
