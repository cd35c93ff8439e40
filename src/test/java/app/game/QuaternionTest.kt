/*
 * Checks the quaternion helpers against one quarter turn about z: rotating a vector, undoing the
 * rotation with the inverse, composing turns with multiply, building the same turn from Euler
 * angles, and reading it back as a matrix.
 */
package app.game

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rotation math the cameras and the gravity control rest on. */
@RunWith(RobolectricTestRunner::class)
class QuaternionTest {
    /**
     * Only w and z of this turn are compared with fromEuler's, so both builders must follow the
     * same half-angle convention for the test to pass.
     */
    private val quarterTurnZ = RenderUtils.fromAxisAngle((Math.PI / 2).toFloat(), Vector3(0f, 0f, 1f))

    @Test
    fun rotatesAndUndoes() {
        val turned = quarterTurnZ.rotate(Vector3(1f, 0f, 0f))
        // (1, 0, 0) turned 90° counter-clockwise about z lands on (0, 1, 0). The 1e-5 tolerance
        // absorbs float rounding of cos(π/2).
        assertArrayEquals(floatArrayOf(0f, 1f, 0f), turned.values, 1e-5f)
        val back = quarterTurnZ.inverse().rotate(turned)
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), back.values, 1e-5f)
        // Two quarter turns make a half turn.
        val half = quarterTurnZ.multiply(quarterTurnZ).rotate(Vector3(1f, 0f, 0f))
        assertArrayEquals(floatArrayOf(-1f, 0f, 0f), half.values, 1e-5f)
    }

    @Test
    fun eulerAngleAndMatrixAgree() {
        // Only the third angle is nonzero, so it must be the one that rotates about z for w and z
        // to match quarterTurnZ.
        val euler = RenderUtils.fromEuler(0f, 0f, (Math.PI / 2).toFloat())
        assertEquals(quarterTurnZ.w, euler.w, 1e-5f)
        assertEquals(quarterTurnZ.z, euler.z, 1e-5f)
        // Row-major rows of toMatrix give the rotated x axis in its first column.
        val m = quarterTurnZ.toMatrix()
        assertArrayEquals(floatArrayOf(0f, 1f, 0f), floatArrayOf(m[0], m[4], m[8]), 1e-5f)
        // A zero quaternion normalizes to the identity.
        assertEquals(1f, Quaternion(0f, 0f, 0f, 0f).normalize().w, 0f)
    }
}
