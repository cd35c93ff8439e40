/*
 * Holds an OpenGL ES texture whose ids are kept per thread in the inherited cache, keyed by thread
 * id. loadBitmap generates one id on the calling thread's GL context and uploads a bitmap into it,
 * deleting the id on failure; the caller gets the id array back. release counts refCount down and,
 * at zero, deletes each thread's id, either directly on the current thread or through a queued
 * TextureReleaseTask on that thread's renderer queue, then clears the cache and the
 * glContext.textureCache entry.
 */
package app.game

import android.graphics.Bitmap
import android.opengl.GLES20
import app.core.ResourceHelper
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

abstract class GlTexture(val glContext: ResourceHelper, val minFilter: Int, val magFilter: Int, val wrapS: Int, val wrapT: Int) : PerThreadArrayCache() {
    var name: String? = null
    var cachedString: String?
        get() = name
        set(value) {
            name = value
        }
    var refCount = 0
    var width = 0
    var height = 0

    open fun generateTextureId(): IntArray {
        // -2 is only the initial value; glGenTextures overwrites it, and it needs a GL context
        // current on the calling thread.
        val ids = intArrayOf(-2)
        GLES20.glGenTextures(1, ids, 0)
        println("TTT glGenTextures " + ids[0] + " thread =" + Thread.currentThread().id)
        return ids
    }

    val textureId: Int?
        @JvmName("textureIdOrNull") get() = getTextureId()

    /**
     * Reads the array stored for the current thread, so a thread that never stored an id gets
     * null.
     */
    open fun getTextureId(): Int? {
            val arr = getForCurrentThread()
            return if (arr != null) arr[0] else null
        }

    fun loadBitmap(bitmap: Bitmap, generateMipmaps: Boolean): IntArray? {
        if (bitmap.isRecycled) return null
        val textureIds = generateTextureId()
        val glTextureId = textureIds[0]
        var loaded = false
        synchronized(this) {
            try {
                // Checked again under the lock because the bitmap may be recycled between the
                // first check and the upload.
                if (!bitmap.isRecycled) {
                    width = bitmap.width
                    height = bitmap.height
                    loaded = RenderUtils.uploadTexture(glTextureId, bitmap, minFilter, magFilter, generateMipmaps, wrapS, wrapT)
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e2: InterruptedException) {
                e2.printStackTrace()
            }
        }
        if (loaded) {
            return textureIds
        }
        val logger = glContext.owner.app.getLogger()
        // The Throwable is created only to log a stack trace and is never thrown.
        Throwable("loadBitmapToGLESTexture failed").let { Logger.logThrowable(logger, it) }
        GLES20.glDeleteTextures(1, textureIds, 0)
        return null
    }

    open fun release() {
        refCount -= 1
        // Zero or below frees the texture; for example, a texture at refCount 2 needs two release
        // calls before its ids are deleted.
        if (refCount <= 0) {
            val cache = cache as HashMap<Long?, IntArray?>
            for (cachedThreadId in cache.keys) {
                val arr = cache[cachedThreadId]
                val currentThreadId = Thread.currentThread().id
                if (currentThreadId != cachedThreadId) {
                    // A texture has to be deleted on the GL thread that created it
                    val renderer = glContext.owner as GameRenderer
                    val removeTask = FutureTask(TextureReleaseTask(1, arr, cachedThreadId))
                    renderer.enqueueTask(removeTask, cachedThreadId!!)
                } else if (arr != null) {
                    GLES20.glDeleteTextures(1, arr, 0)
                }
            }
            // Every per-thread entry was deleted or queued above, so the map is emptied and
            // cachedThreadId and cachedArray are reset with it.
            cache.clear()
            cachedThreadId = null
            cachedArray = null
            val secondary = glContext.textureCache as HashMap<String?, *>
            secondary.remove(this.toString())
        }
    }
}

typealias Texture = GlTexture
typealias ITexture = GlTexture
