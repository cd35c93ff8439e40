/*
 * Combines a main texture with a mask by drawing one RenderNode, with the mask as its extra
 * texture, into a CachedBitmapTexture, then uploading that texture's bitmap. createArray returns
 * null until both sources have texture ids, then builds the render texture once at the main
 * texture's size. Each later call takes the bitmap held by the render texture or loads it from the
 * app's bitmap cache by file name, and uploads only when a bitmap is present. release drops the
 * render texture, so a later createArray builds it again.
 */
package app.game

import android.opengl.GLES20
import app.core.ResourceHelper

class MaskedTexture(
    val textureLoader: ResourceHelper,
    val textureMain: GlTexture,
    val textureMask: GlTexture,
    minFilter: Int,
    magFilter: Int
) : GlTexture(textureLoader,
    minFilter,
    magFilter,
    GLES20.GL_REPEAT,
    GLES20.GL_REPEAT) {

    var renderTexture: CachedBitmapTexture? = null

    /**
     * Loads both textures by resource id; magFilter becomes GL_LINEAR when its 8 bit is set,
     * otherwise GL_NEAREST.
     */
    constructor(
        textureLoader: ResourceHelper,
        mainResId: Int,
        maskResId: Int,
        minFilter: Int,
        magFilter: Int
    ) : this(
        textureLoader,
        textureLoader.obtainTexture(mainResId),
        textureLoader.obtainTexture(maskResId),
        minFilter,
        if ((magFilter and 8) != 0) GLES20.GL_LINEAR
        else GLES20.GL_NEAREST
    )

    override fun createArray(): IntArray? {
        // Build the render texture once both source textures are loaded
        if (renderTexture == null &&
            textureMain.textureId != null &&
            textureMask.textureId != null
        ) {
            width = textureMain.width
            height = textureMain.height

            val node = RenderNode(
                (textureLoader.owner as GameRenderer).hud,
                textureMain,
                0f, 0f, 0f, 2f, -2f, 2f, 0f
            ).apply {
                setProperty(
                    NodeProperty.ExtraTextures,
                    arrayOf<GlTexture>(textureMask)
                )
            }

            renderTexture = CachedBitmapTexture(
                textureLoader = textureLoader,
                initialNodes = arrayListOf(node),
                program = (textureLoader.owner as GameRenderer).spriteProgram,
                clearColor = floatArrayOf(0f, 0f, 0f, 0f),
                minFilter = minFilter,
                magFilter = magFilter,
                width = width,
                height = height,
                wrapS = wrapS,
                wrapT = wrapT
            )
        }

        val target = renderTexture
        if (target != null) {
            val fileName: String = target.fileName
            val bmp = target.bitmap
            // A recycled bitmap is dropped here so that it is reloaded rather than uploaded.
            if (bmp != null && bmp.isRecycled) target.bitmap = null

            // The cache scales the bitmap to the render texture's target size, and bitmapLoaded is
            // set only on a hit.
            if (target.bitmap == null) {
                target.bitmap = target.textureLoader.owner.app.getBitmapCache().loadScaled(
                    fileName, target.targetWidth, target.targetHeight
                )
                if (target.bitmap != null) {
                    target.bitmapLoaded = true
                }

                println("TTT _bitmap load fromStorage = $fileName = ${target.bitmap} ")
            }
            var currentBitmap = target.bitmap
            // When no bitmap exists anywhere, records the calling thread's id on the render
            // texture and returns null.
            if (currentBitmap == null) {
                target.registerThread(Thread.currentThread().id)
                currentBitmap = null
            }
            if (currentBitmap != null) {
                return loadBitmap(currentBitmap, true)
            }
            return null
        }
        return null
    }

    override fun release() {
        super.release()
        renderTexture?.release()
        renderTexture = null
    }

    override fun toString(): String {
        if (cachedString != null) return cachedString!!
        val sb = StringBuilder("textureMain=$textureMain")
        sb.append("mask=$textureMask  ")
        sb.append(minFilter)
        sb.append(magFilter)
        sb.append(wrapS)
        sb.append(wrapT)
        cachedString = sb.toString()
        return cachedString!!
    }
}
