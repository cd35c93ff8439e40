/*
 * Supplies a GlTexture whose pixel data come from one Bitmap, passed to loadBitmap with false
 * whenever createArray is asked for the texture array.
 */
package app.game

import android.graphics.Bitmap
import android.opengl.GLES20
import app.core.ResourceHelper

// Filters are GL_LINEAR, wrapping is GL_REPEAT
class BitmapTexture(
    owner: ResourceHelper,
    val bitmap: Bitmap,
) : GlTexture(owner, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT) {
    override fun createArray(): IntArray? = loadBitmap(bitmap, false)

    /**
     * The name is built once from the bitmap and the four GL settings, stored in name, and
     * returned as is on every later call.
     */
    override fun toString(): String {
        val existing = name
        if (existing != null) {
            return existing
        }
        val key = "$bitmap$minFilter$magFilter$wrapS$wrapT"
        name = key
        return key
    }
}
