/*
 * Game renderer that adds a quality monitor and one lazily built offscreen texture. The texture
 * holds a single frame model, textured and recolored, drawn by an AmbilightShader into a square
 * whose side depends on the detail level, seen from a camera 50 units down the y axis.
 */
package app.scene

import app.game.AmbilightShader
import app.game.GameRenderer
import app.game.Model3D
import app.game.QualityMonitor
import app.game.RenderTexture
import app.game.SceneNode
import game.UpdateMode
import app.game.Vector3
import app.game.ViewProjection
import render.FrameInterceptor

import android.opengl.GLES20

import velravan.alexey.princess2.GameApplicationSDK16
import velravan.alexey.princess2.R

class MainRenderer(app: GameApplicationSDK16): GameRenderer(app) {
    val qualityMonitor = QualityMonitor(app)
    @JvmField
    var renderedTexture: RenderTexture? = null

    /**
     * Reading this property builds the texture on first access, the same as calling
     * getRenderedTexture.
     */
    val primitiveRenderer: RenderTexture get() = getRenderedTexture()

    /**
     * The texture is built on the first call and the same instance is returned afterwards.
     */
    fun getRenderedTexture(): RenderTexture {
        if (renderedTexture == null) {

            // Integer division, for example detailLevel 2 gives a 64x64 texture; detailLevel must
            // be nonzero.
            val size = 128 / app.detailLevel
            val model3D = Model3D(this, R.raw.frame, 0.3f)
            val prizeSprite = SceneNode(
                model3D, uiFactory.obtainTexture(R.drawable.background_initial), 0f, 0f, 0f, 1f, 1f, 1f, 0f
            )
            // Set after construction, so it replaces whatever color the SceneNode started with.
            prizeSprite.color = floatArrayOf(1f, 0f, 1f, 1f)

            renderedTexture = RenderTexture(uiFactory, arrayListOf(prizeSprite),
                AmbilightShader(this, Vector3(1, 1, -1)),
                floatArrayOf(1f, 1f, 1f, 0f),
                GLES20.GL_NEAREST, GLES20.GL_NEAREST,
                size,
                size,
                GLES20.GL_REPEAT, GLES20.GL_REPEAT,
                true,
                ViewProjection()
            )
            // Camera placement and a field of view of 60 are applied before the texture is first
            // returned.
            renderedTexture!!.viewProjection.view.position.set(0f, -50f, 0f)
            renderedTexture!!.viewProjection.projection.setFov(60f)
            // The texture is re-rendered every frame.
            renderedTexture?.updateQuality = UpdateMode.eachFrame
            val previousInterceptor = renderedTexture?.interceptor
            // The new interceptor wraps the previous one rather than discarding it.
            renderedTexture?.interceptor = FrameInterceptor(this, previousInterceptor)
        }
        // Non-null here, because either the branch above or an earlier call assigned it.
        return renderedTexture as RenderTexture
    }

}
