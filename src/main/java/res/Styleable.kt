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
