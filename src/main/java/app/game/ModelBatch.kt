/*
 * Holds render nodes keyed by int in two maps, one of opaque nodes and one of transparent lists,
 * and draws them with the program a subclass supplies. Constructing a batch adds it to the
 * renderer's drawables, so the renderer reaches it with no further registration. draw sends the
 * opaque nodes first, then the transparent lists in ascending key order. The public aliases
 * forward to the protected members.
 */
package app.game

import android.opengl.GLES20
import android.util.SparseArray
import app.scene.GameRenderer

abstract class ModelBatch {
    abstract fun getProgram(): GlProgram?
    protected abstract fun bindShader(count: Int)
    protected val noTransparent = SparseArray<RenderNode>()
    protected val transparent = SparseArray<ArrayList<RenderNode>>()
    protected val engine: GameRenderer

    // Other names the callers use for the members above and below.
    @JvmField
    val opaqueNodes: SparseArray<RenderNode> = noTransparent
    val nodes: SparseArray<RenderNode> get() = noTransparent
    val owner: GameRenderer get() = engine
    open fun reset() = clearAll()
    fun addRow(row: Int) = bindShader(row)
    open fun removeNode(index: Int) = removeByKey(index)
    fun removeRow(row: Int) = removeNode(row)
    open fun update() = onFinish()

    constructor(renderer: GameRenderer) {
        engine = renderer
        renderer.drawables.add(this)
    }

    protected open fun clearAll() {
        noTransparent.clear()
        transparent.clear()
    }


    open fun draw(viewProjection: ViewProjection) {

        // Culling depends only on the first node's model. If that model is double-sided, culling
        // is off for every opaque node and is switched back on afterwards.
        if (noTransparent.size() > 0) {
            val front = noTransparent.valueAt(0)
            if (front.model.doubleSided)
                GLES20.glDisable(GLES20.GL_CULL_FACE)
            val program = getProgram()
            if (program != null) {
                val count = noTransparent.size()
                for (i in 0 until count)
                    program.draw(this.noTransparent.valueAt(i), viewProjection)
       }
            if (front.model.doubleSided)
                GLES20.glEnable(GLES20.GL_CULL_FACE)
        }


        if (transparent.size() > 0) {
            val firstBin = transparent.valueAt(0)
            // If the lowest-key transparent list is empty the method returns, so no transparent
            // node is drawn that frame even when later lists hold nodes.
            if (firstBin.isEmpty())
                return
            val front = firstBin[0]

            if (front.model.doubleSided)
                GLES20.glDisable(GLES20.GL_CULL_FACE)
            val program = getProgram()
            if (program != null) {
                val count = transparent.size()
                for (i in 0 until count) {
                    for (leaf in transparent.valueAt(i))
                        program.draw(leaf, viewProjection)
                }
           }
            if (front.model.doubleSided)
                GLES20.glEnable(GLES20.GL_CULL_FACE)
        }

    }

    open fun onFinish() {
    }

    final override fun toString(): String {
        val result = StringBuilder("SameModelsByOne.")
        val program = this.getProgram()
        if (program != null) {
            result.append("\nprogram=")
            result.append(program.label)
        }
        if (noTransparent.size() > 0) {
            result.append("\nnoTransparent=")
            result.append(noTransparent.valueAt(0).toString())
        }
        return result.toString()
    }

    /**
     * Removes the key from both maps. SparseArray.remove ignores absent keys, so removing an
     * unknown key does nothing.
     */
    open fun removeByKey(key: Int) {
        noTransparent.remove(key)
        transparent.remove(key)
    }
}
