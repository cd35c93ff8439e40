// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads.consent

import android.app.Activity

object ConsentManager {
    /**
     * The stand-in has no consent form, so no consent is ever required: nothing is shown, the
     * listener is not called and false is returned.
     */
    fun requestIfRequired(activity: Activity, listener: ((Boolean) -> Unit)? = null): Boolean = false
}
