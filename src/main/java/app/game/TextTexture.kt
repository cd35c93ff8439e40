/*
 * A text texture drawn asynchronously by a BitmapFutureTask from the text, font size, outline
 * width and shadow offset, using nearest filtering and repeat wrap on both axes.
 */
package app.game

import android.opengl.GLES20
import app.core.ResourceHelper

class TextTexture(
    val ctx: ResourceHelper,
    val text: String,
    val fontSize: Int,
    val outlineWidth: Int,
    val shadowOffset: Int,
    val letterSpacing: Float,
) : AsyncBitmapTexture(
    ctx,
    BitmapFutureTask(fontSize, outlineWidth, shadowOffset, text),
    GLES20.GL_NEAREST,
    GLES20.GL_NEAREST,
    GLES20.GL_REPEAT,
    GLES20.GL_REPEAT
) {

    /**
     * Builds the cache key only once. letterSpacing is not passed to the task but still takes part
     * in the key.
     */
    override fun toString(): String {
        if (cachedString != null) return cachedString!!
        cachedString = StringBuilder(text)
            .append(fontSize)
            .append(outlineWidth)
            .append(fontSize)
            .append(shadowOffset)
            .append(letterSpacing)
            .append(0.0f)
            .append(magFilter)
            .append(wrapS)
            .append(wrapT)
            .toString()
        return cachedString!!
    }
}
