// Stand-in for a Play services (media3) internal under its shrunk name (no registry serves it);
// only ViewTintHelper's media branch, which no job reaches, uses it.
package com.google.android.gms.internal.ads

/**
 * Argument and state checks kept under their shrunk name.
 */
object Pf {
    @JvmStatic
    fun B(valid: Boolean) {
        if (!valid) throw IllegalArgumentException()
    }

    @JvmStatic
    fun L(valid: Boolean) {
        if (!valid) throw IllegalStateException()
    }
}
