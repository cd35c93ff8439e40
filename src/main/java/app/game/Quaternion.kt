package app.game

import android.util.Log
import kotlin.math.sqrt

/**
 * Layout: x (i), y(j), z(k), w(real).
 */
class Quaternion(
	/**
	 * "I" component.
	 */
	var x: Float,
	/**
	 * "J" component.
	 */
	var y: Float,
	/**
	 * "K" component.
	 */
	var z: Float,
	/**
	 * "Re()" component.
	 */
	var w: Float,
) {

	/**
	 * Maps left, top, right, bottom to x, y, z, w; multiply builds its result through this order.
	 */
	constructor(values: Bounds) : this(values.left, values.top, values.right, values.bottom)

	/**
	 * Just calls the most complete constructor.
	 */
	constructor() : this(0f, 0f, 0f, 0f)

	/**
	 * Inverse: the conjugate divided by the squared norm.
	 */
	fun inverse(): Quaternion {
		val e = normSquared()
		// A zero quaternion has no inverse, so this same instance is returned, not a copy.
		if (e > 0) {
			val f = 1 / e
			// For a unit quaternion this equals the conjugate.
			return Quaternion(-x * f, -y * f, -z * f, w * f)
		}
		return this
	}

	/**
	 * @return If a value is not a number.
	 */
	fun hasNaN() = when {
		x.isNaN() -> true
		y.isNaN() -> true
		z.isNaN() -> true
		w.isNaN() -> true
		else -> false
	}.also {
		if (it) {
			// Only reports; the result is still returned for the caller to handle.
			Exception("MyQuaternion NAN").printStackTrace()
			Log.e("MyQuaternion", "NAN")
		}
	}

	/**
	 * Hamilton product.
	 * @param q Another vector.
	 */
	fun multiply(q: Quaternion) = Quaternion(
		Bounds().apply {
			left = x * q.w + y * q.z - z * q.y + w * q.x
			top = -x * q.z + y * q.w + z * q.x + w * q.y
			right = x * q.y - y * q.x + z * q.w + w * q.z
			bottom = -x * q.x - y * q.y - z * q.z + w * q.w
		}
	)

	/**
	 * Transform (rotate) a vector by this rotation.
	 * @param v A vector to rotate.
	 * @return A vector rotated from the standard position.
	 */
	fun rotate(v: Vector3): Vector3 {
		val vx = v.values[0]
		val vy = v.values[1]
		val vz = v.values[2]
		// Expands q*v*q⁻¹ without dividing by the norm; q=(0,0,0,2) scales v by 4, so normalize
		// first.
		return Vector3(
			w * w * vx + 2 * y * w * vz - 2 * z * w * vy + x * x * vx + 2 * y * x * vy + 2 * z * x * vz - z * z * vx - y * y * vx,
			2 * x * y * vx + y * y * vy + 2 * z * y * vz + 2 * w * z * vx - z * z * vy + w * w * vy - 2 * x * w * vz - x * x * vy,
			2 * x * z * vx + 2 * y * z * vy + z * z * vz + 2 * w * x * vy - y * y * vz - 2 * w * y * vx - x * x * vz + w * w * vz,
		)
	}

	/**
	 * Used to make unit quaternions.
	 */
	fun normSquared() = floatArrayOf(x, y, z, w).let { a ->
		var sum = 0f
		for (i in a.indices) {
			sum += a[i] * a[i]
		}
		sum
	}

	/**
	 * Makes it a unit quaternion (norm(rel)=1).
	 */
	fun normalize(): Quaternion {
		val si = normSquared()
		val size = sqrt(si)
		// Scales in place; a zero quaternion is left unchanged and the shared IDENTITY is
		// returned, so callers must use the return value and never mutate it.
		if (size > 0) {
			x /= size
			y /= size
			z /= size
			w /= size
		} else {
			Exception("MyQuaternion size=0").printStackTrace()
			Log.e("MyQuaternion", "size=0")
			return IDENTITY
		}
		return this
	}

	/**
	 * OpenGL rotation matrix.
	 * @return An OpenGL matrix.
	 */
	fun toMatrix(): FloatArray {
		val norm = normSquared()
		// Exactly 1 skips the division; zero norm gives s=0, so the result is the identity matrix.
		val s = if (norm == 1f) {
			2f
		} else if (norm > 0f) {
			2f / norm
		} else {
			0f
		}
		val xs = x * s
		val ys = y * s
		val zs = z * s
		val xx = x * xs
		val xy = x * ys
		val xz = x * zs
		val xw = w * xs
		val yy = y * ys
		val yz = y * zs
		val yw = w * ys
		val zz = z * zs
		val zw = w * zs
		return floatArrayOf(
			1 - (yy + zz), xy - zw, xz + yw, 0f,
			xy + zw, 1 - (xx + zz), yz - xw, 0f,
			xz - yw, yz + xw, 1 - (xx + yy), 0f, 0f, 0f, 0f, 1f
		)
	}


	override fun toString() = "$x, $y, $z, $w"

	/**
	 * IDENTITY has mutable fields and is shared, so changing it affects every user.
	 */
	companion object {
		/**
		 * The quaternion (0,0,0,1) represents no rotation.
		 */
		@JvmField
		val IDENTITY = Quaternion(0f, 0f, 0f, 1f)
	}
}
