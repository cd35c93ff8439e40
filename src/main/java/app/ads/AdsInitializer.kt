/*
 * Starts the ad SDK as soon as an instance is built. When the SDK reports it is ready, startAds
 * hands a new WortiseAds placement for the same manager to enableAdsAfterDelay.
 */
package app.ads

import app.game.AdManager
import app.game.dispatch.LambdaDispatcher
import com.wortise.ads.WortiseSdk

/**
 * Starts the Wortise SDK; LambdaDispatcher(11) is its "init complete" callback, which then runs
 * startAds.
 */
class AdsInitializer(val manager: AdManager) {
    val assetKey: String = "YOUR_WORTISE_ASSET_KEY"

    /**
     * Kotlin runs initializers in declaration order, so assetKey is already set when this block
     * passes it on.
     */
    init {
        WortiseSdk.initialize(manager.app, assetKey, LambdaDispatcher(11, this))
    }

    // Registers the Wortise placement with the manager and lets it load after the start delay.
    suspend fun startAds() {
        enableAdsAfterDelay(WortiseAds(manager))
    }
}
