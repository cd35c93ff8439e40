// Stand-in for a Play services (media3) parsable byte array under its shrunk name (no registry
// serves it); only ViewTintHelper's media branch, which no job reaches, uses it.
package com.google.android.gms.internal.ads

/**
 * A byte buffer read from a position (a media3-style parsable byte array kept under its shrunk
 * name): a holds the bytes, b the read position, limit the end of the valid bytes.
 */
class Ho {
    @JvmField
    var a = ByteArray(0)
    @JvmField
    var b = 0
    var limit = 0

    /** Bytes left between position and limit. */
    fun s(): Int = limit - b

    /** Makes room for size bytes and rewinds: position 0, limit size. */
    fun g(size: Int) {
        if (a.size < size) a = ByteArray(size)
        b = 0
        limit = size
    }
}
