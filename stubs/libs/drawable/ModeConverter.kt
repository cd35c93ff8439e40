// Stand-in, on the real Android SDK, for an AppCompat view-tint helper (no registry served here
// has it); only ViewTintHelper's View branch, which the game never reaches, uses it.
package drawable

import android.graphics.PorterDuff

/**
 * Maps the tintMode attribute values to blend modes.
 */
object ModeConverter {
    @JvmStatic
    fun toMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? = when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}
