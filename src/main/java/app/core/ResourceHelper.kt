/*
 * Creates textures for one renderer and shares equal ones. Each obtain call builds a candidate,
 * looks up its toString key in textureCache, and returns the cached instance after raising its
 * count. flushGlQueue runs the frame callback of each pending RenderTexture for the calling thread
 * and drops those that report done. readPixels copies the current framebuffer into a Bitmap. The
 * companion forms take a bitmask that picks which arguments get their defaults.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import app.game.GameRenderer
import app.game.GlTexture
import app.game.MaskedTexture
import app.game.RenderTexture
import app.game.TextTexture
import app.game.TileKey
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Texture factory and cache of one renderer. Textures are shared by their toString key; each
 * obtain call counts one more holder, and GlTexture.release drops the entry at zero.
 */
class ResourceHelper(@JvmField val owner: GameRenderer) {
    /** Render textures waiting to be rendered, by GL thread id. */
    @JvmField
    val pendingRenders = HashMap<Long, ArrayList<Any?>>()

    /**
     * Textures are keyed by toString, so two textures with the same key count as one resource.
     */
    @JvmField
    val textureCache = HashMap<String, GlTexture>()

    @JvmOverloads
    fun obtainTexture(
        resId: Int,
        minFilter: Int = GLES20.GL_LINEAR,
        magFilter: Int = GLES20.GL_LINEAR,
        wrapS: Int = GLES20.GL_CLAMP_TO_EDGE,
        wrapT: Int = GLES20.GL_CLAMP_TO_EDGE
    ): GlTexture = shared(TileKey(this, resId, minFilter, magFilter, 1, wrapS, wrapT))

    /** White text, fontSize pixels high, on a bitmap eight times as wide. */
    @JvmOverloads
    fun obtainTextTexture(text: String, fontSize: Int = owner.fontSize): GlTexture =
        shared(TextTexture(this, text, Color.WHITE, fontSize, 8, 1f))

    /** The first drawable with the second as its mask; the mask 8 leaves magFilter at GL_LINEAR. */
    fun obtainPairTexture(mainResId: Int, maskResId: Int): GlTexture =
        shared(MaskedTexture(this, mainResId, maskResId, GLES20.GL_LINEAR, 8))

    private fun shared(texture: GlTexture): GlTexture {
        // A new candidate is built on every call, even on a hit; on a hit only the cached instance
        // is returned.
        val cached = textureCache.getOrPut(texture.toString()) { texture }
        // The count is raised on hits and misses alike, once per obtain call.
        cached.refCount++
        return cached
    }

    /** Renders the render textures registered for this thread; a finished one leaves the list. */
    fun flushGlQueue() {
        // A thread with no registered list returns at once.
        val pending = pendingRenders[Thread.currentThread().id] ?: return
        synchronized(pending) {
            // A copy is walked: a render may register more textures (a MaskedTexture's first use).
            val iterator = ArrayList(pending).iterator()
            while (iterator.hasNext()) {
                val texture = iterator.next() as RenderTexture
                // Comparing with == true treats null or any non-Boolean result as not finished.
                if (texture.frameCallback.invoke() == true) {
                    pending.remove(texture)
                }
            }
        }
    }

    /**
     * Copies the bound framebuffer, the size of the render texture, into bitmap, or into a new
     * bitmap when none of that size is given.
     */
    fun readPixels(texture: RenderTexture, bitmap: Bitmap? = null): Bitmap? {
        val width = texture.targetWidth
        val height = texture.targetHeight
        // Four bytes per pixel for RGBA, so a 256×256 texture needs 262,144 bytes.
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        // A bitmap of another size is not resized; a new bitmap is returned instead.
        val target = if (bitmap != null && bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Rewound so the copy starts at the first byte.
        buffer.rewind()
        target.copyPixelsFromBuffer(buffer)
        return target
    }

    /**
     * The compiled call forms: bit i of defaults marks the i-th argument after the helper (resId or
     * text is bit 0) as left at its default, whatever value stands in its place.
     */
    companion object {
        /**
         * For example, defaults 6 (bits 1 and 2) replaces minFilter and magFilter with GL_LINEAR
         * and keeps the given wrap modes.
         */
        @JvmStatic
        fun obtainTexture(helper: ResourceHelper, resId: Int, minFilter: Int, magFilter: Int, wrapS: Int, wrapT: Int, defaults: Int): GlTexture =
            helper.obtainTexture(
                resId,
                if (defaults and 2 != 0) GLES20.GL_LINEAR else minFilter,
                if (defaults and 4 != 0) GLES20.GL_LINEAR else magFilter,
                if (defaults and 8 != 0) GLES20.GL_CLAMP_TO_EDGE else wrapS,
                if (defaults and 16 != 0) GLES20.GL_CLAMP_TO_EDGE else wrapT
            )

        /**
         * Bit 1 (value 2) replaces fontSize with the owner's current fontSize.
         */
        @JvmStatic
        fun obtainTextTexture(helper: ResourceHelper, text: String, fontSize: Int, defaults: Int): GlTexture =
            helper.obtainTextTexture(text, if (defaults and 2 != 0) helper.owner.fontSize else fontSize)

        /**
         * This form takes no mask, since obtainPairTexture has no optional arguments.
         */
        @JvmStatic
        fun obtainPairTexture(helper: ResourceHelper, mainResId: Int, maskResId: Int): GlTexture =
            helper.obtainPairTexture(mainResId, maskResId)
    }
}
