/*
 * Keeps one interstitial ad and one rewarded ad for this placement, created lazily by isAvailable
 * once adsEnabled is set and an activity exists. A listener clears its slot after a failed load,
 * and canShow clears the interstitial slot after showing it, so the next isAvailable call builds
 * and loads a replacement. destroy releases both ads.
 */
package app.ads

import app.game.AdManager
import app.game.AdsPlacement
import app.game.AppDispatchers
import app.game.Logger
import com.wortise.ads.interstitial.InterstitialAd
import com.wortise.ads.rewarded.RewardedAd
import kotlinx.coroutines.launch

class WortiseAds(adsControl: AdManager) : AdsPlacement(adsControl) {
    val bannerAdUnitId: String? = "YOUR_BANNER_AD_UNIT_ID"
    val interstitialAdUnitId: String = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    val rewardedAdUnitId: String? = "YOUR_REWARDED_AD_UNIT_ID"
    val logTag: String = "WORTISAds"
    var initialized = false
    var interstitialAd: InterstitialAd? = null
    var rewardedAd: RewardedAd? = null

    var adsEnabled = false


    // Loads the interstitial and rewarded ads if they are not loaded yet; always reports false.
    override fun isAvailable(): Boolean {
        if (!adsEnabled) return false
        // Both ad constructors need the current activity as context, so nothing is created without
        // one.
        val context = control.app.activity ?: return false
        try {
            if (interstitialAd == null) {
                this.interstitialAd = InterstitialAd(context, interstitialAdUnitId).apply {
                    listener = InterstitialListener(this@WortiseAds)
                    loadAd()
                }
            }
            // With no rewarded unit id, only the interstitial is loaded.
            rewardedAdUnitId ?: return false
            println("Wortise start init rewarded")
            if (rewardedAd == null) {
                this.rewardedAd = RewardedAd(context, rewardedAdUnitId).apply {
                    listener = RewardedListener(this@WortiseAds)
                    loadAd()
                }
            }
            return false
        } catch (e: Throwable) {
            control.app.getLogger()
            Logger.print(logTag, "WORTIS - load Error")
            e.printStackTrace()
            return false
        }
    }

    override fun canShow(): Boolean {
        if (interstitialAd?.isAvailable == true) {
            control.app.activity?.let {
                interstitialAd?.showAd(it)
                // Cleared right after showing, so the isAvailable launched next creates and loads
                // a new interstitial.
                interstitialAd = null
                AppDispatchers.ioScope.launch {
                    isAvailable()
                }
            }
            return true
        }
        return false
    }

    /**
     * Same effect as calling isAvailable, exposed as a suspend function.
     */
    suspend fun reload() = reloadAdsCoroutine(this)

    override fun destroy() {
        interstitialAd?.destroy()
        rewardedAd?.destroy()
    }

}
