/*
 * Builds, animates and draws one scene node per track point near the player. bindShader creates a
 * node for a track index, gives it the variant's model and texture, and gathers the markers within
 * range of that index. It files the node in the inherited nodes set when no marker was found, and
 * in litNodes otherwise. update moves both sets each step, so nodes the player has passed fall,
 * speed up and report one impact when they cross z = 0, and drawCursor rebuilds a node's matrix
 * after every move. draw only reads those matrices: at quality level 0 it uses one shared texture
 * binding, and above it the fade shader plus the spotlight drawer.
 */
package app.scene

import android.opengl.GLES20
import android.util.SparseArray
import app.core.ResourceHelper
import app.game.LitSpriteDrawer
import app.game.Model3D
import app.game.ModelBatch
import app.game.NodeDrawer
import app.game.SceneNode
import app.game.Vector3
import app.game.ViewProjection
import app.render.TexturedSprite
import java.util.ArrayList
import java.util.Collections

/**
 * Keeps two node sets keyed by track index: nodes with no marker near them go in nodes, the rest
 * in litNodes. removeNode clears both, so each index lives in only one of them.
 */
class PathTileBatch(val renderer: GameRenderer) : ModelBatch(renderer) {
    /**
     * Colour handed to setColor for every node bindShader creates: 1.2 in each of the first three
     * channels and 1.0 in the fourth.
     */
    val colorScale: FloatArray
    /**
     * Program for unlit nodes at quality levels above 0. It is built over the fade-distance array
     * read from pathState during init.
     */
    val fadeShader: DistanceFadeShader
    /**
     * Program for both sets at quality level 0. draw uses it once per frame, and drawNodes reads
     * its matrix handle and draw mode for every node.
     */
    val textureShader: ColorShader
    /**
     * Nodes with at least one marker in range, keyed by track index. Above level 0, draw hands
     * each of them to spriteDrawers[0].
     */
    val litNodes: SparseArray<SceneNode>
    /**
     * Single slot that draw reads as spriteDrawers[0] for every lit node.
     */
    val spriteDrawers: Array<LitSpriteDrawer?>
    /**
     * The seven model-and-texture pairs a track variant selects from. bindShader copies a pair
     * into each new node, while draw at level 0 binds a pair directly.
     */
    val nodeDrawers: Array<TexturedSprite>

    init {
        // wideScale ≈ 1.414 / 0.197 / 2 ≈ 3.59; smallScale below ≈ 0.141; the item model uses ≈
        // 1.414.
        val wideScale: Float = Math.sqrt(2.0).toFloat() / 0.197f / 2.0f
        val wideModel = Model3D(renderer.surface, 2131427333, wideScale, renderer.camera, 32)
        val smallScale: Float = Math.sqrt(2.0).toFloat() / 10.0f
        val smallModel = Model3D(renderer.surface, 2131427335, smallScale, renderer.camera, 32)
        colorScale = floatArrayOf(1.2f, 1.2f, 1.2f, 1.0f)
        val itemModel = Model3D(
            renderer.surface, 2131427338,
            Math.sqrt(2.0).toFloat(), renderer.camera, 32
        )
        val pathState = renderer.pathState
        // pathState must be non-null here, or construction throws.
        val colors = pathState!!.fadeDistance as FloatArray
        fadeShader = DistanceFadeShader(renderer.surface, colors)
        textureShader = ColorShader(renderer.surface)
        litNodes = SparseArray()
        // The cast allows null, and draw() then skips lit nodes.
        spriteDrawers = arrayOf(renderer.pathState?.spotLightShader as LitSpriteDrawer?)
        // All seven textures are loaded with mipmapped linear minification and linear
        // magnification, and the same remaining arguments for each.
        val textures = arrayOf(
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099844, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099839, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099840, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099841, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099842, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099835, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56),
            ResourceHelper.obtainTexture(renderer.surface.context, 2131099845, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, 0, 0, 56))
        // Order matters because the variant indexes into this array: 0 uses the small model, 1 the
        // wide model, and 2 to 6 share the item model with different textures.
        nodeDrawers = arrayOf(
            TexturedSprite(
                smallModel, textures[0]
            ),
            TexturedSprite(
                wideModel, textures[1]
            ), TexturedSprite(
                itemModel, textures[2]
            ), TexturedSprite(
                itemModel, textures[3]
            ), TexturedSprite(
                itemModel, textures[4]
            ), TexturedSprite(
                itemModel, textures[5]
            ), TexturedSprite(
                itemModel, textures[6]
            )
        )
    }

    /**
     * Also empties litNodes, the set this class adds beside the inherited one.
     */
    override fun reset() {
        super.reset()
        this.litNodes.clear()
    }

    /**
     * Creates the node for a track index, then files it by whether markers lie near it. An index
     * that fails the range checks, or has no point, leaves both sets unchanged. A second call for
     * the same index replaces the entry in whichever set it files into.
     */
    override fun bindShader(index: Int) {
        val renderer: GameRenderer = this.renderer
        val track = renderer.track
        // Index must fall inside the track and be no more than one step behind the current
        // position. Nodes further behind are not created.
        if (track != null && index >= 0 && index < track.length && index > renderer.position - 2) {
            val point = track.points.get(index)
            if (point != null) {
                val variant = track.variant
                // The variant wraps over the seven drawers. For example, variant 9 picks drawer 2,
                // an item model.
                val drawer = nodeDrawers[variant % nodeDrawers.size]
                // Every node gets its own 16-float matrix, which drawCursor fills below.
                val node = SceneNode(drawer.model, drawer.texture, FloatArray(16))
                node.position = point
                // Starting fall step of 0.01 downward. It is applied only once updateNodes finds
                // the node far enough behind the player.
                node.velocity = Vector3(0.0f, 0.0f, -0.01f)
                node.setColor(colorScale)
                val list = ArrayList<FloatArray>()
                val range = renderer.range
                // Collects markers from index − range to index + range inclusive, at most 2 ×
                // range + 1 of them. Empty slots are skipped.
                for (offset in -range..range) {
                    // Keys outside the track, such as negative ones when index is below range, are
                    // simply absent from the SparseArray, so no bounds check is needed.
                    val marker = track.markers.get(offset + index)
                    if (marker != null) {
                        list.add(marker)
                    }
                }
                if (list.size > 1) {
                    // With two or more markers, DistanceComparator(index) orders them before they
                    // become the node's lights.
                    Collections.sort(list, DistanceComparator(index))
                }
                node.lights = list
                // The transform is set before the node is stored, so it has a matrix from its
                // first draw.
                drawCursor(node)
                // Nodes without nearby markers are drawn unlit
                if (list.size == 0) {
                    nodes.put(index, node)
                    return
                }
                // Reached only with at least one marker, so such a node goes to litNodes and never
                // to nodes.
                litNodes.put(index, node)
            }
        }
    }

    /**
     * Picks a drawing path by the quality level of the MainRenderer's quality monitor;
     * renderer.surface must be a MainRenderer or the cast throws. Only stored matrices are read,
     * so node positions are never changed here.
     */
    override fun draw(vpc: ViewProjection) {
        val renderer = this.renderer
        val qualityMonitor = (renderer.surface as MainRenderer).qualityMonitor
        val level = qualityMonitor.qualityLevel
        val nodes = this.nodes
        val litNodes = this.litNodes
        // At level 0, every node in both sets is drawn with the current variant's texture and
        // first material, bound once. Each node's own model and texture are ignored here.
        if (level == 0) {
            val track = renderer.track
            if (track != null) {
                val variant = track.variant
                val nodeDrawers = this.nodeDrawers
                // Same variant-modulo-size choice that bindShader makes.
                val textureId = nodeDrawers[variant % nodeDrawers.size].texture.handle()
                if (textureId != null) {
                    val intValue = textureId.toInt()
                    val material = nodeDrawers[variant % nodeDrawers.size].model.materials.firstOrNull()
                    if (material != null) {
                        val shader = textureShader
                        shader.use(vpc)
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, intValue)
                        material.bindPositions(shader, shader.positionHandle)
                        material.bindTexCoords(shader, shader.texCoordHandle)
                        material.bindNormals(shader, shader.normalHandle)
                        // Unlit nodes go first, then lit ones, all drawn with the vertex count of
                        // this one material.
                        drawNodes(nodes, material.vertexCount)
                        drawNodes(litNodes, material.vertexCount)
                        // If the texture handle or the material is null, nothing is drawn at level
                        // 0.
                        return
                    }
                }
            }
        } else {
            // Above level 0, unlit nodes share one fade-shader binding, while lit nodes are handed
            // one by one to the spotlight drawer.
            val program = fadeShader
            // Only the first unlit node's texture and material attributes are bound, and all unlit
            // nodes are then drawn with them. This relies on every unlit node sharing one model
            // and texture.
            if (nodes.size() > 0) {
                val first = nodes.valueAt(0)
                if (first != null) {
                    val texture = first.texture
                    if (texture != null) {
                        val textureId = texture.handle()
                        if (textureId != null) {
                            val intValue = textureId.toInt()
                            program.use(vpc)
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, intValue)
                            first.model.materials.firstOrNull()?.bindPositions(program, program.positionHandle)
                            first.model.materials.firstOrNull()?.bindTexCoords(program, program.texCoordHandle)
                            first.model.materials.firstOrNull()?.bindNormals(program, program.normalHandle)
                            val material =
                                nodes.valueAt(0).model.materials.firstOrNull()
                            if (material != null) {
                                val vertexCount = material.vertexCount
                                // Walks from the last key down to the first, the reverse of
                                // drawNodes' order. Each node sends only its model matrix before
                                // the draw call.
                                for (index in nodes.size() - 1 downTo 0) {
                                    GLES20.glUniformMatrix4fv(program.matrixHandle, 1, false, nodes.valueAt(index).matrix, 0)
                                    GLES20.glDrawArrays(program.drawMode, 0, vertexCount)
                                }
                            }
                        }
                    }
                }
            }
            // Each lit node goes through spriteDrawers[0]. If that drawer is null, lit nodes are
            // skipped on this path.
            if (litNodes.size() > 0) {
                // Also runs from the last key down to the first. spriteDrawers[0] is read again
                // for every node.
                for (index in litNodes.size() - 1 downTo 0) {
                    val drawer: NodeDrawer? = spriteDrawers[0]
                    drawer?.draw(litNodes.valueAt(index), vpc)
                }
            }
        }
    }

    /**
     * No single program serves this batch: draw picks textureShader, fadeShader or
     * spriteDrawers[0] by itself.
     */
    override fun getProgram(): NodeDrawer? {
        return null
    }

    /**
     * The node may be in either set, so it is removed from both.
     */
    override fun removeNode(index: Int) {
        super.removeNode(index)
        litNodes.remove(index)
    }

    /**
     * Unlit and lit nodes follow the same fall rule, so a marker in range changes only how a node
     * is drawn, not how it moves.
     */
    override fun update() {
        this.updateNodes(this.nodes)
        this.updateNodes(this.litNodes)
    }

    /**
     * Issues one draw call per node with textureShader's matrix handle and draw mode. The caller
     * must already have used the shader and bound the texture and attributes, as draw does at
     * level 0. Every value is cast to SceneNode, so any other value type throws.
     */
    fun drawNodes(nodes: SparseArray<*>, count: Int) {
        val size = nodes.size()
        for (index in 0 until size) {
            val shader = this.textureShader
            GLES20.glUniformMatrix4fv(shader.matrixHandle, 1, false, (nodes.valueAt(index) as SceneNode).matrix, 0)
            GLES20.glDrawArrays(shader.drawMode, 0, count)
        }
    }

    /**
     * Moves only the nodes whose key lies more than 1.5 behind renderer.position, and rebuilds
     * each one's matrix after the move. Nodes still ahead keep both their place and their speed.
     */
    fun updateNodes(array: SparseArray<*>) {
        val size = array.size()
        for (index in 0 until size) {
            // The key is the track index, so a node starts moving only once position passes index
            // + 1.5. For example, node 10 starts to fall when position is above 11.5.
            val key = array.keyAt(index) + 1.5f
            val renderer = this.renderer
            if (key < renderer.position) {
                val node = array.valueAt(index) as SceneNode
                val position = node.position
                if (position != null) {
                    val velocity = node.velocity
                    if (velocity != null) {
                        val zBefore = position.z()
                        position.add(velocity)
                        val zAfter = position.z()
                        // Velocity grows by 20% per update, starting at z = -0.01. After 10 moving
                        // updates the node has dropped about 0.05 × (1.2^10 − 1) ≈ 0.26.
                        velocity.scale(1.2f)
                        drawCursor(node)
                        // Fires only on the step that crosses from above zero to below it, so each
                        // fall reports one impact.
                        if (zBefore > 0.0f && zAfter < 0.0f) {
                            renderer.addImpact(
                                position.x(),
                                position.y(), 0.6f
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun drawCursor(node: SceneNode) {
            val position = node.position
            if (position != null) {
                node.setTransform(
                    position.x(), position.y(), position.z() - Math.sqrt(2.0).toFloat() / 2,
                    1.0f, 1.0f, 1.0f, 0.0f, 45.0f
                )
            }
        }
    }
}
