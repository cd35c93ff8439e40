/*
 * Reads the renderer's UI quad after start-up and checks its single mesh: six vertices with
 * normals and texture coordinates, and the first triangle's corners at unit size. It then runs a
 * bitmap load on the same factory with invalid image data refused, and expects the future to give
 * null within ten seconds.
 */
package app.game

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.R
import java.util.concurrent.TimeUnit

/** A res/raw model read by loadModel, as the renderer loads its UI quad at start. */
@RunWith(RobolectricTestRunner::class)
class ModelLoadTest {
    @Test
    fun theQuadModelIsParsed() {
        val harness = AppHarness()
        harness.untilMenu()
        val quad = harness.app.getExecutor().hud
        assertTrue(quad.loaded)
        assertEquals(1, quad.meshes.size)
        val frame = quad.meshes[0] as ClientVertexBuffer
        // Two triangles of the unit quad: stored corners of +-100 over the divisor 100.
        assertEquals(6, frame.vertexCount)
        // 18 floats hold all six vertices of three coordinates each; only the first nine, the
        // first triangle, are compared.
        val positions = FloatArray(18)
        frame.mVertexCoords.get(positions)
        assertArrayEquals(floatArrayOf(-1f, -1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f), positions.copyOf(9), 1e-6f)
        assertTrue(frame.hasNormals && frame.hasTexCoords)

        // A texture resource that decodes to no bitmap gives none, and its pool thread is free again.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Invoking the task gives a future for the decoded bitmap.
        val decoded = BitmapLoadTask(harness.app.getExecutor().uiFactory, R.raw.frame, 1)()
        assertNull(decoded.get(10, TimeUnit.SECONDS))
    }
}
