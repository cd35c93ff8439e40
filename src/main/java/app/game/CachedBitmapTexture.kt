package app.game

import android.graphics.Bitmap
import app.core.ResourceHelper
import app.task.TaskRunnable

class CachedBitmapTexture(
    val textureLoader: ResourceHelper,
    initialNodes: ArrayList<RenderNode>,
    program: ShaderProgram,
    projectionMatrix: FloatArray,
    cacheX: Int,
    cacheY: Int,
    cacheWidth: Int,
    cacheHeight: Int,
    cacheWrapS: Int,
    cacheWrapT: Int
) : RenderTexture(
    factory =textureLoader,
    initialNodes = initialNodes,
    program = program,
    projectionMatrix = projectionMatrix,
    cacheX = cacheX,
    cacheY = cacheY,
    cacheWidth = cacheWidth,
    cacheHeight = cacheHeight,
    cacheWrapS = cacheWrapS,
    cacheWrapT = cacheWrapT,
    _Boolean = false,
    renderer = ViewProjection()
) {
    var bitmapLoaded = false

    var bitmap: Bitmap? = null
    /**
     * Built from toString, which is a hash of the joined node strings, so identical node lists
     * share one stored file.
     */
    val fileName: String = "$this.png"

    override fun release() {
        super.release()
        // Background task 5 is queued after the GL resources are released.
        AppDispatchers.runInBackground(TaskRunnable(5, this))
    }

    override fun processNodes(): Boolean {
        val result = super.processNodes()
        if (result) {
            val currentBmp = bitmap
            val factory = textureLoader
            // After a successful render, pixels are read back, reusing the current bitmap unless
            // it is missing or recycled.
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
        if (cachedString == null) {
            cachedString = g.c_2.b(
                nodes.joinToString("|").hashCode(), "ri"
            )
        }
        return cachedString!!
    }
}
