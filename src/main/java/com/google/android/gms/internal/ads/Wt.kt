package com.google.android.gms.internal.ads

/**
 * Receives the buffered messages of one presentation time (j(timeUs, buffer)).
 */
interface Wt {
    fun j(timeUs: Long, buffer: Ho)
}
