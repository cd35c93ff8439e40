/*
 * Handles interstitial ad callbacks for WortiseAds. A dismissal triggers a reload on the IO scope,
 * a failed load clears the stored ad, and a successful load logs completion. The other callbacks
 * do nothing.
 */
package app.ads

import app.game.AppDispatchers
import com.wortise.ads.AdError
import com.wortise.ads.interstitial.InterstitialAd
import kotlinx.coroutines.launch

class InterstitialListener(private val ads: WortiseAds) : InterstitialAd.Listener {
    override fun onInterstitialClicked(ad: InterstitialAd) {}
    override fun onInterstitialDismissed(ad: InterstitialAd) {

        // Runs on the IO scope. isAvailable only builds a new interstitial if interstitialAd is
        // null at that point.
        AppDispatchers.ioScope.launch {
            ads.isAvailable()
        }

    }
    override fun onInterstitialFailedToLoad(
        ad: InterstitialAd,
        error: AdError
    ) {
        // Cleared, so the next isAvailable call creates and loads another.
        println(error.message)
        ads.interstitialAd = null
    }

    override fun onInterstitialFailedToShow(
        ad: InterstitialAd,
        error: AdError
    ) {
    }
    override fun onInterstitialImpression(ad: InterstitialAd) {}
    override fun onInterstitialLoaded(ad: InterstitialAd) {
        println("Wortis load ads complete")
    }

    override fun onInterstitialShown(ad: InterstitialAd) {}
}
