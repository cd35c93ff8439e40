// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads.interstitial

import android.app.Activity
import android.content.Context
import com.wortise.ads.AdError

/**
 * Loads at once without any network, and a shown ad is dismissed at once; the listener gets the
 * same callbacks, in the same order, as for a real ad.
 */
class InterstitialAd(val context: Context, val adUnitId: String) {
    var listener: Listener? = null

    var isAvailable: Boolean = false
        private set

    fun loadAd() {
        isAvailable = true
        listener?.onInterstitialLoaded(this)
    }

    fun showAd(activity: Activity) {
        if (!isAvailable) {
            listener?.onInterstitialFailedToShow(this, AdError("No ad loaded"))
            return
        }
        // An ad is shown once.
        isAvailable = false
        listener?.onInterstitialShown(this)
        listener?.onInterstitialImpression(this)
        listener?.onInterstitialDismissed(this)
    }

    fun destroy() {
        isAvailable = false
        listener = null
    }

    interface Listener {
        fun onInterstitialClicked(ad: InterstitialAd)
        fun onInterstitialDismissed(ad: InterstitialAd)
        fun onInterstitialFailedToLoad(ad: InterstitialAd, error: AdError)
        fun onInterstitialFailedToShow(ad: InterstitialAd, error: AdError)
        fun onInterstitialImpression(ad: InterstitialAd)
        fun onInterstitialLoaded(ad: InterstitialAd)
        fun onInterstitialShown(ad: InterstitialAd)
    }
}
