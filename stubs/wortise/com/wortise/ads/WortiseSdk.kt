// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads

import android.content.Context

object WortiseSdk {
    /** Nothing to fetch here: the listener is told at once that initialization is complete. */
    fun initialize(context: Context, assetKey: String, listener: (() -> Any?)? = null) {
        listener?.invoke()
    }
}
