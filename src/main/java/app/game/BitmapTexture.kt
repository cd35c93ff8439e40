package app.game

import android.graphics.Bitmap
import app.core.ResourceHelper

// Filters are GL_LINEAR (9729), wrapping is GL_REPEAT (10497)
class BitmapTexture(
    owner: ResourceHelper,
    val bitmap: Bitmap,
) : GlTexture(owner, 9729, 9729, 10497, 10497) {
    override fun createArray(): IntArray? = loadBitmap(bitmap, false)

    override fun toString(): String {
        val existing = name
        if (existing != null) {
            return existing
        }
        // Cached in name on first call, so later filter changes never alter it.
        val key = "$bitmap$minFilter$magFilter$wrapS$wrapT"
        name = key
        return key
    }
}
