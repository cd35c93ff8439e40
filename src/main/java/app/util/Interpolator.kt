/*
 * Stateless helpers: two float formulas and two string builders, each a single expression.
 */
package app.util

/**
 * Small arithmetic and string helpers shared by the list, carousel and results layouts.
 */
object Interpolator {

    /**
     * Position of item [index] in a strip scrolled to [offset], items [size] apart, where [base] is
     * the position of the item at the offset. E.g. index 3, offset 1.5, size 0.1, base 0.5 gives
     * 0.65.
     */
    @JvmStatic
    fun position(index: Int, offset: Float, size: Float, base: Float): Float {
        return base + (index - offset) * size
    }

    /**
     * value * weight + target - targetWeight * weight. With targetWeight equal to target this is
     * the linear blend that gives target at weight 0 and value at weight 1.
     */
    @JvmStatic
    fun blend(value: Float, target: Float, weight: Float, targetWeight: Float): Float {
        // Example: value 2, target 10, weight 0.25 and targetWeight 10 give 0.5 + 10 − 2.5 = 8, a
        // quarter of the way from 10 to 2.
        return value * weight + target - targetWeight * weight
    }

    /**
     * Starts a log line: prefix, number, separator.
     */
    @JvmStatic
    fun begin(prefix: String, value: Long, separator: String): StringBuilder {
        // Returns the builder itself, so callers can append more before calling toString.
        return StringBuilder(prefix).append(value).append(separator)
    }

    @JvmStatic
    fun concat(prefix: String, value: Int, suffix: String): String {
        // For example, "Level ", 5 and "!" give "Level 5!".
        return prefix + value + suffix
    }
}
