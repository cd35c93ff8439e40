// Stand-in for a Play services (media3) internal under its shrunk name (no registry serves it);
// only ViewTintHelper's media branch, which no job reaches, uses it.
package com.google.android.gms.internal.ads

/**
 * The buffers (a) of one presentation time (b); queued groups are ordered by time.
 */
class tu : Comparable<tu> {
    @JvmField
    val a = ArrayList<Ho>()
    @JvmField
    var b = -9223372036854775807L

    override fun compareTo(other: tu): Int = b.compareTo(other.b)
}
