// Stand-in, on the real Android SDK, for an AppCompat view-tint helper (no registry served here
// has it); only ViewTintHelper's View branch, which the game never reaches, uses it.
package res

/**
 * Attribute sets read with obtainStyledAttributes (ids in ascending order).
 */
object Styleable {
    /** 0: background, 1: backgroundTint, 2: backgroundTintMode. */
    @JvmField
    val viewBackground = intArrayOf(
        android.R.attr.background,
        android.R.attr.backgroundTint,
        android.R.attr.backgroundTintMode
    )
}
