// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads

/** Why an ad failed to load or show. */
class AdError(val message: String) {
    override fun toString(): String = message
}
