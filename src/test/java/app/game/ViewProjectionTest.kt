/*
 * Checks ViewProjection by projecting points through its combined matrix: first with the default
 * orthographic camera, then in perspective, then after the eye moves. A change of projection needs
 * the dirty flag set by hand, while a move of the eye is picked up without it.
 */
package app.game

import android.opengl.Matrix
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Look-at camera and projection, rebuilt through the dirty flags when a part moves. */
@RunWith(RobolectricTestRunner::class)
class ViewProjectionTest {
    private fun project(vp: ViewProjection, x: Float, y: Float, z: Float): FloatArray {
        val out = FloatArray(4)
        Matrix.multiplyMV(out, 0, vp.viewProjectionMatrix(), 0, floatArrayOf(x, y, z, 1f), 0)
        // Dividing by w gives normalized device coordinates. Under the orthographic default w
        // stays 1.
        return floatArrayOf(out[0] / out[3], out[1] / out[3], out[2] / out[3])
    }

    @Test
    fun lookAtAndProjection() {
        // The default camera looks from (0, -10, 0) at the origin with z up.
        val vp = ViewProjection()
        assertEquals(0f, project(vp, 0f, 0f, 0f)[0], 1e-5f)
        // Orthographic: half width aspect * zoom = 1, so x = 1 lands on the right edge and z = 1
        // on the top.
        assertEquals(1f, project(vp, 1f, 0f, 0f)[0], 1e-5f)
        assertEquals(1f, project(vp, 0f, 0f, 1f)[1], 1e-5f)

        // Perspective: the half width 1 at the near plane 0.5 grows to 20 at distance 10.
        vp.camera.projection = ProjectionType.Persp
        // The flag is set by hand so the next call rebuilds the matrix for the new projection.
        vp.camera.dirty = true
        // A point one unit to the right at distance 10 maps to 1 / 20 = 0.05.
        assertEquals(0.05f, project(vp, 1f, 0f, 0f)[0], 1e-5f)

        // Moving the eye marks the camera dirty, so the next use sees the new distance.
        vp.transform.eye.setVector(0f, -20f, 0f)
        // At distance 20 the half width is 40, so x = 1 maps to 1 / 40 = 0.025.
        assertEquals(0.025f, project(vp, 1f, 0f, 0f)[0], 1e-5f)
    }
}
