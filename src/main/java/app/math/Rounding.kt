/*
 * For example, 2.5f gives 3 and -2.5f gives -2; NaN throws.
 */
package app.math

import kotlin.math.roundToInt

/** Rounding to the nearest whole number (halves round up), as kotlin's roundToInt. */
object Rounding {
    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()
}
