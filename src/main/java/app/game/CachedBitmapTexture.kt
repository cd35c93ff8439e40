/*
 * A render texture that also keeps a Bitmap copy of what it rendered. After each processNodes pass
 * that returns true, it reads the pixels back through textureLoader, reusing the current bitmap
 * unless that bitmap has been recycled.
 */
package app.game

import android.graphics.Bitmap
import app.core.ResourceHelper
import app.task.TaskRunnable

class CachedBitmapTexture(
    val textureLoader: ResourceHelper,
    initialNodes: ArrayList<SceneNode>,
    program: ShaderProgram,
    clearColor: FloatArray,
    minFilter: Int,
    magFilter: Int,
    width: Int,
    height: Int,
    wrapS: Int,
    wrapT: Int
) : RenderTexture(
    textureLoader,
    initialNodes,
    program,
    clearColor,
    minFilter,
    magFilter,
    width,
    height,
    wrapS,
    wrapT,
    false,
    ViewProjection()
) {
    var bitmapLoaded = false

    var bitmap: Bitmap? = null
    /**
     * Built from toString during construction, so the name is the hash of the nodes present then,
     * joined with "|", followed by "ri" and ".png". Since toString caches name, later node changes
     * do not alter it.
     */
    val fileName: String = "$this.png"

    override fun release() {
        super.release()
        // After the GL-side release, hands this texture to a background TaskRunnable with code 5.
        AppDispatchers.runInBackground(TaskRunnable(5, this))
    }

    override fun processNodes(): Boolean {
        val result = super.processNodes()
        if (result) {
            val currentBmp = bitmap
            val factory = textureLoader
            bitmap = if (currentBmp != null && !currentBmp.isRecycled) {
                factory.readPixels(
                    this,
                    bitmap = currentBmp
                )
            } else
                factory.readPixels(
                    this
                )
        }
        return result
    }

    override fun toString(): String {
        if (name == null) {
            name = nodes.joinToString("|").hashCode().toString() + "ri"
        }
        return name!!
    }
}
