// Stand-in for a Play services (media3) internal under its shrunk name (no registry serves it);
// only ViewTintHelper's media branch, which no job reaches, uses it.
package com.google.android.gms.internal.ads

/**
 * Receives the buffered messages of one presentation time (j(timeUs, buffer)).
 */
interface Wt {
    fun j(timeUs: Long, buffer: Ho)
}
