// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object WortiseSdk {
    /**
     * As the SDK does, the listener is told on the main thread that initialization is complete;
     * the stand-in has nothing to fetch, so that is at the main thread's next turn.
     */
    fun initialize(context: Context, assetKey: String, listener: (() -> Any?)? = null) {
        if (listener != null) Handler(Looper.getMainLooper()).post { listener.invoke() }
    }
}
