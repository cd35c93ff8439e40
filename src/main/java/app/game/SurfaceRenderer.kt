/*
 * GLSurfaceView renderer that forwards each frame and surface change to its SceneContext, catching
 * and printing any Throwable so that it does not escape the GL callbacks. It also keeps width and
 * height scale factors: each side divided by the mean of width and height, with the mean computed
 * by integer division.
 */
package app.game

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class SurfaceRenderer(
    @JvmField val owner: SceneContext, val landscape: Boolean, val targetFps: Int
) : GLSurfaceView.Renderer {
    @JvmField
    var scaleX: Float = 0f

    @JvmField
    var scaleY: Float = 0f

    private var heightOverride: Int? = null

    private var widthOverride: Int? = null

    /**
     * Until onSurfaceChanged supplies the surface size, width and height come from the display
     * metrics.
     */
    val height: Int
        get() = heightOverride ?: owner.app.resources.displayMetrics.heightPixels

    val width: Int
        get() = widthOverride ?: owner.app.resources.displayMetrics.widthPixels

    fun getScaleY(): Float {
        if (scaleY == 0f) {
            // Computed lazily on first use, with 0 meaning not yet computed. For 1080×1920
            // portrait, the mean is (1080 + 1920) / 2 = 1500, so scaleY = 1.28 and scaleX = 0.72.
            scaleY = height * 1.0f / ((width + height) / 2)
        }
        return scaleY
    }

    fun getScaleX(): Float {
        if (scaleX == 0f) {
            scaleX = width * 1.0f / ((width + height) / 2)
        }
        return scaleX
    }

    override fun onDrawFrame(gl: GL10) {
        try {
            owner.onDrawFrame(gl, this)
        } catch (t: Throwable) {
            owner.app.getLogger()
            t.printStackTrace()
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        try {
            widthOverride = width
            heightOverride = height
            // Recomputed on every surface change, replacing any lazily computed value, before
            // owner.onSurfaceChanged runs and reads them.
            scaleX = width * 1.0f / ((width + height) / 2)
            scaleY = height * 1.0f / ((width + height) / 2)
            owner.onSurfaceChanged(this)
        } catch (t: Throwable) {
            owner.app.getLogger()
            t.printStackTrace()
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        try {
            // frameCount and clearMask are both written while holding owner.lock.
            synchronized(owner.lock) {
                owner.app.getLogger()
                AppLog.print("OpenGLES2", "onSurfaceCreated")
                owner.frameCount = 0
                owner.clearMask = GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT
            }
        } catch (t: Throwable) {
            owner.app.getLogger()
            t.printStackTrace()
        }
    }
}
